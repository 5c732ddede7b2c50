/*
 * Shows the terms screen, which holds a scrollable agreement text, a link that opens the server's
 * permission page in a browser, and a toggle that must be on before the start button proceeds.
 * Starting checks the network, sets registerFlow 3, and on a worker thread posts the phone id to
 * the server's list endpoint. Each returned entry becomes a DangiInfo, and the list is handed to
 * DangiName_Activity. When that screen answers with result code 1001, the chosen entry's ManualIdx
 * selects registerFlow 2 or 1, and with it the next registration screen, and this screen finishes.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.DangiInfo;
import app.parking.DrawableIds;
import app.parking.GlobalState;
import app.parking.HashDatabaseHelper;
import app.parking.HttpUtil;
import app.parking.LayoutIds;
import app.parking.NetworkUtil;
import app.parking.StatusCodes;
import app.parking.StringIds;
import app.parking.ViewIds;

import base.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Agreement_Activity extends BaseActivity {


    private TextView agreementText;
    private TextView thirdPartyLink;
    private Button startButton;

    /**
     * Flipped by onAgreementCheckOnClick and starts false, so at first the start button shows the
     * off drawable and a tap on it only raises the toast.
     */
    private boolean agreed = false;

    /**
     * Holds the latest list request thread; each successful start tap replaces it with a new
     * thread and starts that.
     */
    Thread searchThread;
    private void requestDangiNames() {
        Log.d("Agreement_Activity","doDangiNameSearch()");

        searchThread = new Thread() {
            public void run() {
                // Gives this worker thread a Looper, so calls that require one on the current
                // thread can run here.
                Looper.prepare();

                /* HTTP 통신 */
                StringBuilder urlBuilder = new StringBuilder();
                // Endpoint is the main server URL plus /apt/list/app/spk, posted as a JSON body
                // whose only key is IMEI, set from the stored phone id.
                urlBuilder.append(GlobalState.mainServerUrl); /*URL*/
                urlBuilder.append("/apt/list/app/spk");
                String url = urlBuilder.toString();

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("IMEI", HashDatabaseHelper.phoneId);

                    String response = HttpUtil.request(url,"POST",obj);
                    Log.d("Agreement_Activity","response = "+response);
                    JSONObject json = new JSONObject(response);
                    // Status, msg and list are all read before the success check, so a reply
                    // missing any of them goes straight to the catch whatever its status.
                    int status = json.getInt("status");
                    String msg = json.getString("msg");
                    String dangiNames = json.getString("list");

                    ArrayList dangiInfos = new ArrayList();

                    // On a non-success status nothing happens and the user stays on this screen.
                    if (StatusCodes.isSuccess(status)) {
                        JSONArray jsonArray = new JSONArray(dangiNames);

                        Log.d("Agreement_Activity","단지명 개수 : "+jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            int idx = object.getInt("Idx");
                            String aptName = object.getString("AptName");
                            String serverIp = object.getString("ServerIP");
                            String serverPort = object.getString("ServerPort");
                            String ciType = object.getString("CiType");
                            String uiType = object.getString("UiType");
                            String manualIdx = object.getString("ManualIdx");
                            String parkingType = object.getString("ParkingType");
                            int delayTime1 = object.getInt("DelayTime1");
                            int delayTime2 = object.getInt("DelayTime2");
                            int userCount = object.getInt("UserCnt");

                            // Overwritten for each entry and saved under RESERVATION_5, so after
                            // the loop the stored value is the last entry's UserCnt; with an empty
                            // list it is left as it was.
                            HashDatabaseHelper.reservation5 = Integer.toString(userCount);
                            Intro_Activity.mainDbHelper.updateHash("RESERVATION_5", HashDatabaseHelper.reservation5);

                            dangiInfos.add(new DangiInfo(idx, aptName, serverIp, serverPort, ciType, uiType, manualIdx, parkingType, delayTime1, delayTime2));
                        }

                        Intent intent = new Intent(getApplicationContext(),DangiName_Activity.class);
                        Bundle bundle = new Bundle();
                        // The list travels as a Serializable under dangiListKey, which
                        // DangiName_Activity.onCreate reads back.
                        bundle.putSerializable(getString(StringIds.dangiListKey),dangiInfos);
                        intent.putExtras(bundle);
                        // Opened even when the list is empty; started on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                startActivityForResult(intent, 1001);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Network and JSON failures are only printed; no screen opens and the user
                    // gets no message.
                    e.printStackTrace();
                }
            }
        };
        searchThread.start();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 단지명을 선택하고 확인 버튼을 눌렀을 경우 처리
        if (resultCode == 1001) {

            // 확인 버튼을 누른 시점의 선택된 단지의 ManualIdx 값
            ParkingDbHelper.manualIdx = intent.getStringExtra(getString(StringIds.dangiNameKey) + "_ManualIdx");

            // ManualIdx must parse as an int. For example "6" gives registerFlow 2 and "5" gives
            // flow 1; only 3, 4, 6, 8 and 10 select flow 2.
            switch (Integer.parseInt(ParkingDbHelper.manualIdx)) {
                case 3:
                case 4:
                case 6:
                case 8:
                case 10:
                    GlobalState.registerFlow = 2;
                    break;

                default:
                    GlobalState.registerFlow = 1;
            }

            Intent intent2 = null;

            // Flow 2 leads to the DP information screen, and any other flow leads to
            // RegisterInfomation_Activity.
            if (GlobalState.registerFlow == 2) {
                intent2 = new Intent(getApplicationContext(), DPRegisterInfomation_Activity.class);
            } else {
                intent2 = new Intent(getApplicationContext(), RegisterInfomation_Activity.class);
            }

            startActivity(intent2);
            // Finishing removes this screen, so back from the next screen does not return here.
            finish();
        }

    }

    /**
     * Picks the on or off drawable from agreed; it is called after every toggle and once in
     * onCreate to match the initial false.
     */
    private void refreshAgreeBackground() {
        startButton.setBackground(
            this.agreed ?
            getResources().getDrawable(DrawableIds.agreeOnButton, null) :
            getResources().getDrawable(DrawableIds.agreeOffButton, null)
        );
    }

    public void onAgreementCheckOnClick(View view) {
        this.agreed = this.agreed ? false : true;
        refreshAgreeBackground();
    }

    public void onBtnAgreementStart(View view) {
        if(this.agreed) {
            int networkType = NetworkUtil.getNetworkType(getApplicationContext());
            // Any network type other than 1 or 2 shows a blocking dialog and skips the request.
            if (networkType != 2 && networkType != 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("WIFI 또는 모바일 데이터가 꺼져 있습니다. 단말의 설정을 확인해주세요.")
                        .setCancelable(false)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //  Action for 'Yes' Button
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // registerFlow 3 tells DangiName_Activity to answer with result code 1001, which
                // onActivityResult above expects.
                GlobalState.registerFlow = 3;
                // 단지명 리스트 받아오기
                requestDangiNames();
                // Touches are re-enabled right after the thread starts, without waiting for the
                // server reply.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
        else {
            Toast.makeText(getApplicationContext(), "동의를 체크해 주세요.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 가로화면 방지
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(LayoutIds.agreement);

        this.agreementText = findViewById(ViewIds.agreementText);
        this.startButton = findViewById(ViewIds.agreementStartButton);
        this.thirdPartyLink = findViewById(ViewIds.privacyLinkText);

        //밑줄 + 파란색글씨
        this.thirdPartyLink.setText(Html.fromHtml("<font color=\"#0000FF\"><u>개인정보 수집이용 동의, 개인정보 제3자 제공동의</u></font>"+"에"));
        this.thirdPartyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent();

                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The page address is built from the same main server URL as the list request.
                browserIntent.setData(Uri.parse(GlobalState.mainServerUrl + "/manual/permission"));
                startActivity(browserIntent);
            }
        });

        this.agreementText.setMovementMethod(new ScrollingMovementMethod());
        this.refreshAgreeBackground();
    }

}
