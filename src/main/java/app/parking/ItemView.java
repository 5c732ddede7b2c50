/*
 * Simple row view that inflates itemRow into itself and shows a CardItem's title in the layout's
 * label view.
 */
package app.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemView extends LinearLayout{
    TextView 	titleText;

    Context context;

    public ItemView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the inflated views inside this layout so findViewById below can
        // reach them.
        inflater.inflate(LayoutIds.itemRow, this, true);


        titleText  		 = (TextView)findViewById(ViewIds.labelText);
        this.context = context; // 전달 받음 context 변수에 저장...
    }

    /**
     * Only the title is shown; every other CardItem field is ignored by this row.
     */
    public void setItem(CardItem item) {
        //제목
        String strTitle = item.getTitle();
        titleText.setText(strTitle);
    }
}
