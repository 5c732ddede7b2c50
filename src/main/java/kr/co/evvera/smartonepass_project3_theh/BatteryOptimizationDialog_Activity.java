/*
 * Dialog-styled screen asking for an exemption from battery optimization. OK opens the system
 * request screen for this package, and when that returns under request code 1900 the screen
 * finishes with RESULT_OK and result "ok", whatever resultCode the system screen gave. Cancel
 * finishes with RESULT_CANCELED and result "cancel".
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.LayoutIds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

public class BatteryOptimizationDialog_Activity extends Activity {
    public void onBtnOk(View vw) {
        startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())), 1900);
    }
    public void onBtnCancel(View vw) {
        Intent intent = new Intent();
        intent.putExtra("result", "cancel");
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1900:
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.batteryOptimizationDialog);
        // Touches outside the window do not close it, so the caller gets its result from one of
        // the buttons or from back.
        setFinishOnTouchOutside(false);
    }
}
