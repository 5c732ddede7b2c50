/*
 * A title-less dialog with a transparent window that shows a list and a close button. Callers add
 * rows with addItem, which wraps each set of values in a CardItem inside a MapAdapter, and call
 * bindAdapter to attach that adapter to the list; until then the list shows nothing. The close
 * button dismisses the dialog and swaps its background while pressed.
 */
package app.parking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/*
객체 : Dialog 표시
부모 : Class <Dialog>
자식 : 없음
포함 : 없음
 */
public class ZoneListDialog extends Dialog {
    ListView listView;
    Button closeButton;
    MapAdapter adapter;

    ArrayList items = new ArrayList();

    public ZoneListDialog(Context context) {
        super(context);

        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clears the default window background so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(LayoutIds.listDialogLayout);

        listView = (ListView) findViewById(ViewIds.listView);
        closeButton = (Button) findViewById(ViewIds.closeButton);

        adapter = new MapAdapter();

        // 닫기버튼을 클릭 시 다이얼로그를 닫아 줌
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == event.ACTION_DOWN) {
                    closeButton.setBackground(view.getResources().getDrawable(DrawableIds.backgroundPressed, null));
                }
                else if(event.getAction() == event.ACTION_UP ) {
                    closeButton.setBackground(view.getResources().getDrawable(DrawableIds.backgroundReleased, null));
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives it and dismisses the dialog.
                return false;
            }
        });
    }

    public void bindAdapter() {
        listView.setAdapter(adapter);
    }

    public void addItem(int id, String title, String subtitle, String desc, String key, String value, int flag) {
        adapter.addItem(new CardItem(id, title, subtitle, desc, key, value, flag));
    }
}
