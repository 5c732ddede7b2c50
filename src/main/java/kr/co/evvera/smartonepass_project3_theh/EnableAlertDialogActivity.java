/*
 * Shows a title-less alert screen that wakes the display and appears over the lock screen, telling
 * the user which parking zone, chosen from a fixed table by the ParkingInfoIdx extra, they are in.
 * Either button or a ten-second timer closes it.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.ViewIds;
import app.parking.LayoutIds;
import app.parking.HttpUtil;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class EnableAlertDialogActivity extends Activity {
    private Button confirmButton;
    private Button closeButton;
    private TextView messageView;
    HttpUtil httpClient = new HttpUtil();

    /**
     * Ten entries, so ParkingInfoIdx must be 0 to 9 for the lookup in onCreate to find a code.
     */
    private String[] parkingZoneCodes = {
            "B1-A31", "B1-B28", "B1-A10", "B1-A21", "B2-B40",
            "B1-C11", "B1-D19", "B2-A41", "B2-A10", "B1-C01"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("EnableAlertDialog", "onCreate()");

        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_enable_alert_dialog);
        // With both flags on the window, the alert lights the screen and shows even while the
        // device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);


        confirmButton = (Button) findViewById(ViewIds.closeButton);
        closeButton = (Button) findViewById(ViewIds.cancelButton);
        messageView = (TextView) findViewById(ViewIds.messageText);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        int parkingInfoIdx = getIntent().getIntExtra("ParkingInfoIdx", 0);
        // The zone shown is the entry of parkingZoneCodes at the intent's index, the first without one.
        String message = "현재 주차 위치 구역은 " + parkingZoneCodes[parkingInfoIdx] + "입니다.";
        messageView.setText(message);
        // 10초 후 자동으로 닫힘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10000L);
    }
}
