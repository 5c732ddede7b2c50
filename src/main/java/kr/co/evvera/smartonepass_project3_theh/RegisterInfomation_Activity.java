package kr.co.evvera.smartonepass_project3_theh;

import app.parking.LayoutIds;

import base.BaseActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

/**
 * Registration instructions for complexes registered at the lobby reader (Agreement_Activity opens
 * it for the ManualIdx values that do not lead to DPRegisterInfomation_Activity).
 */
public class RegisterInfomation_Activity extends BaseActivity {

    public void onBtnInfomationConfirm(View view) {
        Intent intent = new Intent(getApplicationContext(), Register_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 가로화면 방지
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(LayoutIds.registerInfomation);
    }

}
