/*
 * Runs the registration and settings screen: it registers this phone with a device found by a
 * Bluetooth scan list, registers a car tag, lets the user pick an apartment complex from a server
 * list, and picks one of five levels in each of three transmit or scan groups. onCreate binds the
 * views, registers a broadcast receiver, paints each button from static values held in
 * HashDatabaseHelper and ParkingDbHelper, and starts a background request for the manual URL.
 * Sub-screens are started with request codes 1100, 1101, 1200 and 1102, and onActivityResult
 * persists what they return through Intro_Activity's database helpers and repaints the views. Most
 * state is shared through public static fields, here and in other classes, so other screens read
 * what this one writes. Back navigation either opens Main_Activity or closes the whole task,
 * depending on the registration flag.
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

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register_Activity extends BaseActivity {

    private static final String TAG = "Register_Activity";

    /**
     * Set once in onCreate: true when the registration flag was not "1" at launch. doBackActivity
     * reads it to delay the Main_Activity launch by 500 ms for a first-time registration.
     */
    private boolean mInitRegister = false;
    public static int mSelectPos = -1;
    /**
     * Filled by the background thread in requestManualImage from the response's ImgPath and opened
     * by onServiceManualClicked. It stays empty until that response arrives or if the request
     * fails.
     */
    public static String mTextManualUrl = "";
    /**
     * Holds the server URL that was in effect before a complex chosen in onActivityResult replaces
     * ParkingDbHelper.serverInfo.
     */
    public static String mLastUrl = "";
    /**
     * Set to true when a door-phone registration result of "1" comes back under request code 1200.
     */
    public static boolean mRegister = false;
    /**
     * One debounce timestamp is shared by all three level groups, so a tap in any group within
     * 1000 ms of an accepted tap in another group is also ignored.
     */
    private long mLastClickTime = 0;
    private ImageButton mDoorPhone1Btn;
    private ImageButton mDoorPhone2Btn;
    /**
     * Static and reassigned in each onCreate, so it points at the text view of the most recently
     * created instance of this screen.
     */
    public static TextView mTxtAptName;
    private TextView mTxtVersion;
    public static TextView mTxtAptNotice;
    private ImageButton mBtnTxPower1;
    private ImageButton mBtnTxPower2;
    private ImageButton mBtnTxPower3;
    private ImageButton mBtnTxPower4;
    private ImageButton mBtnTxPower5;
    private ImageButton mBtnEleTxPower1;
    private ImageButton mBtnEleTxPower2;
    private ImageButton mBtnEleTxPower3;
    private ImageButton mBtnEleTxPower4;
    private ImageButton mBtnEleTxPower5;
    private ImageButton mBtnDpTxPower1;
    private ImageButton mBtnDpTxPower2;
    private ImageButton mBtnDpTxPower3;
    private ImageButton mBtnDpTxPower4;
    private ImageButton mBtnDpTxPower5;
    private ImageButton mCarTagBtn;
    private ImageButton mMentBtn;
    private Button mServiceManualBtn;
    private Button mManualBtn;
    private LinearLayout mLytSetting;
    private LinearLayout mLytSetting2;
    public static String mServerUrl = "";
    private TextView mTxtRegisterNum;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity mActivity;
    public static boolean mRegisterEnd;
    public static int mBTState;
    /**
     * Registered in onCreate and unregistered in both onStop and onDestroy. The empty catches
     * absorb the exception a second unregister throws.
     */
    public static BroadcastReceiver mFcmDialogReceiver;
    /**
     * When true and the registration flag is "1", checkDangiRegistration starts the complex
     * search. saveDangiSettings clears it after a choice has been stored.
     */
    public static boolean dangiflag;
    public static boolean isScanListOpen;
    private ImageView mLytManualImage;
    Thread doManualImageRequest;
    /**
     * doBackActivity reads it: when true, the whole task is closed instead of navigating, and the
     * flag is cleared again.
     */
    private boolean mBExit = false; // 앱 종료 판단을 위한 변수
    /**
     * Holds the thread started by doDangiNameSearch. A new thread is created on every search.
     */
    Thread mSpkThread;

    /**
     * Shows two lines, for example "버전 1.2" and "OS Version 14", built from the package's
     * versionName and the platform release string.
     */
    private void setVersionView() {
        mTxtVersion.setText(
                "버전 " + getAppVersionName(getApplicationContext()) +
                        "\nOS Version " + Build.VERSION.RELEASE);
    }

    /**
     * Chooses where back navigation goes. With an exit request the task closes. With the flag "1"
     * and no stop request, Main_Activity opens, after a 500 ms delay on a first-time registration.
     * With the flag "1" and a stop request, Main_Activity opens and the stop request is cleared.
     * Without registration the task closes.
     */
    private void doBackActivity() {
        Log.d(TAG, "doBackActivity() mBInitRegister = " + mInitRegister);
        Log.d(TAG, "DBHelper.mStrOnePassIdRegisterSuccess = " + HashDatabaseHelper.onePassIdRegisterSuccess);

        if (mBExit) {
            // finishAffinity finishes this activity and every activity below it in the same task.
            finishAffinity();
            mBExit = false;
        } else {
            if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("1") && !FireBaseMessagingService.stopRequested) {  // 단지명을 등록 한 상태에서
                if (mInitRegister == true) { //  최초 단지명 등록
                    // The launch is posted on the main looper 500 ms later, while finish() below
                    // runs right away. The new screen therefore starts after this one has already
                    // been asked to finish.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Context context = getApplicationContext();
                            Intent intent2 = new Intent(context, Main_Activity.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }
                    }, 500);
                } else { // 최초 등록이 아닌 경우

                    Context context = getApplicationContext();
                    Intent intent2 = null;
                    if (mRegister) {
                        intent2 = new Intent(context, Main_Activity.class);
                    } else {
                        intent2 = new Intent(context, Main_Activity.class);
                    }
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }
                this.finish();
            } else if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("1") && FireBaseMessagingService.stopRequested) {
                Context context = getApplicationContext();
                Intent intent2 = new Intent(context, Main_Activity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                FireBaseMessagingService.stopRequested = false;
                this.finish();
            } else { // 등록 전
                finishAffinity();
            }
        }
        // Cleared on every path, so an exit request applies to one back press only.
        mBExit = false;
    }


    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first. doBackActivity then decides
        // whether Main_Activity opens or the whole task closes.
        super.onBackPressed();
        doBackActivity();
    }

    /**
     * Click handler bound from the layout. It follows the same path as the system back key,
     * without the default finish.
     */
    public void onBackClicked(View v) {
        doBackActivity();
    }

    /**
     * Opens the scan list with the car-tag title. Its result returns under request code 1101,
     * which only repaints the car-tag button.
     */
    public void onCarTagRegister(View v) {
        Intent intent = new Intent(getApplicationContext(), RegScanList_Activity.class);
        intent.putExtra("SettingListTitleKey", RegScanAlertDialog.carTagTitle);
        startActivityForResult(intent, 1101);
    }

    /**
     * Routes results by request code: 1000 and 1100 are scan-list results, 1101 is the car-tag
     * scan, 1200 is the registration dialog, and 1102 is the complex picker. Any other code is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result of "1" chains straight into the registration dialog and returns early, so
        // the repaint and the complex check wait for the 1200 result. A null intent or any other
        // value falls through to the refresh below.
        if (requestCode == 1000 || requestCode == 1100) {
            if (data == null) {

            } else {
                String result = data.getStringExtra("BLE_DP_SCAN_RESULT_VALUE");

                if ("1".equals(result)) {
                    Intent intent = new Intent(getApplicationContext(), RegDoorPhoneDialog.class);
                    startActivityForResult(intent, 1200);
                    return;
                }
            }

            updateRegisterNumber();
            refreshButtonBackground(mDoorPhone1Btn);
            refreshButtonBackground(mDoorPhone2Btn);
            updateLayoutVisibility();

            // After a scan that did not lead to registration, the complex search may still start
            // if dangiflag and the registration flag allow it.
            checkDangiRegistration();

        } else if (requestCode == 1101) {
            refreshButtonBackground(mCarTagBtn);
        } else if (requestCode == 1200) {

            // With no result intent, the dialog's three static flags are cleared so they don't
            // stay set after the dialog has closed.
            if (data == null) {
                RegDoorPhoneDialog.registering = false;
                RegDoorPhoneDialog.registerRequested = false;
                RegDoorPhoneDialog.buttonFlag = false;
            } else {
                String result = data.getStringExtra("BLE_DP_REG_RESULT_VALUE");
                Log.d(TAG, "_strResult " + result);

                // "1" means success and "0" means failure. Any other string is reported as
                // stopped, and only success changes stored state.
                if (result.equals("1")) {
                    Toast.makeText(
                                    getApplicationContext(),
                                    "등록 성공",
                                    Toast.LENGTH_LONG)
                            .show();

                    // On success the token "1" is persisted under "Register_Token" through
                    // GlobalState's parking helper before the register number, door-phone buttons
                    // and layout are refreshed.
                    mRegister = true;
                    ParkingDbHelper.registerToken = "1";
                    GlobalState.parkingDbHelper.updateHashValue("Register_Token", ParkingDbHelper.registerToken);
                    updateRegisterNumber();
                    refreshButtonBackground(mDoorPhone1Btn);
                    refreshButtonBackground(mDoorPhone2Btn);
                    updateLayoutVisibility();
                } else if (result.equals("0")) {
                    Toast.makeText(
                                    getApplicationContext(),
                                    "등록 실패",
                                    Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(
                                    getApplicationContext(),
                                    "등록 중지",
                                    Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (requestCode == 1102) {
            // Only result code 1102 carries a choice. Every extra key is the dangiNameKey string
            // plus a suffix such as "_ServerIP", and missing int extras default to 0.
            if (resultCode == 1102) {
                int _index = data.getIntExtra(getString(StringIds.dangiNameKey) + "_Idx", 0);
                String _dangiName = data.getStringExtra(getString(StringIds.dangiNameKey) + "_DangiName");
                String _serverIP = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ServerIP");
                String _serverPORT = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ServerPort");
                String _CiType = data.getStringExtra(getString(StringIds.dangiNameKey) + "_CiType");
                String _UiType = data.getStringExtra(getString(StringIds.dangiNameKey) + "_UiType");
                String _ManualIdx = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ManualIdx");
                String _ParkingType = data.getStringExtra(getString(StringIds.dangiNameKey) + "_ParkingType");
                int _DelayTime1 = data.getIntExtra(getString(StringIds.dangiNameKey) + "_DelayTime1", 0);
                int _DelayTime2 = data.getIntExtra(getString(StringIds.dangiNameKey) + "_DelayTime2", 0);

                // The old server URL is kept before the new one replaces it.
                mLastUrl = ParkingDbHelper.serverInfo;

                mServerUrl = "http://" + _serverIP + ":" + _serverPORT;

                HashDatabaseHelper.ciType = _CiType;
                HashDatabaseHelper.uiType = _UiType;

                // The numeric index is stored as text, for example 12 becomes "12".
                ParkingDbHelper.dangiIdx = String.valueOf(_index);
                ParkingDbHelper.serverInfo = mServerUrl;
                ParkingDbHelper.dangiName = _dangiName;
                ParkingDbHelper.manualIdx = _ManualIdx;
                ParkingDbHelper.parkingType = _ParkingType;

                // The delay values are stored as text, so a missing extra is saved as "0".
                HashDatabaseHelper.delayTimeSeconds = String.valueOf(_DelayTime1);
                HashDatabaseHelper.delayTime2Seconds = String.valueOf(_DelayTime2);

                Log.d(TAG, "ManualIdx TEST 1 >> " + ParkingDbHelper.manualIdx);

                // Persists the new values. If the registration flag is exactly "0" at this moment,
                // saveDangiSettings first blanks everything just assigned.
                saveDangiSettings();
            }
        }
    }

    /**
     * A dialog with no title bar and a transparent window background that shows the popupMent
     * layout. It is used by onMentClicked.
     */
    public class PopupDialog extends Dialog {

        public PopupDialog(Context context) {
            super(context);

            // The no-title feature has to be requested before setContentView, because window
            // features cannot change after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            //다이얼로그의 백그라운드를 투명으로 만듬
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(LayoutIds.popupMent);
        }
    }

    /**
     * Shows the popup at 320 by 180 dp with fixed offsets. For example, at density 2.0 the window
     * is 640 by 360 px, x is 20 px and y is -(360 + 14) = -374 px.
     */
    public void onMentClicked(View v) {
        ViewGroup.LayoutParams mentImgParam = mLytManualImage.getLayoutParams();

        // The manual image's position and size are only logged. They play no part in where the
        // dialog is placed.
        float mentImgX = mLytManualImage.getX();
        float mentImgY = mLytManualImage.getY();
        Log.d(TAG, "PosX = " + mentImgX + "  PosY = " + mentImgY);
        Log.d(TAG, "Width = " + mentImgParam.width + "  Height = " + mentImgParam.height);
        //다이얼로그 객체 생성
        Dialog dialog = new PopupDialog(this);
        //다이얼로그 크기값 구하기
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // applyDimension turns dp into pixels using the screen density, and the int cast drops the
        // fraction.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 320, getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 180, getResources().getDisplayMetrics());

        //다이얼로그 크기 셋팅
        dialog.getWindow().setAttributes(params);

        //다이얼로그 위치값 셋팅하기
        WindowManager.LayoutParams params2 = dialog.getWindow().getAttributes();

        params2.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 10, getResources().getDisplayMetrics());
        // The vertical offset is the negative of the popup height already converted to pixels,
        // minus a further 7 dp.
        params2.y = 0 - params.height - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 7, getResources().getDisplayMetrics());

        //다이얼로그 위치 셋팅
        dialog.getWindow().setAttributes(params2);

        // 다이얼로그 뒤 배경 흐림 제거
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens mainServerUrl + "/images/spk/doors.html" in whatever app handles ACTION_VIEW. Any
     * exception, such as no handler being installed, is printed and the tap does nothing.
     */
    public void onServiceDoorphoneClicked(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalState.mainServerUrl + "/images/spk/doors.html"));
            startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Opens the URL filled by requestManualImage. Until that background request succeeds the
     * string is empty.
     */
    public void onServiceManualClicked(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTextManualUrl));
            startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Writes to the static name and notice views, based on the complex name and uiType. For
     * example, uiType "4" clears both views even when a name is stored, unlike
     * updateDangiNameViews, which checks the registration flag instead.
     */
    private void updateAptName() {

        // The name is shown when dangiName is non-empty and uiType is "6" or "9".
        if ((!ParkingDbHelper.dangiName.equals("")) && (HashDatabaseHelper.uiType.equals("6") || HashDatabaseHelper.uiType.equals("9"))) {

            mTxtAptName.setText(ParkingDbHelper.dangiName);
            mTxtAptNotice.setText("아파트 이름이 다를 경우 재등록을 진행해 주세요");

        } else {
            mTxtAptName.setText("");
            mTxtAptNotice.setText("");

        }
    }

    /**
     * Unregisters the receiver when the screen leaves view. It is registered again only in
     * onCreate.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if (mFcmDialogReceiver != null) {
                unregisterReceiver(mFcmDialogReceiver);
            }
        } catch (Exception e) {

        } finally {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If onStop already unregistered it, this second call throws IllegalArgumentException,
        // which the empty catch absorbs.
        try {
            if (mFcmDialogReceiver != null) {
                unregisterReceiver(mFcmDialogReceiver);
            }
        } catch (Exception e) {

        } finally {

        }

        finish();
    }

    /**
     * Fetches the complex list on a background thread and hands it to DangiName_Activity under
     * request code 1102. Nothing happens on screen when the status is not a success or when any
     * step throws.
     */
    private void doDangiNameSearch() {
        Log.d(TAG, "doDangiNameSearch()");

        mSpkThread = new Thread() {
            public void run() {

                // Each search creates a new thread, so prepare runs once per thread, as Looper
                // requires. loop() is never called.
                Looper.prepare(); // 루퍼 생성 하여 핸들러
                String strUrl = GlobalState.mainServerUrl + "/apt/list/app/spk";
                String response = "";

                try {

                    JSONObject jsonParam = new JSONObject();

                    // The request body carries only the phone ID under the key "IMEI".
                    jsonParam.put("IMEI", HashDatabaseHelper.phoneId);
                    Log.d(TAG, "IMEI set");

                    response = HttpUtil.request(strUrl, "POST", jsonParam);

                    Log.d(TAG, "response = " + response);

                    JSONObject jsonCmd = null;
                    jsonCmd = new JSONObject(response);

                    // Missing status, msg or list keys throw a JSONException, which the catch
                    // below prints. msg is read but not used further.
                    int iStatus = jsonCmd.getInt("status");
                    String iMsg = jsonCmd.getString("msg");
                    String dangiList = jsonCmd.getString("list");

                    ArrayList<DangiInfo> dangiInfoList = new ArrayList<DangiInfo>();

                    if (StatusCodes.isSuccess(iStatus)) { // 아파트 선택이 성공했을 경우
                        // The list value is read as text and parsed again as a JSON array.
                        JSONArray jsonArray = new JSONArray(dangiList);

                        Log.d(TAG, "단지명 개수 : " + jsonArray.length());

                        for (int i=0; i<jsonArray.length(); i++) {

                            JSONObject nestedObject = jsonArray.getJSONObject(i);

                            int _index = nestedObject.getInt("Idx");
                            String _dangiName = nestedObject.getString("AptName");
                            String _serverIP = nestedObject.getString("ServerIP");
                            String _serverPORT = nestedObject.getString("ServerPort");
                            String _CiType = nestedObject.getString("CiType");
                            String _UiType = nestedObject.getString("UiType");
                            String _ManualIdx = nestedObject.getString("ManualIdx");
                            String _ParkingType = nestedObject.getString("ParkingType");
                            int _DelayTime1 = nestedObject.getInt("DelayTime1");
                            int _DelayTime2 = nestedObject.getInt("DelayTime2");

                            // UserCnt is optional. Each item that has it overwrites reservation5
                            // and persists it as "RESERVATION_5", so the last such item wins.
                            // updateManualMenuVisibility reads this value later.
                            if (nestedObject.has("UserCnt")) {
                                HashDatabaseHelper.reservation5 = Integer.toString(nestedObject.getInt("UserCnt"));
                                Intro_Activity.mainDbHelper.updateHash("RESERVATION_5", HashDatabaseHelper.reservation5);
                            }

                            DangiInfo item = new DangiInfo(_index, _dangiName, _serverIP, _serverPORT,
                                    _CiType,_UiType, _ManualIdx, _ParkingType, _DelayTime1,_DelayTime2);

                            dangiInfoList.add(item);
                        }

                        // The picker is launched only on a success status. An empty array still
                        // opens it, with an empty list.
                        Intent intent = new Intent(getApplicationContext(), DangiName_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(getString(StringIds.dangiListKey), dangiInfoList);
                        intent.putExtras(bundle);
                        // startActivityForResult has to run on the UI thread, so it is posted
                        // there from the worker.
                        runOnUiThread(() -> startActivityForResult(intent, 1102));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mSpkThread.start();
    }

    /**
     * Each of the fifteen level handlers passes a fixed code: 2011 to 2015 for the first group,
     * 2016 to 2020 for the second and 2021 to 2025 for the third.
     */
    public void onTxPower1Clicked(View v) {
        selectTxPower(2011);
    }

    public void onTxPower2Clicked(View v) {
        selectTxPower(2012);
    }

    public void onTxPower3Clicked(View v) {
        selectTxPower(2013);
    }

    public void onTxPower4Clicked(View v) {
        selectTxPower(2014);
    }

    public void onTxPower5Clicked(View v) {
        selectTxPower(2015);
    }

    public void onEleTxPower1Clicked(View v) {
        selectEleTxPower(2016);
    }

    public void onEleTxPower2Clicked(View v) {
        selectEleTxPower(2017);
    }

    public void onEleTxPower3Clicked(View v) {
        selectEleTxPower(2018);
    }

    public void onEleTxPower4Clicked(View v) {
        selectEleTxPower(2019);
    }

    public void onEleTxPower5Clicked(View v) {
        selectEleTxPower(2020);
    }

    public void onDpTxPower1Clicked(View v) {
        selectDpTxPower(2021);
    }

    public void onDpTxPower2Clicked(View v) {
        selectDpTxPower(2022);
    }

    public void onDpTxPower3Clicked(View v) {
        selectDpTxPower(2023);
    }

    public void onDpTxPower4Clicked(View v) {
        selectDpTxPower(2024);
    }

    public void onDpTxPower5Clicked(View v) {
        selectDpTxPower(2025);
    }

    /**
     * Shows the service-manual button when flag 6 of reservation5 is set or the value is 0. An
     * empty value is first rewritten to "0" in memory only. A non-numeric value throws
     * NumberFormatException, and the catch shows the button.
     */
    private void updateManualMenuVisibility() {
        boolean showServiceManual = false;
        try {
            if (HashDatabaseHelper.reservation5.equals("")) {
                HashDatabaseHelper.reservation5 = "0";
            }

            showServiceManual = HttpUtil.isFlagSet(Integer.parseInt(HashDatabaseHelper.reservation5), 6);

            if (Integer.parseInt(HashDatabaseHelper.reservation5) == 0) {
                showServiceManual = true;
            }

            if (showServiceManual) {
                mServiceManualBtn.setVisibility(View.VISIBLE);
            } else {
                mServiceManualBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d(TAG, "doUiUserDoorphoneManualMenu() Exception");
            e.printStackTrace();
            mServiceManualBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one of the two setting layouts is visible: the second for uiType "4" or "5", and the
     * first for anything else, including "".
     */
    private void updateLayoutVisibility() {
        if (HashDatabaseHelper.uiType.equals("4") || HashDatabaseHelper.uiType.equals("5")) {
            mLytSetting2.setVisibility(View.VISIBLE);
            mLytSetting.setVisibility(View.GONE);
        } else {
            mLytSetting2.setVisibility(View.GONE);
            mLytSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects one level in the third group. uptimeMillis is used for the 1000 ms debounce, so
     * changes to the wall clock don't affect it. The timestamp is stored before the enabled check,
     * so a tap rejected while the service is stopped also starts the debounce window.
     */
    private void selectDpTxPower(int txPower) {
        long now = SystemClock.uptimeMillis();
        if (now - this.mLastClickTime < 1000L) {
            return;
        }
        this.mLastClickTime = now;
        if (!GlobalState.enabled) {
            Toast.makeText(getApplicationContext(), "서비스 중지중 상태입니다.\n실행중 상태로 변경 후 이용해주세요.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Every button is turned off first, so at most one stays lit after the switch.
            mBtnDpTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            this.mBtnDpTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            this.mBtnDpTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            this.mBtnDpTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            this.mBtnDpTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));

            // An unknown code hits default: all buttons stay off and dpRssiScanValue keeps its old
            // value, which is still persisted and broadcast below.
            switch (txPower) {
                default:
                    break;
                case 2025:
                    this.mBtnDpTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                    ParkingDbHelper.dpRssiScanValue = "2025";
                    break;
                case 2024:
                    this.mBtnDpTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                    ParkingDbHelper.dpRssiScanValue = "2024";
                    break;
                case 2023:
                    this.mBtnDpTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                    ParkingDbHelper.dpRssiScanValue = "2023";
                    break;
                case 2022:
                    this.mBtnDpTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                    ParkingDbHelper.dpRssiScanValue = "2022";
                    break;
                case 2021:
                    this.mBtnDpTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                    ParkingDbHelper.dpRssiScanValue = "2021";
            }

            // The store happens before the broadcast, so a receiver that reads the saved value
            // sees the new code.
            Intro_Activity.parkingDbHelper.updateHashValue("DP_Rssi_Scan_Value", ParkingDbHelper.dpRssiScanValue);
            this.sendBroadcast(new Intent("kr.co.evvera.smartonepass_project3_theh_ACTION_DP_RSSI_VALUE_CONTROL"));
        }
    }

    /**
     * Same debounce, enabled check and one-lit rule as selectDpTxPower, but the code goes to
     * HashDatabaseHelper.evRssiScanValue and is saved through mainDbHelper under
     * "EV_RSSI_SCAN_VALUE".
     */
    private void selectEleTxPower(int txPower) {
        long now = SystemClock.uptimeMillis();
        if (now - this.mLastClickTime < 1000L) {
            return;
        }

        this.mLastClickTime = now;
        if (!GlobalState.enabled) {
            Toast.makeText(getApplicationContext(), "서비스 중지중 상태입니다.\n실행중 상태로 변경 후 이용해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        mBtnEleTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnEleTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnEleTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnEleTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnEleTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));

        switch (txPower) {
            default:
                break;
            case 2020:
                mBtnEleTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.evRssiScanValue = "2020";
                break;
            case 2019:
                mBtnEleTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.evRssiScanValue = "2019";
                break;
            case 2018:
                mBtnEleTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.evRssiScanValue = "2018";
                break;
            case 2017:
                mBtnEleTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.evRssiScanValue = "2017";
                break;
            case 2016:
                mBtnEleTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.evRssiScanValue = "2016";
        }

        Intro_Activity.mainDbHelper.updateHash("EV_RSSI_SCAN_VALUE", HashDatabaseHelper.evRssiScanValue);
        this.sendBroadcast(new Intent("kr.co.evvera.smartonepass_project3_theh_ACTION_EV_RSSI_VALUE_CONTROL"));
    }

    /**
     * Same pattern for the first group: the code goes to onePassTxLevel, is saved as
     * "ONEPASS_TX_LEVEL", and its own action is broadcast afterwards.
     */
    private void selectTxPower(int txPower) {
        long now = SystemClock.uptimeMillis();
        if (now - this.mLastClickTime < 1000L) {
            return;
        }
        this.mLastClickTime = now;

        if (!GlobalState.enabled) {
            Toast.makeText(getApplicationContext(), "서비스 중지중 상태입니다.\n실행중 상태로 변경 후 이용해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        this.mBtnTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
        this.mBtnTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));

        switch (txPower) {
            default:
                break;
            case 2015:
                mBtnTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.onePassTxLevel = "2015";
                break;
            case 2014:
                mBtnTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.onePassTxLevel = "2014";
                break;
            case 2013:
                mBtnTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.onePassTxLevel = "2013";
                break;
            case 2012:
                mBtnTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.onePassTxLevel = "2012";
                break;
            case 2011:
                mBtnTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
                HashDatabaseHelper.onePassTxLevel = "2011";
        }

        Intro_Activity.mainDbHelper.updateHash("ONEPASS_TX_LEVEL", HashDatabaseHelper.onePassTxLevel);
        this.sendBroadcast(new Intent("kr.co.evvera.smartonepass_project3_theh_ACTION_UKR_RSSI_VALUE_CONTROL"));
    }

    /**
     * Starts the complex search only when the registration flag is "1" and dangiflag is set.
     */
    public void checkDangiRegistration() {
        // Resets the shared registerFlow each time a lookup is attempted, whether or not the search
        // runs.
        GlobalState.registerFlow = 1;

        if ((HashDatabaseHelper.onePassIdRegisterSuccess.equals("1")) && dangiflag) {

            int networkStatus = NetworkUtil.getNetworkType(getApplicationContext());

            // Only network types 1 and 2 from NetworkUtil start the search. Any other value shows
            // a toast saying complex registration is not finished.
            if (networkStatus == 2 || networkStatus == 1) {

                doDangiNameSearch();

            } else {
                Toast.makeText(
                                this,
                                "단지등록이 완료되지 않았습니다.",
                                Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Records "Register_Activity" as the running screen name in Main_Activity. onCreate calls this
     * first.
     */
    public void setRunActivityName() {
        Main_Activity.strRunActivityName = this.getClass().getSimpleName().trim();
        Log.e(TAG, "Register.strRunActivityName : " + Main_Activity.strRunActivityName);
    }

    /**
     * Fetches the manual link for the current manual index on a background thread and stores it in
     * mTextManualUrl.
     */
    public void requestManualImage() {

        Log.d(TAG, "API 서버에 매뉴얼 이미지 요청");

        doManualImageRequest = new Thread() {
            public void run() {
                String strUrl;
                String response;

                Looper.prepare(); // 루퍼 생성 하여 핸들러

                // An empty index is replaced with "1" in memory only, so the request always has a
                // path segment.
                if (ParkingDbHelper.manualIdx.equals("")) {
                    ParkingDbHelper.manualIdx = "1";
                }
                strUrl = GlobalState.mainServerUrl + "/manual/android/theh/"+ ParkingDbHelper.manualIdx;
                response = "";

                try {

                    JSONObject jsonParam = new JSONObject();

                    // The bearer token is passed inside the parameter object handed to
                    // HttpUtil.request.
                    jsonParam.put("Authorization", "Bearer " + ParkingDbHelper.accessToken);

                    response = HttpUtil.request(strUrl, "GET", jsonParam);

                    Log.d(TAG, "onRecvRequestIP = " + response);

                    JSONObject jsonCmd = null;
                    jsonCmd = new JSONObject(response);

                    // status is read but not checked. Whenever ImgPath is present it becomes the
                    // URL, and a missing key throws and leaves the previous URL in place.
                    int iStatus = jsonCmd.getInt("status");
                    String _ImgPath = jsonCmd.getString("ImgPath");
                    mTextManualUrl = _ImgPath;
                    Log.d(TAG, "_strManualUrl : " + mTextManualUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        doManualImageRequest.start();
    }

    /**
     * Looks the name views up by ID again. It shows the name only when one is stored and the
     * registration flag is "1", and clears both views otherwise.
     */
    public void updateDangiNameViews() {

        TextView txtAptName = this.findViewById(ViewIds.txtAptName);
        TextView txtAptNotice = this.findViewById(ViewIds.txtAptNotice);

        if (!ParkingDbHelper.dangiName.equals("") && HashDatabaseHelper.onePassIdRegisterSuccess.equals("1")) {
            txtAptName.setText(ParkingDbHelper.dangiName);
            txtAptNotice.setText("아파트 이름이 다를 경우 재등록을 진행해 주세요");
        } else {
            txtAptName.setText("");
            txtAptNotice.setText("");
        }
    }
    /**
     * Writes the current complex settings to storage, split across two helpers: parkingDbHelper
     * keeps the name, index, server, manual index and parking type, and mainDbHelper keeps the UI
     * type, CI type and both delays.
     */
    public void saveDangiSettings() {

        // Only an exact "0" blanks the values first, so an unregistered phone saves empty strings.
        // Any other flag value saves what is in memory.
        if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("0")) {

            ParkingDbHelper.dangiIdx = "";
            ParkingDbHelper.dangiName = "";
            ParkingDbHelper.serverInfo = "";

            HashDatabaseHelper.ciType = "";
            HashDatabaseHelper.uiType = "";

            ParkingDbHelper.manualIdx = "";
            ParkingDbHelper.parkingType = "";

            HashDatabaseHelper.delayTimeSeconds = "";
            HashDatabaseHelper.delayTime2Seconds = "";

        }


        Intro_Activity.parkingDbHelper.updateHashValue("Dangi_Name", ParkingDbHelper.dangiName);
        Intro_Activity.parkingDbHelper.updateHashValue("Dangi_Idx", ParkingDbHelper.dangiIdx);
        Intro_Activity.parkingDbHelper.updateHashValue("Server_Info", ParkingDbHelper.serverInfo);

        Intro_Activity.mainDbHelper.updateHash("UI_TYPE", HashDatabaseHelper.uiType);
        Intro_Activity.mainDbHelper.updateHash("CI_TYPE", HashDatabaseHelper.ciType);

        Intro_Activity.parkingDbHelper.updateHashValue("Manual_Idx", ParkingDbHelper.manualIdx);
        Intro_Activity.parkingDbHelper.updateHashValue("Parking_Type", ParkingDbHelper.parkingType);

        Intro_Activity.mainDbHelper.updateHash("DELAY_TIME1", HashDatabaseHelper.delayTimeSeconds);
        Intro_Activity.mainDbHelper.updateHash("DELAY_TIME2", HashDatabaseHelper.delayTime2Seconds);

        Log.d(TAG, "DBHelper.mStrCiType = " + HashDatabaseHelper.ciType);
        Log.d(TAG, "DBHelperParking.mStrParkingType = " + ParkingDbHelper.parkingType);

        // Clearing dangiflag stops checkDangiRegistration from opening the picker again after each
        // later scan.
        dangiflag = false;

        updateDangiNameViews();

    }
    /**
     * Refuses to start while Bluetooth is off or turning off. Otherwise it opens the scan list
     * with a title chosen by uiType: "1" call, "2" key, "3" firmware update, and anything else
     * call. The result returns under request code 1100.
     */
    public void doOnePassIdRegister(View v){

            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_TURNING_OFF
                    || BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                Log.d(TAG, "doOnePassIdRegister() = " + "BLE OFF");
                Toast.makeText(
                                getApplicationContext(),
                                "블루투스가 꺼져 있습니다. 블루투스를 켜신 후에 등록해 주세요.",
                                Toast.LENGTH_LONG)
                        .show();
            } else {

                Intent intent = new Intent(getApplicationContext(), RegScanList_Activity.class);

                String alertTypeValue = "";

                if (HashDatabaseHelper.uiType.equals("1")) {
                    alertTypeValue = RegScanAlertDialog.callTitle;
                } else if (HashDatabaseHelper.uiType.equals("2")) {
                    alertTypeValue = RegScanAlertDialog.keyTitle;
                } else if (HashDatabaseHelper.uiType.equals("3")) {
                    alertTypeValue = RegScanAlertDialog.firmwareUpdateTitle;
                } else {
                    alertTypeValue = RegScanAlertDialog.callTitle;
                }

                intent.putExtra("SettingListTitleKey", alertTypeValue);
                startActivityForResult(intent, 1100);
            }

    }
    /**
     * Returns the installed versionName, or "UnKnown" when the context is null or the package
     * lookup fails. A versionName that is not declared comes back null and is shown as "null".
     */
    private String getAppVersionName(Context context) {
        String version = "UnKnown";

        if (context == null) {
            return version;
        }

        try {
            PackageInfo info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(),
                            0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionInfo:" + e.getMessage());
        }

        return version;
    }

    /**
     * Repaints one view from the stored values. View.equals compares identity, so only the field
     * passed in matches. A view that matches no field, such as mMentBtn, is left unchanged. Some
     * buttons also accept a second stored value, for example onePassTxLevel "2001" lights the
     * third button of the first group.
     */
    private void refreshButtonBackground(View v) {

        if (v.equals(mDoorPhone1Btn)) {
            if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("1")) {
                mDoorPhone1Btn.setBackground(this.getResources().getDrawable(DrawableIds.btnRegistered, null));
            } else {
                mDoorPhone1Btn.setBackground(this.getResources().getDrawable(DrawableIds.btnUnregistered, null));
            }
        }
        if (v.equals(mDoorPhone2Btn)) {
            if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("1")) {
                mDoorPhone2Btn.setBackground(this.getResources().getDrawable(DrawableIds.btnRegistered, null));
            } else {
                mDoorPhone2Btn.setBackground(this.getResources().getDrawable(DrawableIds.btnUnregistered, null));
            }
        }
        if (v.equals(mCarTagBtn)) {
            if (HashDatabaseHelper.carTagRegisterSuccess.equals("1")) {
                mCarTagBtn.setBackground(this.getResources().getDrawable(DrawableIds.btnCarTagRegistered, null));
            } else {
                mCarTagBtn.setBackground(this.getResources().getDrawable(DrawableIds.btnCarTagUnregistered, null));
            }
        }
        if (v.equals(mBtnTxPower1)) {

            // The first button lights for "2011" or "2000", so either stored form shows the same
            // selection.
            if ((HashDatabaseHelper.onePassTxLevel.equals("2011")) || (HashDatabaseHelper.onePassTxLevel.equals("2000"))) {
                mBtnTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnTxPower2)) {
            if (HashDatabaseHelper.onePassTxLevel.equals("2012")) {
                mBtnTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnTxPower3)) {
            if ((HashDatabaseHelper.onePassTxLevel.equals("2013")) || (HashDatabaseHelper.onePassTxLevel.equals("2001"))) {
                mBtnTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnTxPower4)) {
            if (HashDatabaseHelper.onePassTxLevel.equals("2014")) {
                mBtnTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }

        if (v.equals(mBtnTxPower5)) {
            if ((HashDatabaseHelper.onePassTxLevel.equals("2015")) || (HashDatabaseHelper.onePassTxLevel.equals("2002"))) {
                mBtnTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnEleTxPower1)) {
            if ((HashDatabaseHelper.evRssiScanValue.equals("2016"))) {
                mBtnEleTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnEleTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnEleTxPower2)) {
            if ((HashDatabaseHelper.evRssiScanValue.equals("2017"))) {
                mBtnEleTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnEleTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnEleTxPower3)) {
            // Besides "2018", the stored value "-75" also lights this button.
            if ((HashDatabaseHelper.evRssiScanValue.equals("2018")) || (HashDatabaseHelper.evRssiScanValue.equals("-75"))) {
                mBtnEleTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnEleTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnEleTxPower4)) {
            if ((HashDatabaseHelper.evRssiScanValue.equals("2019"))) {
                mBtnEleTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnEleTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnEleTxPower5)) {
            if ((HashDatabaseHelper.evRssiScanValue.equals("2020"))) {
                mBtnEleTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnEleTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnDpTxPower1)) {
            if ((ParkingDbHelper.dpRssiScanValue.equals("2021"))) {
                mBtnDpTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnDpTxPower1.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnDpTxPower2)) {
            if ((ParkingDbHelper.dpRssiScanValue.equals("2022"))) {
                mBtnDpTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnDpTxPower2.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnDpTxPower3)) {
            // Besides "2023", the stored value "-77" also lights this button.
            if ((ParkingDbHelper.dpRssiScanValue.equals("2023")) || (ParkingDbHelper.dpRssiScanValue.equals("-77"))) {
                mBtnDpTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnDpTxPower3.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnDpTxPower4)) {
            if ((ParkingDbHelper.dpRssiScanValue.equals("2024"))) {
                mBtnDpTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnDpTxPower4.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
        if (v.equals(mBtnDpTxPower5)) {
            if ((ParkingDbHelper.dpRssiScanValue.equals("2025"))) {
                mBtnDpTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOn, null));
            } else {
                mBtnDpTxPower5.setBackground(this.getResources().getDrawable(DrawableIds.btnTxPowerOff, null));
            }
        }
    }

    /**
     * Shows "등록번호: " followed by the serial number when registered, and an empty label otherwise.
     */
    private void updateRegisterNumber() {

        String registrationNumber = "";
        if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("1")) {
            registrationNumber = "등록번호: " + HashDatabaseHelper.serialNum;
            mTxtRegisterNum.setText(registrationNumber);
        } else {
            mTxtRegisterNum.setText(registrationNumber);
        }
    }

    /**
     * Listens for one action, and handling that action does nothing beyond break. A null action
     * makes the string switch throw, which the catch prints.
     */
    private void registerFcmReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kr.co.evvera.smartonepass_project3_theh_ACTION_FCM_DIALOG_CONTROL_REGISTER");

        mFcmDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    switch (action) {

                        case "kr.co.evvera.smartonepass_project3_theh_ACTION_FCM_DIALOG_CONTROL_REGISTER":
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // On newer releases the receiver is registered as not exported, so broadcasts from other
        // apps don't reach it. Older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerReceiver(mFcmDialogReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mFcmDialogReceiver, intentFilter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the platform refuses the orientation lock with IllegalStateException, the error
            // is ignored and the screen is left unlocked.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
        }

        setRunActivityName();

        // The receiver is registered before the layout is set. onStop and onDestroy undo it.
        registerFcmReceiver();

        setContentView(LayoutIds.activityRegister);
        // Published for other classes before the views are bound, so a reader at this point would
        // still see unset static views.
        mActivity = this;

        mMentBtn = (ImageButton) findViewById(ViewIds.btnMent);
        mTxtRegisterNum = (TextView) findViewById(ViewIds.txtRegisterNum);
        mDoorPhone1Btn = (ImageButton) findViewById(ViewIds.btnDoorPhone1);
        mDoorPhone2Btn = (ImageButton) findViewById(ViewIds.btnDoorPhone2);
        mCarTagBtn = (ImageButton) findViewById(ViewIds.btnCarTag);
        mBtnTxPower1 = (ImageButton) findViewById(ViewIds.btnTxPower1);
        mBtnTxPower2 = (ImageButton) findViewById(ViewIds.btnTxPower2);
        mBtnTxPower3 = (ImageButton) findViewById(ViewIds.btnTxPower3);
        mBtnTxPower4 = (ImageButton) findViewById(ViewIds.btnTxPower4);
        mBtnTxPower5 = (ImageButton) findViewById(ViewIds.btnTxPower5);
        mBtnEleTxPower1 = (ImageButton) findViewById(ViewIds.btnEleTxPower1);
        mBtnEleTxPower2 = (ImageButton) findViewById(ViewIds.btnEleTxPower2);
        mBtnEleTxPower3 = (ImageButton) findViewById(ViewIds.btnEleTxPower3);
        mBtnEleTxPower4 = (ImageButton) findViewById(ViewIds.btnEleTxPower4);
        mBtnEleTxPower5 = (ImageButton) findViewById(ViewIds.btnEleTxPower5);
        mBtnDpTxPower1 = (ImageButton) findViewById(ViewIds.btnDpTxPower1);
        mBtnDpTxPower2 = (ImageButton) findViewById(ViewIds.btnDpTxPower2);
        mBtnDpTxPower3 = (ImageButton) findViewById(ViewIds.btnDpTxPower3);
        mBtnDpTxPower4 = (ImageButton) findViewById(ViewIds.btnDpTxPower4);
        mBtnDpTxPower5 = (ImageButton) findViewById(ViewIds.btnDpTxPower5);
        mManualBtn = (Button) findViewById(ViewIds.btnManual);
        mServiceManualBtn = (Button) findViewById(ViewIds.btnServiceManual);
        mTxtAptName = (TextView) findViewById(ViewIds.txtAptName);
        mTxtVersion = (TextView) findViewById(ViewIds.txtVersion);
        mTxtAptNotice = (TextView) findViewById(ViewIds.txtAptNotice);

        mLytSetting = (LinearLayout) findViewById(ViewIds.lytSetting);
        mLytSetting2 = (LinearLayout) findViewById(ViewIds.lytSetting2);
        mLytManualImage = (ImageView) findViewById(ViewIds.imgManual);

        // Captured once per instance. A registration that succeeds later on this screen keeps it
        // true, so doBackActivity still uses the delayed first-time launch.
        if (HashDatabaseHelper.onePassIdRegisterSuccess.equals("1")) {
            mInitRegister = false;
        } else {
            mInitRegister = true;
        }

        updateLayoutVisibility();
        updateManualMenuVisibility();
        updateRegisterNumber();
        updateAptName();

        setVersionView();

        Log.d(TAG, "txtAptName" + ParkingDbHelper.dangiName);

        // mMentBtn matches no branch in refreshButtonBackground, so this call changes nothing.
        refreshButtonBackground(mMentBtn);

        refreshButtonBackground(mDoorPhone1Btn);
        refreshButtonBackground(mDoorPhone2Btn);
        refreshButtonBackground(mCarTagBtn);


        refreshButtonBackground(mBtnTxPower1);
        refreshButtonBackground(mBtnTxPower2);
        refreshButtonBackground(mBtnTxPower3);
        refreshButtonBackground(mBtnTxPower4);
        refreshButtonBackground(mBtnTxPower5);
        refreshButtonBackground(mBtnEleTxPower1);
        refreshButtonBackground(mBtnEleTxPower2);
        refreshButtonBackground(mBtnEleTxPower3);
        refreshButtonBackground(mBtnEleTxPower4);
        refreshButtonBackground(mBtnEleTxPower5);
        refreshButtonBackground(mBtnDpTxPower1);
        refreshButtonBackground(mBtnDpTxPower2);
        refreshButtonBackground(mBtnDpTxPower3);
        refreshButtonBackground(mBtnDpTxPower4);
        refreshButtonBackground(mBtnDpTxPower5);

        // A fresh screen starts with the registration dialog's static flags cleared, whatever a
        // previous screen left behind.
        RegDoorPhoneDialog.registering = false;
        RegDoorPhoneDialog.registerRequested = false;

        // Runs in the background. A tap on the service manual before the response arrives opens
        // the previous or an empty URL.
        requestManualImage();

    }
}
