/*
 * Opens a bare window that runs a house-door BLE controller and shows its progress codes in one
 * status line. The window closes itself once the controller reports completion, or when no
 * doorphone MAC is stored. The controller is created and given its listener in onCreate, started
 * last, and stopped in onDestroy. Every screen change goes through onProcess on the main thread,
 * while onStarted and onFailed only log.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.HashDatabaseHelper;
import app.parking.LayoutIds;
import app.parking.ViewIds;
import app.phonekey.ble.HouseDoorBleController;
import app.phonekey.callback.ConnectionListener;
import base.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

public class Notification_Dp_Activity extends BaseActivity {

    private TextView statusText;
    private HouseDoorBleController houseDoorController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.notificationDpActivity);
        statusText = findViewById(ViewIds.notificationStatusText);


        // The controller gets its listener before start(), so progress reported as soon as it
        // starts already reaches onProcess.
        houseDoorController = new HouseDoorBleController(this);
        houseDoorController.setListener(new ConnectionListener() {
            @Override
            public void onStarted() {

                Log.d("Notification_Dp_Activity", "### onStarted()");
            }

            @Override
            public void onFailed(int code) {
                Log.i("Notification_Dp_Activity", "### onFaild : " + code);
            }

            @Override
            public void onProcess(int code) {
                Log.i("Notification_Dp_Activity", "### onProcess : " + code);
                // GATT callbacks arrive on binder threads: the status text is set on the UI thread
                if (Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(() -> onProcess(code)); return; }
                // An empty stored doorphone MAC takes the else branch whatever the code: the
                // screen shows a notice and closes after 3 seconds, and each such callback posts
                // another delayed finish.
                if(HashDatabaseHelper.doorphoneMac.equals("") == false) {


                    // Codes 0 to 5 and 7 each set a fixed status text; code 6 or any other value
                    // leaves the current text as it is.
                    if (code == 0) {
                        statusText.setText("스캔시작");
                    } else if (code == 1) {
                        statusText.setText("연결준비");
                    } else if (code == 2) {
                        statusText.setText("연결성공");
                    } else if (code == 3) {
                        statusText.setText("연결실패");
                    } else if (code == 4) {
                        statusText.setText("연결실패(타임아웃)");
                    } else if (code == 5) {
                        statusText.setText("도어락 터치하세요");
                    } else if (code == 7) {
                        // Completion (code 7) keeps the text visible for one second before the
                        // activity finishes.
                        statusText.setText("완료");
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run () {

                                finish();
                            }
                        }, 1000);
                    }
                }else{
                    Log.d("Notification_Dp_Activity", "도어폰 사용 안하는 현장");
                    statusText.setText("도어폰 등록이 적용되지\n 않은 현장입니다.");
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run () {

                            finish();
                        }
                    }, 3000);
                }
            }
        });

        houseDoorController.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the controller so BLE activity does not outlive the screen.
        houseDoorController.stop();
    }

}
