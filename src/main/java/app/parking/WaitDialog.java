package app.parking;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/*
객체 : 대기용 Dialog
부모 : Class <Dialog>
자식 : 없음
포함 : 없음
 */
public class WaitDialog extends Dialog {
    public WaitDialog(Context context) {
        super(context);

        // set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.waitDialogLayout);
    }
}
