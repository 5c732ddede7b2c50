/*
 * Scans for nearby Bluetooth LE devices, lists those that fit the registration mode named by the
 * launching Intent's "SettingListTitleKey" extra, and registers the phone with the device the user
 * taps. The call, key and firmware-update titles use the legacy GATT service, the household title
 * uses the dp service, and the car-tag title skips GATT and only stores the tapped MAC. Scan
 * callbacks fill the list adapter. A tap opens a GATT link whose callbacks parse notification
 * frames and post numbered states to uiHandler, which runs the progress dialog, the timeouts and
 * closing on the main thread. Results go to static HashDatabaseHelper fields and are persisted
 * through Intro_Activity.mainDbHelper.
 */
package kr.co.evvera.smartonepass_project3_theh;

import app.parking.CipherHelper;
import app.parking.DeviceListAdapter;
import app.parking.DrawableIds;
import app.parking.HashDatabaseHelper;
import app.parking.HttpUtil;
import app.parking.LayoutIds;
import app.parking.ViewIds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java.util.TimeZone;
import java.util.UUID;

/**
 * GATT callbacks arrive off the main thread, so they change fields directly but reach the views
 * only by posting state codes to uiHandler.
 */
public class RegScanList_Activity extends Activity {

    private static String logTag = RegScanList_Activity.class.getSimpleName();

    /**
     * Set by connectDevice and cleared by the delayed close in disconnectAndClose or by onDestroy;
     * the delayed runnables and onDestroy test it for null before use.
     */
    private BluetoothGatt gatt;

    /**
     * Set on a list tap; connectDevice calls connectGatt on this field rather than on its
     * parameter, and the item listener passes this same device.
     */
    private BluetoothDevice selectedDevice = null;
    /**
     * Filled by isFindCharacteristic from the service the mode selects; stays null if that service
     * or characteristic is absent, and sendPacket does nothing while it is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;
    private BluetoothGattCharacteristic notifyCharacteristic = null;

    /**
     * Holds the 16-character time-based id from buildTimeId; only prepareKeys writes it, and only
     * while the phone is unregistered.
     */
    private String deviceId = "";

    /**
     * True after service discovery finds usable characteristics; cleared once the device answers.
     * The 10-second certification timeouts in uiHandler read a value that is still true as meaning
     * no answer came.
     */
    private boolean servicesReady = false;
    /**
     * True from STATE_DP_CONNECTING until STATE_DP_CONNECTED. STATE_DP_CONNECTING_FAIL acts only
     * while it is true, so a timeout that fires after the link is up is ignored.
     */
    private boolean dpConnecting = false;

    /**
     * Used only by prepareKeys, which encrypts the device id into certificationId and that into
     * phoneId.
     */
    public CipherHelper cipher = new CipherHelper();

    /**
     * Address of the tapped device; stored as the car-tag MAC or, on a household ACK, as Dp_Mac.
     */
    private String macAddress = "";

    // Client Characteristic Configuration descriptor
    private static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Legacy service with its write and notify characteristics, used by the call, key and
     * firmware-update titles; the scan lists a device only when its first advertised UUID equals
     * this service exactly.
     */
    public static final UUID legacyServiceUuid = UUID.fromString("87211af0-e087-11e7-8f1a-0800200c9a66");
    public static final UUID legacyWriteUuid = UUID.fromString("87211af1-e087-11e7-8f1a-0800200c9a66");
    public static final UUID legacyNotifyUuid = UUID.fromString("87211af2-e087-11e7-8f1a-0800200c9a66");

    /**
     * Holds the same UUID as clientConfigDescriptorUuid; internalEnableNotifications picks this
     * one for the household title and the other for the legacy titles.
     */
    private static final UUID clientConfigDescriptorAltUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Service and characteristics used after connecting in household mode. In legacy modes, an
     * advertiser whose UUID starts with this service's first 24 characters is not listed; it ends
     * the activity with result 1201.
     */
    public static final UUID dpServiceUuid = UUID.fromString("e8beda40-d04e-460d-b97a-17530819fc1a");
    public static final UUID dpWriteUuid = UUID.fromString("e8beda41-d04e-460d-b97a-17530819fc1a");
    public static final UUID dpNotifyUuid = UUID.fromString("e8beda42-d04e-460d-b97a-17530819fc1a");

    /**
     * Static flag set true only when a household ACK arrives; nothing here resets it.
     */
    public static boolean registrationComplete = false;

    /**
     * Static reference to the most recently created instance, assigned in onCreate and not cleared
     * in onDestroy.
     */
    public static Activity currentActivity;
    private ImageView scanAnimationView;    // 스캔 표시 UI
    private ListView deviceList;        // 스캔결과 List UI
    private Button btnCancel;           // 종료 버튼
    private ProgressDialog mProgressDialog;   // Progress

    private BluetoothLeScanner leScanner = null;        // BLE Scanner

    private TextView titleText;                      // 상단 타이틀 전용 텍스트 뷰.
    private DeviceListAdapter deviceAdapter;     // 스캔된 정보 처리 Adapter.

    /**
     * These codes are written to the static Register_Activity.mBTState by onCharacteristicChanged.
     * As ints, 0xFFFFFFFF is -1 and 0xFFFFFFFE is -2, so neither can equal one of the 9000-range
     * codes.
     */
    private final int REQUEST_STATE_NONE =  0xFFFFFFFF;
    private final int REQUEST_STATE_READ = 9000;
    private final int REQUEST_STATE_READ_SUCCESS = 9001;
    private final int REQUEST_STATE_READ_FAIL = 9002;
    /**
     * Assigned at the end of each handled notification, so a later frame that matches no pattern
     * finds mBTState on a value that no switch case handles.
     */
    private final int REQUEST_STATE_WRITE = 0xFFFFFFFE;
    private final int REQUEST_STATE_ID = 9500;              // ID 입력모드

    /**
     * Household replies map to ACK or NACK. Any other frame of five or more bytes is classed as
     * TIMEOUT, which has no switch case, so such a frame changes nothing.
     */
    private final int REQUEST_STATE_ID_ACK = 9501;         // 인증번호 등록
    private final int REQUEST_STATE_ID_NACK = 9502;
    private final int REQUEST_STATE_ID_TIMEOUT = 9503;


    private int _iStateSave = 0;
    /**
     * Scan results below -75 dBm are dropped. Car tags must also reach -60 dBm: for example -68
     * passes for the other modes but not for a car tag.
     */
    private final int MINRSSI = -75;
    private final int NEARRSSI = -60;

    /**
     * The Intent title. It is compared with the RegScanAlertDialog title constants to choose scan
     * filters, service, descriptor and frame format. Every comparison calls equals on it, so it
     * must be non-null. A title equal to none of them still opens GATT on a tap but posts no UI
     * state.
     */
    private String registerModel = "";

    /**
     * Message codes for uiHandler: the 1000s drive the legacy (UKR) flow, the 2000s the household
     * (DP) flow and the 3000s car-tag registration. logState and handleMessage both switch on
     * them.
     */
    private static final int STATE_UKR_CONNECTING = 1000;
    private static final int STATE_UKR_CONNECTED = 1001;
    private static final int STATE_UKR_REGISTER_WAIT = 1002;
    private static final int STATE_UKR_REGISTER_SUCCESS = 1003;
    private static final int STATE_UKR_REGISTER_FAIL = 1004;
    private static final int STATE_UKR_DISCONNECTED = 1005;
    private static final int STATE_UKR_CLOSE = 1006;

    private static final int STATE_UKR_CERTIFICATION_REQUEST = 1007;

    private static final int STATE_DP_CONNECTING = 2000;
    private static final int STATE_DP_CONNECTED = 2001;
    private static final int STATE_DP_REGISTER_WAIT = 2002;

    private static final int STATE_DP_REGISTER_COMMEND_REQUEST = 2003;
    private static final int STATE_DP_REGISTER_SUCCESS = 2004;
    private static final int STATE_DP_REGISTER_FAIL = 2005;
    private static final int STATE_DP_DISCONNECTED = 2006;
    private static final int STATE_DP_CLOSE = 2007;

    private static final int STATE_DP_CERTIFICATION_REQUEST = 2008;
    private static final int STATE_DP_CONNECTING_FAIL = 2009;

    private static final int STATE_CARTAG_REGISTER_SUCCESS = 3000;
    private static final int STATE_CARTAG_REGISTER_FAIL = 3001;
    private static final int STATE_CARTAG_CLOSE = 3002;

    /**
     * Back and the cancel button both clear Register_Activity.dangiflag before leaving, so a DANGI
     * type read in this session does not outlive it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Register_Activity.dangiflag = false;
    }

    /**
     * registerModel must be read before startBleScan runs, because the scan filters depend on it.
     * Scanning starts as soon as the layout is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_register_y);
        // Touches outside the dialog-styled window do not close it, so leaving goes through the
        // cancel button, back, or a close state.
        setFinishOnTouchOutside(false);
        currentActivity = this;

        // One spinner dialog is reused for every state message; uiHandler shows it when connecting
        // starts and dismisses it in the close states.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(mProgressDialog.STYLE_SPINNER);

        // Cancelling the dialog always posts the UKR disconnect state, in every mode. That state
        // changes the message and closes the activity one second later without touching GATT
        // directly; onDestroy then disconnects it.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uiHandler.sendEmptyMessage(STATE_UKR_DISCONNECTED);
            }
        });

        scanAnimationView = (ImageView)findViewById(ViewIds.scan_image);           // 서치 하는 이미지 UI
        deviceList = (ListView)findViewById(ViewIds.listView);        // List UI
        btnCancel = (Button)findViewById(ViewIds.button8);         // 종료버튼

        titleText = (TextView)findViewById(ViewIds.dialog_title);          // Title 변경용 UI

        registerModel = getIntent().getStringExtra("SettingListTitleKey");
        String title = registerModel;
        titleText.setText(title);                           // Title 입력
        deviceAdapter = new DeviceListAdapter();
        deviceList.setAdapter(deviceAdapter);           // List 지정

        // 종료버튼
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            // Swaps between the pressed and normal drawables. Returning false leaves the event
            // unconsumed, so the click listener below still receives the tap.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_DOWN )
                    btnCancel.setBackground(getResources().getDrawable(DrawableIds.find_n_h, null));
                else if( event.getAction() == MotionEvent.ACTION_UP )
                    btnCancel.setBackground(getResources().getDrawable(DrawableIds.find_n, null));

                return false;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Register_Activity.dangiflag = false;
                finish();
            }
        });

        // Tapping a row starts the connection; rows can be tapped after the scan timer has stopped
        // scanning.
        deviceList.setOnItemClickListener(itemClickListener);

        startBleScan();
    }

    /**
     * Stops scanning and disconnects and closes GATT at once, then nulls gatt so that any delayed
     * runnables from disconnectAndClose find nothing left to do.
     */
    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy()");
        // Clears the flag that Register_Activity reads to know whether this list is open.
        Register_Activity.isScanListOpen = false;
        if( leScanner != null )
            leScanner.stopScan(scanCallback);
        if( gatt != null ) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        super.onDestroy();
    }

    /**
     * Rows are keyed by MAC. A low-latency scan reports the same device many times, so repeated
     * advertisements add only one row.
     */
    private void addDevice(BluetoothDevice device)
    {
        // List 추가.
        String deviceMac = device.getAddress();
        if (!deviceAdapter.hasName(deviceMac)) {
            deviceAdapter.addDevice(deviceMac, device);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishes the activity at once when the phone has no Bluetooth adapter.
     */
    private void startBleScan()
    {
        ArrayList<ScanFilter> filters = null;

        BluetoothAdapter bluetoothAdapter;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device doesn't support Bluetooth
            //현재 단말은 BLE 지원하지 않음.
            finish();
            return;
        }

        //Scanner 생성.
        leScanner = bluetoothAdapter.getBluetoothLeScanner();

        // Low-latency mode reports advertisements quickly, which suits the short 10-second window
        // set below.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        filters = new ArrayList<ScanFilter>();

        // 세대 현관은 ManufacturerData 로 필터링 하지 않음. 그 외에는 manufacturerId 76, 1 로 필터링.
        if (!registerModel.equals(RegScanAlertDialog.householdTitle)) {
            // Each filter requires manufacturer-specific data under its ID. The empty pattern
            // means any payload under that ID passes, and Android reports results that match
            // either filter. In household mode the list stays empty, and an empty list reports
            // every advertiser.
            ScanFilter.Builder builder1 = new ScanFilter.Builder();
            builder1.setManufacturerData(76, new byte[]{});

            ScanFilter filter1 = builder1.build();

            ScanFilter.Builder builder2 = new ScanFilter.Builder();
            builder2.setManufacturerData(1, new byte[]{});

            ScanFilter filter2 = builder2.build();

            filters.add(filter1);
            filters.add(filter2);
        }

        // 무한 스캔 동작을 막기 위해, 타이머로 스캔 동작 시간을 제한한다.
        Handler handler = new Handler();
        // Runs 10000 ms after the scan starts on this main-thread handler. It stops the scan and
        // greys the scanning image; rows already listed stay selectable.
        handler.postDelayed(new Runnable(){

            public void run()
            {
                if( leScanner != null && scanCallback != null )
                    leScanner.stopScan(scanCallback);
                scanAnimationView.setBackground(getResources().getDrawable(DrawableIds.index_gray, null));

            }
        }, 10000);  // 10초

        scanAnimationView.setBackground(getResources().getDrawable(DrawableIds.find_a, null));// 스캔 시작
        // Every result goes through scanCallback, where RSSI and service UUID checks decide what
        // reaches the list.
        leScanner.startScan(filters, settings, scanCallback);                                       // 스캔 시작, Callback 지정.
    }

    /**
     * strMac is only logged. The device object comes from the adapter at the same position and is
     * kept in selectedDevice for connectDevice and for later lookups.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, final View view,
                                        int position, long id) {

                    final String strMac = (String)parent.getItemAtPosition(position) ;
                    selectedDevice = deviceAdapter.getDevice(position);

                    Log.w(logTag, "_strMac = " + strMac + "  || Device Mac = " + selectedDevice.getAddress());
                    connectDevice(selectedDevice);
                }
            };


    /**
     * Car tags need no link: the success state is posted before the MAC is saved, and that state
     * closes the activity 2 s later. Other modes open GATT and post their CONNECTING state; the
     * rest continues in gattCallback and uiHandler.
     */
    private void connectDevice(BluetoothDevice device) {

        // 공동현관, 도어폰 동일 시리얼 연결 기능
        Log.d(logTag, "doDoorphoneUkrConnection() Mac Address = " + device.getAddress());

        macAddress = device.getAddress();

        if(registerModel.equals(RegScanAlertDialog.carTagTitle)) {
            uiHandler.sendEmptyMessage(STATE_CARTAG_REGISTER_SUCCESS); // Car Tag 등록
            saveCarTag(macAddress);
        }
        else {
            // autoConnect false makes the system try a direct connection once instead of waiting
            // in the background for the device.
            gatt = selectedDevice.connectGatt(getApplicationContext(), false, gattCallback);

            if( registerModel.equals(RegScanAlertDialog.callTitle) ||
                    registerModel.equals(RegScanAlertDialog.keyTitle) || registerModel.equals(RegScanAlertDialog.firmwareUpdateTitle) )  // 호출, 도깨비, 키보드 펌웨어 업데이트
                uiHandler.sendEmptyMessage(STATE_UKR_CONNECTING); // 현관 uhf 공동, kfb300
            else if( registerModel.equals(RegScanAlertDialog.householdTitle) )  // 세대 현관
                uiHandler.sendEmptyMessage(STATE_DP_CONNECTING); // 도어폰 ukr 세대
        }
    }

    /**
     * Delayed teardown, all on the main looper. At 2 s the mode's DISCONNECTED state is posted and
     * gatt.disconnect runs; at 3 s gatt.close releases the client and clears the field.
     * DISCONNECTED schedules CLOSE one second later, so the dialog and activity go away at about 3
     * s. Until then the success or failure message stays visible.
     */
    private void disconnectAndClose()
    {
        Log.d(logTag, "doDisconnectClose()");

        if( registerModel.equals(RegScanAlertDialog.callTitle) ||
                registerModel.equals(RegScanAlertDialog.keyTitle) || registerModel.equals(RegScanAlertDialog.firmwareUpdateTitle) )
            uiHandler.sendEmptyMessageDelayed(STATE_UKR_DISCONNECTED, 2000); // 현관 uhf 공동, kfb300
        else if( registerModel.equals(RegScanAlertDialog.householdTitle) )  // 세대 현관
            uiHandler.sendEmptyMessageDelayed(STATE_DP_DISCONNECTED, 2000);

        Handler handlerDisconn = new Handler(Looper.getMainLooper());
        handlerDisconn.postDelayed(new Runnable(){
            public void run(){
                if( gatt !=  null )
                    gatt.disconnect();
            }
        }, 2000);

        // Close is queued a second after disconnect so the two calls run in that order; if
        // onDestroy has already nulled gatt, both runnables do nothing.
        handlerDisconn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( gatt !=  null ) {
                    gatt.close();
                    gatt =  null;
                }
            }
        }, 3000);
    }

    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(logTag, "onScanFailed errorCode = " + errorCode);
            super.onScanFailed(errorCode);
        }

        // Runs per advertisement. The RSSI floor applies first, then the mode decides whether the
        // device is listed, ignored, or ends the activity.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            //Check Rssi
            if( result.getRssi() >= MINRSSI ) // Rssi 검사.
            {
                // An advertisement without service UUIDs can still match only in car-tag mode, by
                // parsing its raw record bytes.
                if (result.getScanRecord().getServiceUuids() == null) {
                    if( registerModel.equals(RegScanAlertDialog.carTagTitle)) {   // Car Tag
                        if (matchesCartagScan(result)) {
                            if (result.getRssi() >= NEARRSSI) {
                                addDevice(result.getDevice());
                            }
                        }
                    }
                }
                else {
                    // Only the first advertised service UUID is checked. UUID.toString always
                    // gives 36 lowercase characters, so substring(0, 24) covers the first four
                    // groups plus the trailing dash.
                    UUID uuid_DP = result.getScanRecord().getServiceUuids().get(0).getUuid();
                    String _strUuid_DP = uuid_DP.toString();
                    Log.d(logTag, "_strUuid_DP: " + _strUuid_DP);

                    if( registerModel.equals(RegScanAlertDialog.callTitle) || registerModel.equals(RegScanAlertDialog.keyTitle)
                          || registerModel.equals(RegScanAlertDialog.firmwareUpdateTitle)  ) { // 호출, 도깨비, 키보드 펌웨어 업데이트
                        // In legacy modes only an exact match on the legacy service UUID is
                        // listed.
                        if (_strUuid_DP.equals("87211af0-e087-11e7-8f1a-0800200c9a66")) {
                            addDevice(result.getDevice());
                        }
                        else if (_strUuid_DP.substring(0, 24).equals("e8beda40-d04e-460d-b97a-")) { // 현관 unf 공동
                            // A dp-family advertiser in a legacy mode stops the scan and finishes
                            // the activity. Result code 1201 goes to the caller with extra
                            // BLE_DP_SCAN_RESULT_VALUE set to "1", and no connection is made.
                            if( leScanner != null && scanCallback != null)
                                leScanner.stopScan(scanCallback);

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("BLE_DP_SCAN_RESULT_VALUE", "1");
                            setResult(1201, returnIntent);
                            finish();
                        }
                        else if (_strUuid_DP.substring(0, 24).equals("e8be0000-d04e-460d-b97a-")) { // 현관 kfb300
                            // The second prefix ends the activity the same way in legacy modes.
                            // Household mode lists devices with this same prefix instead.
                            if( leScanner != null && scanCallback != null)
                                leScanner.stopScan(scanCallback);

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("BLE_DP_SCAN_RESULT_VALUE", "1");
                            setResult(1201, returnIntent);
                            finish();
                        }
                    }

                    // Household mode lists advertisers with this prefix, even though after
                    // connecting it looks for dpServiceUuid.
                    if( registerModel.equals(RegScanAlertDialog.householdTitle) ) {      // 세대 현관
                        if( _strUuid_DP.substring(0, 24).equals("e8be0000-d04e-460d-b97a-")) { // 현관 kfb300
                            addDevice(result.getDevice());
                        }
                    }

                    // Car tags advertising the UUID directly must also pass the stricter near
                    // threshold of -60 dBm.
                    if( registerModel.equals(RegScanAlertDialog.carTagTitle)) {   // Car Tag
                        if( _strUuid_DP.equals("4361725f-5461-675f-5465-726d696e616c")) {
                            if (result.getRssi() >= NEARRSSI) {
                                addDevice(result.getDevice());
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Checks the first two entries that HttpUtil.parseUuids extracts from the raw advertisement
     * bytes; a match in either counts. Returns false when the scan record has no raw bytes.
     */
    private boolean matchesCartagScan(final ScanResult result) {
        if( result.getScanRecord().getBytes() != null )
        {
            String[] str_deviceInfo = HttpUtil.parseUuids(result.getScanRecord().getBytes());
            if( str_deviceInfo[0].equals("4361725f-5461-675f-5465-726d696e616c")
                    || str_deviceInfo[1].equals("4361725f-5461-675f-5465-726d696e616c"))
                return true;
        }

        return false;
    }

    /**
     * Caches the write and notify characteristics for the mode's service, then starts enabling
     * notifications before validating. Returns true only when both characteristics exist, the
     * notify descriptor write starts, and the write characteristic supports write or
     * write-without-response. For example, a write characteristic with only
     * PROPERTY_WRITE_NO_RESPONSE passes and keeps its current write type.
     */
    private boolean isFindCharacteristic(BluetoothGatt a_gatt) {
            Log.d(logTag, "isFindCharacteristic() a_gatt = " + a_gatt);

        // If the mode's service is missing, the characteristic fields keep whatever they held
        // before: null on a first connection.
        if( registerModel.equals(RegScanAlertDialog.callTitle) ||
                registerModel.equals(RegScanAlertDialog.keyTitle) || registerModel.equals(RegScanAlertDialog.firmwareUpdateTitle) ) {//legacy
            BluetoothGattService service = a_gatt.getService(legacyServiceUuid);
            if (service != null) {
                writeCharacteristic = service.getCharacteristic(legacyWriteUuid);
                notifyCharacteristic = service.getCharacteristic(legacyNotifyUuid);
            }
        }
        else if( registerModel.equals(RegScanAlertDialog.householdTitle) ) { // 세대 현관
            BluetoothGattService service = a_gatt.getService(dpServiceUuid);
            if (service != null) {
                writeCharacteristic = service.getCharacteristic(dpWriteUuid);
                notifyCharacteristic = service.getCharacteristic(dpNotifyUuid);
            }
        }

        boolean canWrite = false;
        boolean canWriteNoResponse = false;

        if (writeCharacteristic != null) {
            final int writeProperties = writeCharacteristic.getProperties();
            // Property flags are bit masks, so a nonzero AND means the capability is present.
            canWrite = (writeProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            canWriteNoResponse = (writeProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;

            if (canWrite) {
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
        }

        // This runs before the null checks. internalEnableNotifications returns false for a null
        // characteristic, so a missing notify characteristic fails here.
        if (internalEnableNotifications(notifyCharacteristic) == false) {
            Log.d(logTag, "isFindCharacteristic() internalEnableNotifications  = false");
            return false;
        }

        if( writeCharacteristic == null ||  notifyCharacteristic == null)
            return false;
        if ( !canWrite && !canWriteNoResponse ) {
            return false;
        }

        return true;
    }

    // 해당 Characteristic 에 알림 요청.
    private boolean internalEnableNotifications(BluetoothGattCharacteristic characteristic) {
        // Two steps are needed. setCharacteristicNotification only routes notifications locally,
        // and the peer sends them only after its client configuration descriptor receives
        // ENABLE_NOTIFICATION_VALUE. Returns false when gatt or the characteristic is null, when
        // PROPERTY_NOTIFY is missing, or when no descriptor is found. True means the descriptor
        // write was started, not that it finished.
        Log.d(logTag, "internalEnableNotifications() characteristic = " + characteristic);

        if (gatt == null || characteristic == null)
            return false;

        final int property = characteristic.getProperties();
        if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return false;
        }

        //Enable local notifications.
        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor clientConfig = null;

        // A title other than the four known ones leaves clientConfig null, so the method returns
        // false.
        if( registerModel.equals(RegScanAlertDialog.callTitle) || registerModel.equals(RegScanAlertDialog.keyTitle) || registerModel.equals(RegScanAlertDialog.firmwareUpdateTitle) ) {    // 호출, 도깨비, 키보드 펌웨어 업데이트
            clientConfig = characteristic.getDescriptor(clientConfigDescriptorUuid);
        }
        else if( registerModel.equals(RegScanAlertDialog.householdTitle)) { // 세대 현관
            clientConfig = characteristic.getDescriptor(clientConfigDescriptorAltUuid);
        }

        if (clientConfig != null) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            Log.d(logTag, "Enabling notifications for " + characteristic.getUuid());
            Log.d(logTag, "gatt.writeDescriptor(" + clientConfigDescriptorUuid +  ", value=0x01-00)");
            return writeDescriptorCmd(clientConfig);
        }
        return false;
    }

    /**
     * The parent characteristic's write type is set to default only for the duration of
     * writeDescriptor and restored right after, so the type it had before is kept for later
     * characteristic writes. The result is writeDescriptor's own: whether the request was queued.
     */
    private boolean writeDescriptorCmd(BluetoothGattDescriptor a_clientConfig) {
        if (gatt != null && a_clientConfig != null) {
            //Temporarily switch the write type of the characteristic while the descriptor is written.
            BluetoothGattCharacteristic characteristic = a_clientConfig.getCharacteristic();
            final int originalWriteType = characteristic.getWriteType();
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            final boolean result = gatt.writeDescriptor(a_clientConfig);

            //Restore write type to what it was.
            characteristic.setWriteType(originalWriteType);

            return result;
        }
        return false;
    }

    /**
     * Hex-dumps the packet, then writes it without response. The write type is set on every call,
     * replacing the default that isFindCharacteristic may have set. Does nothing when no write
     * characteristic was found.
     */
    private void sendPacket(byte[] value) {
        Log.d(logTag, "sendData() mGattReadCharacteristic: " + writeCharacteristic);

        if( writeCharacteristic != null ) {
            String str = "sendData(): ";

            for (byte b : value) {
                str += String.format("%02X ", b);
            }

            Log.d(logTag, str);

            writeCharacteristic.setValue(value);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Household ID frame of 16 bytes: FF 01 0C, eight key bytes, four IV bytes, then a checksum.
     * The static key and IV arrays must hold at least 8 and 4 bytes, or indexing throws
     * ArrayIndexOutOfBoundsException. prepareKeys fills them while unregistered; otherwise stored
     * values are used.
     */
    private void sendDpIdCommand() {

        byte[] packet = new byte[16];

        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0x01;
        packet[2] = (byte) 0x0C;

        packet[3] = HashDatabaseHelper.cipherKeyBytes[0];
        packet[4] = HashDatabaseHelper.cipherKeyBytes[1];
        packet[5] = HashDatabaseHelper.cipherKeyBytes[2];
        packet[6] = HashDatabaseHelper.cipherKeyBytes[3];
        packet[7] = HashDatabaseHelper.cipherKeyBytes[4];
        packet[8] = HashDatabaseHelper.cipherKeyBytes[5];
        packet[9] = HashDatabaseHelper.cipherKeyBytes[6];
        packet[10] = HashDatabaseHelper.cipherKeyBytes[7];

        packet[11] = HashDatabaseHelper.cipherIvBytes[0];
        packet[12] = HashDatabaseHelper.cipherIvBytes[1];
        packet[13] = HashDatabaseHelper.cipherIvBytes[2];
        packet[14] = HashDatabaseHelper.cipherIvBytes[3];
        // packet[15] starts at zero and then adds bytes 2 through 14 with byte wraparound, so it
        // holds their sum modulo 256. For example, 0x0C plus twelve bytes summing to 0x1F8 gives
        // 0x204, stored as 0x04.
        packet[15] = (byte)0x00;

        // checksum
        for (int i = 2; i < 15; i++)
            packet[15] += packet[i];

        String a_msg = "";
        for (int i = 0; i < packet.length; i++)
            a_msg += String.format("%02X ", packet[i]);
        Log.d(logTag, "sendRegDpIdCmdSPK() Packet: " + a_msg);

        sendPacket(packet);

    }

    /**
     * Legacy reply of 14 bytes: FF 01, eight key bytes, four IV bytes, with no length byte or
     * checksum, unlike sendDpIdCommand. It is sent only in answer to the device's AA 01 request,
     * right after prepareKeys.
     */
    private void sendSerialPacket() {
        Log.d(logTag, "sendRegUkrIdSerial()");

        byte[] packet = new byte[14];

        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0x01;
        packet[2] = HashDatabaseHelper.cipherKeyBytes[0];
        packet[3] = HashDatabaseHelper.cipherKeyBytes[1];
        packet[4] = HashDatabaseHelper.cipherKeyBytes[2];
        packet[5] = HashDatabaseHelper.cipherKeyBytes[3];
        packet[6] = HashDatabaseHelper.cipherKeyBytes[4];
        packet[7] = HashDatabaseHelper.cipherKeyBytes[5];
        packet[8] = HashDatabaseHelper.cipherKeyBytes[6];
        packet[9] = HashDatabaseHelper.cipherKeyBytes[7];

        packet[10] = HashDatabaseHelper.cipherIvBytes[0];
        packet[11] = HashDatabaseHelper.cipherIvBytes[1];
        packet[12] = HashDatabaseHelper.cipherIvBytes[2];
        packet[13] = HashDatabaseHelper.cipherIvBytes[3];

        sendPacket(packet);
    }

    /**
     * The same callback object serves every mode; each method branches on registerModel.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            Log.d(logTag, "onCharacteristicChanged()");

            byte[] packet_result = characteristic.getValue();

            String a_msg = "Length = " + packet_result.length + "===>";
            for (int i = 0; i < packet_result.length; i++)
                a_msg += String.format(" %02X", packet_result[i]);
            Log.d(logTag, a_msg);
            if (packet_result.length < 3) return;   // every frame has at least 3 bytes (AA 02 rc)

            // 호출, 도깨비, 키보드 펌웨어 업데이트
            if( registerModel.equals(RegScanAlertDialog.callTitle) ||
                    registerModel.equals(RegScanAlertDialog.keyTitle) || registerModel.equals(RegScanAlertDialog.firmwareUpdateTitle) ) {
                // Legacy frames: AA 01 is the device's read request, with the UI type in byte 2
                // and the CI type in byte 3. AA 02 00 and AA 02 01 report success and failure. The
                // frame sets mBTState, and the switch below acts on it.
                if( packet_result[0] == (byte)0xAA && packet_result[1] == (byte)0x01 ) {
                    Register_Activity.mBTState = REQUEST_STATE_READ;

                    String _strUiType = "0";
                    String _strCiType = "0";

                    // Byte 2 maps 0x01 to 0x09 onto "1" to "9"; any other value leaves "0".
                    if( packet_result.length > 2 ) {
                        if( packet_result[2] == (byte)0x01 )       _strUiType = "1";
                        else if( packet_result[2] == (byte)0x02)   _strUiType = "2";
                        else if( packet_result[2] == (byte)0x03)   _strUiType = "3";
                        else if( packet_result[2] == (byte)0x04)   _strUiType = "4";
                        else if( packet_result[2] == (byte)0x05)   _strUiType = "5";
                        else if( packet_result[2] == (byte)0x06)   _strUiType = "6";
                        else if( packet_result[2] == (byte)0x07)   _strUiType = "7";
                        else if( packet_result[2] == (byte)0x08)   _strUiType = "8";
                        else if( packet_result[2] == (byte)0x09)   _strUiType = "9";
                    }

                    // Byte 3 maps 0x01 to 0x15 onto "1" to "21" and 0x63 onto "99"; any other
                    // value, or a frame of only three bytes, leaves "0". For example, AA 01 09 63
                    // gives UI "9" and CI "99", which sets dangiflag below.
                    if( packet_result.length > 3 ) {
                        if (packet_result[3] == (byte) 0x01)
                            _strCiType = "1";
                        else if (packet_result[3] == (byte) 0x02) _strCiType = "2";
                        else if (packet_result[3] == (byte) 0x03) _strCiType = "3";
                        else if (packet_result[3] == (byte) 0x04) _strCiType = "4";
                        else if (packet_result[3] == (byte) 0x05) _strCiType = "5";
                        else if (packet_result[3] == (byte) 0x06) _strCiType = "6";
                        else if (packet_result[3] == (byte) 0x07) _strCiType = "7";
                        else if (packet_result[3] == (byte) 0x08) _strCiType = "8";
                        else if (packet_result[3] == (byte) 0x09) _strCiType = "9";
                        else if (packet_result[3] == (byte) 0x0A) _strCiType = "10";
                        else if (packet_result[3] == (byte) 0x0B) _strCiType = "11";
                        else if (packet_result[3] == (byte) 0x0C) _strCiType = "12";
                        else if (packet_result[3] == (byte) 0x0D) _strCiType = "13";
                        else if (packet_result[3] == (byte) 0x0E) _strCiType = "14";
                        else if (packet_result[3] == (byte) 0x0F) _strCiType = "15";
                        else if (packet_result[3] == (byte) 0x10) _strCiType = "16";
                        else if (packet_result[3] == (byte) 0x11) _strCiType = "17";
                        else if (packet_result[3] == (byte) 0x12) _strCiType = "18";
                        else if (packet_result[3] == (byte) 0x13) _strCiType = "19";
                        else if (packet_result[3] == (byte) 0x14) _strCiType = "20";
                        else if (packet_result[3] == (byte) 0x15) _strCiType = "21";
                        else if( packet_result[3] == (byte) 0x63) _strCiType = "99";
                    }

                    Log.d(logTag, "UITYpe : "+ _strUiType);
                    Log.d(logTag, "_strCiType : "+ _strCiType);

                    if(_strUiType.equals("9") && _strCiType.equals("99") ) { // DANGI Type
                        Register_Activity.dangiflag= true;
                    }

                    // Stored even when a type stayed "0", so a read request always replaces the
                    // previous types.
                    saveCiUiType(_strUiType, _strCiType);  // DB 에 저장
                }
                else if( packet_result[0] == (byte)0xAA && packet_result[1] == (byte)0x02 &&
                                                                        packet_result[2] == (byte)0x00) {      // 등록 성공
                    Register_Activity.mBTState = REQUEST_STATE_READ_SUCCESS;
                }
                else if( packet_result[0] == (byte)0xAA && packet_result[1] == (byte)0x02 &&
                        packet_result[2] == (byte)0x01) {   // 등록 실패
                    Register_Activity.mBTState = REQUEST_STATE_READ_FAIL;
                }

                switch (Register_Activity.mBTState) { // 호출 도깨비, 키보드 펌웨어 업데이트 경우
                    case REQUEST_STATE_READ:
                        Log.d(logTag, "공동현관 등록 서버에서 읽기 요청을 받음.");

                        // Keys are made, if the phone is unregistered, before the serial packet
                        // that carries them. Clearing servicesReady keeps the 10-second
                        // certification timeout from marking the registration failed.
                        prepareKeys();
                        sendSerialPacket();                            // 등록 정보 전송

                        servicesReady = false;
                        break;
                    case REQUEST_STATE_READ_SUCCESS: // 등록 성공
                        // On success the result is spread across static fields of other activities
                        // and the database. The stored certification and serial are the values
                        // prepareKeys produced or already held.
                        uiHandler.sendEmptyMessage(STATE_UKR_REGISTER_SUCCESS); // 등록 마무리...

                        disconnectAndClose();

                        Main_Activity.serverChanged = true;
                        Log.d(logTag, "ismbServerTemp true 변경");
                        Register_Activity.mRegisterEnd = true;
                        Intro_Activity.resetWebVariables();

                        saveOnePassRegisterFlag("1");
                        saveCertification(1, HashDatabaseHelper.certificationId, HashDatabaseHelper.serialNum);
                        Log.d(logTag, "공동현관 등록 성공");
                        break;
                    case REQUEST_STATE_READ_FAIL:
                        // The register flag is cleared before saveCertification(0, ...), so the
                        // placeholder branch stores FFFFFFFFFFFFFFFF and 00000000. The
                        // STATE_UKR_REGISTER_FAIL handler repeats the same saves on the main
                        // thread.
                        uiHandler.sendEmptyMessage(STATE_UKR_REGISTER_FAIL);
                        disconnectAndClose();
                        // 등록 실패
                        saveOnePassRegisterFlag("0");
                        saveCertification(0, null, null);
                        Log.d(logTag, "공동현관 등록 실패 1");
                        saveCiUiType("0", "0");

                        break;
                }

                // Resetting after each legacy frame means a later frame that matches none of the
                // three patterns reaches no case and does nothing.
                Register_Activity.mBTState = REQUEST_STATE_WRITE;
                Register_Activity.mSelectPos = 0;
            }

            // Household frames need at least five bytes: AA 01 01 00 01 is ACK and AA 01 01 01 02
            // is NACK.
            if(  registerModel.equals(RegScanAlertDialog.householdTitle) && packet_result.length >= 5) { // 세대 현관
                if( packet_result[0] == (byte)0xAA && packet_result[1] == (byte)0x01 &&
                        packet_result[2] == (byte)0x01 && packet_result[3] == (byte)0x00 &&
                        packet_result[4] == (byte)0x01 )      // ID 확인 요청 Ack 응답.
                    Register_Activity.mBTState = REQUEST_STATE_ID_ACK;
                else if( packet_result[0] == (byte)0xAA && packet_result[1] == (byte)0x01 &&
                        packet_result[2] == (byte)0x01 && packet_result[3] == (byte)0x01 &&
                        packet_result[4] == (byte)0x02 )  // ID 확인 요청 NAck 응답.  // 등록 오류 및 실패
                    Register_Activity.mBTState = REQUEST_STATE_ID_NACK;
                else {
                    Register_Activity.mBTState = REQUEST_STATE_ID_TIMEOUT;
                }

                switch (Register_Activity.mBTState) {
                    case REQUEST_STATE_ID_ACK:                        // 개별 등록 Ack
                        Log.d(logTag, "개별 등록 ID 응답 AcK");
                        // ACK stores the flags, the certification from prepareKeys and the device
                        // MAC. It then clears servicesReady so the reply timeout is a no-op, and
                        // tears down the link.
                        Register_Activity.mRegisterEnd = true;      // 등록 시도 완료
                        saveOnePassRegisterFlag("1");
                        saveOnePassRegister("1");       // 공동현관 표시용
                        saveCertification(1, HashDatabaseHelper.certificationId, HashDatabaseHelper.serialNum);    // 인증번호 , 인증 시리얼 저장
                        saveDpMac(macAddress);    // 송신 모듈 맥 저장

                        servicesReady = false;

                        Log.d(logTag, "도어폰 등록 성공");
                        uiHandler.sendEmptyMessage(STATE_DP_REGISTER_SUCCESS);
                        disconnectAndClose();
                        registrationComplete = true;
                        break;
                    case REQUEST_STATE_ID_NACK:                       // 개별 등록 NAck
                        Log.d(logTag, "도어폰으로 NACK를 받음");
                        // NACK sets the register flag to "0" before saveCertification, so the
                        // placeholder branch runs and its "0" arguments are ignored.
                        saveOnePassRegister("0");
                        saveCertification(0, "0", "0");
                        servicesReady = false;
                        uiHandler.sendEmptyMessage(STATE_DP_REGISTER_FAIL);
                        disconnectAndClose();
                        break;
                }

                Register_Activity.mBTState = REQUEST_STATE_WRITE;
            }

        }
        // Discovery starts on connect through the gatt field, which connectDevice set to this same
        // connection. A disconnect with status 133 posts STATE_DP_CONNECTING_FAIL, which acts only
        // while a household connection is pending. Other state changes are only logged.
        @Override
        public void onConnectionStateChange(BluetoothGatt a_gatt, int status, int newState) {
            Log.d(logTag, "onConnectionStateChange()");
            Log.d(logTag, "onConnectionStateChange() gatt = " + a_gatt);
            Log.d(logTag, "onConnectionStateChange() status = " + status);
            Log.d(logTag, "onConnectionStateChange() newState = " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // successfully connected to the GATT Server
                gatt.discoverServices();

            }
            if(newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                Log.d(logTag, "onConnectionStateChange(): BluetoothProfile.STATE_DISCONNECTED");
                if (status == 133)
                    uiHandler.sendEmptyMessageDelayed(STATE_DP_CONNECTING_FAIL, 10);
            }
            if(newState == BluetoothProfile.STATE_CONNECTING)
                Log.d(logTag, "onConnectionStateChange(): BluetoothProfile.STATE_CONNECTING");
            if(newState == BluetoothProfile.STATE_DISCONNECTING)
                Log.d(logTag, "onConnectionStateChange(): BluetoothProfile.STATE_DISCONNECTING");
        }

        // A failed discovery, or one that finds no usable characteristics, is only logged. In
        // household mode the pending 20-second STATE_DP_CONNECTING_FAIL still ends the attempt,
        // because dpConnecting stays true. On success, legacy modes arm a 10-second certification
        // timeout, and household mode sends its ID command a second later through
        // STATE_DP_CONNECTED.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Log.d(logTag, "onServicesDiscovered()");

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(logTag, "onServicesDiscovered() error  = " + status);
                return;
            }

            if (isFindCharacteristic(gatt)) {
                servicesReady = true;
                if( registerModel.equals(RegScanAlertDialog.callTitle) ||
                        registerModel.equals(RegScanAlertDialog.keyTitle) || registerModel.equals(RegScanAlertDialog.firmwareUpdateTitle) ) {
                    uiHandler.sendEmptyMessage(STATE_UKR_CONNECTED); // 현관 uhf 공동, kfb300
                    uiHandler.sendEmptyMessageDelayed(STATE_UKR_CERTIFICATION_REQUEST, 10000); // 현관 uhf 공동, kfb300
                }
                else if( registerModel.equals(RegScanAlertDialog.householdTitle) ) {
                    uiHandler.sendEmptyMessage(STATE_DP_CONNECTED); // 도어폰 ukr 세대
                }
            }
        }
    };

    /**
     * Main-looper handler that owns every dialog update and close. Scan and GATT code post state
     * codes here instead of touching views.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Logs the state name for known codes; an unknown code returns without logging.
        private void logState(int state) {
            String logMsg = "";
            switch (state)
            {
                case STATE_UKR_CONNECTING:
                    logMsg = "등록 UI 상태 = STATE_UKR_CONNECTING";
                    break;
                case STATE_UKR_CONNECTED:
                    logMsg = "등록 UI 상태 = STATE_UKR_CONNECTED";
                    break;
                case STATE_UKR_REGISTER_WAIT:
                    logMsg = "등록 UI 상태 = STATE_UKR_REGISTER_WAIT";
                    break;
                case STATE_UKR_REGISTER_SUCCESS:
                    logMsg = "등록 UI 상태 = STATE_UKR_REGISTER_SUCCESS";
                    break;
                case STATE_UKR_REGISTER_FAIL:
                    logMsg = "등록 UI 상태 = STATE_UKR_REGISTER_FAIL";
                    break;
                case STATE_UKR_DISCONNECTED:
                    logMsg = "등록 UI 상태 = STATE_UKR_DISCONNECTED";
                    break;
                case STATE_UKR_CLOSE:
                    logMsg = "등록 UI 상태 = STATE_UKR_CLOSE";
                    break;
                case STATE_UKR_CERTIFICATION_REQUEST:
                    logMsg = "등록 UI 상태 = STATE_UKR_CERTIFICATION_REQUEST";
                    break;
                case STATE_DP_CONNECTING:
                    logMsg = "등록 UI 상태 = STATE_DP_CONNECTING";
                    break;
                case STATE_DP_CONNECTED:
                    logMsg = "등록 UI 상태 = STATE_DP_CONNECTED";
                    break;
                case STATE_DP_REGISTER_WAIT:
                    logMsg = "등록 UI 상태 = STATE_DP_REGISTER_WAIT";
                    break;
                case STATE_DP_REGISTER_COMMEND_REQUEST:
                    logMsg = "등록 UI 상태 = STATE_DP_REGISTER_COMMEND_REQUEST";
                    break;
                case STATE_DP_REGISTER_SUCCESS:
                    logMsg = "등록 UI 상태 = STATE_DP_REGISTER_SUCCESS";
                    break;
                case STATE_DP_REGISTER_FAIL:
                    logMsg = "등록 UI 상태 = STATE_DP_REGISTER_FAIL";
                    break;
                case STATE_DP_DISCONNECTED:
                    logMsg = "등록 UI 상태 = STATE_DP_DISCONNECTED";
                    break;
                case STATE_DP_CLOSE:
                    logMsg = "등록 UI 상태 = STATE_DP_CLOSE";
                    break;

                case STATE_DP_CERTIFICATION_REQUEST:
                    logMsg = "등록 UI 상태 = STATE_DP_CERTIFICATION_REQUEST";
                    break;
                case STATE_DP_CONNECTING_FAIL:
                    logMsg = "등록 UI 상태 = STATE_DP_CONNECTING_FAIL";
                    break;

                case STATE_CARTAG_REGISTER_SUCCESS:
                    logMsg = "등록 UI 상태 = STATE_CARTAG_REGISTER_SUCCESS";
                    break;

                case STATE_CARTAG_REGISTER_FAIL:
                    logMsg = "등록 UI 상태 = STATE_CARTAG_REGISTER_FAIL";
                    break;

                case STATE_CARTAG_CLOSE:
                    logMsg = "등록 UI 상태 = STATE_CARTAG_CLOSE";
                    break;

                default :
                    return;
            }
            Log.d(logTag, logMsg);

        }

        @Override
        public void handleMessage(Message msg) {

            logState(msg.what);

            switch (msg.what) {
                case STATE_UKR_CONNECTING:
                    mProgressDialog.setMessage("등록기 연결 요청 중");
                    mProgressDialog.show();
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    break;
                case STATE_UKR_CONNECTED:
                    mProgressDialog.setMessage("등록기 연결 ");
                    // REGISTER_WAIT only changes the message. The legacy exchange then waits for
                    // the device's AA 01 frame.
                    uiHandler.sendEmptyMessageDelayed(STATE_UKR_REGISTER_WAIT, 1000);
                    break;
                case STATE_UKR_REGISTER_WAIT:
                    mProgressDialog.setMessage("인증번호 요청 대기 ");
                    break;
                case STATE_UKR_REGISTER_SUCCESS:
                    mProgressDialog.setMessage("인증번호 등록 성공 ");
                    break;
                case STATE_UKR_REGISTER_FAIL:
                    mProgressDialog.setMessage("인증번호 등록 실패 ");
                    // Saves the failure again on the main thread; by now the flag is "0", so
                    // saveCertification stores the placeholders.
                    saveOnePassRegisterFlag("0");

                    saveCertification(0, "0", "0");
                    Log.d(logTag, "공동현관 등록 실패 3");
                    break;
                case STATE_UKR_DISCONNECTED:
                    mProgressDialog.setMessage("등록기 연결 종료");
                    uiHandler.sendEmptyMessageDelayed(STATE_UKR_CLOSE, 1000);
                    break;
                // The isFinishing guard stops a second close message, for example one from a
                // dialog cancel and one from disconnectAndClose, from dismissing and finishing
                // twice.
                case STATE_UKR_CLOSE:
                    if (!isFinishing()) {
                        mProgressDialog.dismiss();
                        finish();
                    }
                    break;
                case STATE_UKR_CERTIFICATION_REQUEST:
                    // Arrives 10 s after discovery whether or not the device answered. A
                    // servicesReady still set means no AA 01 request came, so the registration is
                    // marked failed and the link is torn down.
                    if( servicesReady == true ) {   // 등록기의 인증 번호 요청이 없는 경우
                        mProgressDialog.setMessage("인증 번호 요청이 없습니다.");
                        saveOnePassRegisterFlag("0");
                        saveCertification(0, "0", "0");
                        disconnectAndClose();
                        Log.d(logTag, "공동현관 등록 실패 4");
                    }
                    break;

                case STATE_DP_CONNECTING:   // 도어폰 ukr 세대
                    // Arms a 20-second connection timeout; STATE_DP_CONNECTED clears dpConnecting,
                    // so that timeout then does nothing.
                    dpConnecting = true;
                    mProgressDialog.setMessage("세대현관 연결 요청 중");
                    uiHandler.sendEmptyMessageDelayed(STATE_DP_CONNECTING_FAIL, 20000);
                    mProgressDialog.show();
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    break;
                case STATE_DP_CONNECTED: //// 도어폰 UKR 세대
                    dpConnecting = false;
                    mProgressDialog.setMessage("세대현관 연결 ");
                    uiHandler.sendEmptyMessageDelayed(STATE_DP_REGISTER_WAIT, 1000);
                    break;

                case STATE_DP_REGISTER_WAIT:    ////// 현관 UKR 세대
                    // One second after connecting, keys are prepared if needed, the 16-byte ID
                    // command is sent, and a 10-second reply timeout is armed.
                    prepareKeys();
                    sendDpIdCommand();
                    mProgressDialog.setMessage("세대현관 인증번호 요청 대기 ");
                    uiHandler.sendEmptyMessageDelayed(STATE_DP_CERTIFICATION_REQUEST, 10000);
                    break;
                case STATE_DP_REGISTER_COMMEND_REQUEST:
                    mProgressDialog.setMessage("세대현관 인증번호 등록 중 ");
                    break;

                case STATE_DP_REGISTER_SUCCESS:
                    mProgressDialog.setMessage("세대현관 인증번호 등록 성공 ");
                    break;
                case STATE_DP_REGISTER_FAIL:
                    mProgressDialog.setMessage("세대현관 인증번호 등록 실패 ");
                    break;
                case STATE_DP_DISCONNECTED:
                    mProgressDialog.setMessage("세대현관 연결 종료");
                    uiHandler.sendEmptyMessageDelayed(STATE_DP_CLOSE, 1000);
                    break;
                case STATE_DP_CLOSE:
                    if (!isFinishing()) {
                        mProgressDialog.dismiss();
                        finish();
                    }
                    break;
                case STATE_DP_CERTIFICATION_REQUEST:    // 도어폰 UKR 세대
                    // ACK or NACK clears servicesReady first, so this only fails registrations
                    // that got neither. This path clears the flag through saveOnePassRegister
                    // rather than saveOnePassRegisterFlag, which writes the same field and key.
                    if( servicesReady == true ) {   // 등록기의 인증 번호 요청이 없는 경우
                        mProgressDialog.setMessage("인증 번호 요청이 없습니다.");
                        saveOnePassRegister("0");
                        saveCertification(0, "0", "0");
                        Log.d(logTag, "도어폰 등록 실패 5");
                        disconnectAndClose();
                    }
                    break;
                case STATE_DP_CONNECTING_FAIL:
                    // Reached from the 20-second timeout or a status-133 disconnect; once
                    // connected, dpConnecting is false and this does nothing. It closes through
                    // STATE_DP_CLOSE without calling disconnectAndClose, and onDestroy then closes
                    // GATT.
                    if( dpConnecting ) {
                        mProgressDialog.setMessage("세대현관 연결 실패");
                        uiHandler.sendEmptyMessageDelayed(STATE_DP_CLOSE, 2000);
                    }
                    break;

                // Car-tag states show the dialog only now, because no connecting state comes
                // first; either result closes 2 s later.
                case STATE_CARTAG_REGISTER_SUCCESS:
                    mProgressDialog.setMessage("Car Tag 등록 성공");
                    uiHandler.sendEmptyMessageDelayed(STATE_CARTAG_CLOSE, 2000);
                    mProgressDialog.show();
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    break;

                case STATE_CARTAG_REGISTER_FAIL:
                    mProgressDialog.setMessage("Car Tag 등록 실패");
                    uiHandler.sendEmptyMessageDelayed(STATE_CARTAG_CLOSE, 2000);
                    mProgressDialog.show();
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    break;

                case STATE_CARTAG_CLOSE:
                    if (!isFinishing()) {
                        mProgressDialog.dismiss();
                        finish();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Turns a hex string into an eight-digit decimal serial built from bytes 1 to 3 of its
     * BigInteger byte array. Input must be valid hex, or BigInteger throws NumberFormatException.
     * When the leading hex digit is 8 to F, toByteArray puts a zero sign byte first, so bytes 1 to
     * 3 are then the first three hex pairs.
     */
    private String formatSerial(String keyName)
    {
        byte[] bytes = new BigInteger(keyName, 16).toByteArray();

        Log.d(logTag, "mStrId : ****");
        Log.d(logTag, "a_by[1] : ****, (a_by[1] & 0xff) * 0x010000 : ****");
        Log.d(logTag, "a_by[2] : ****, (a_by[2] & 0xff) * 0x0100 : ****");
        Log.d(logTag, "a_by[3] : ****, (a_by[3] & 0xff): ****");
        // Big-endian 24-bit value. For example, "12345678" gives bytes 12 34 56 78, so
        // 0x34*0x10000 + 0x56*0x100 + 0x78 = 3430008. The maximum, 16777215, still has eight
        // digits, so %08d always yields exactly eight, here "03430008".
        int keySn = (bytes[1] & 0xff) * 0x010000 + (bytes[2] & 0xff) * 0x0100 + (bytes[3] & 0xff);
        Log.d(logTag, "mNKeySn : ****");

        return String.format("%08d", keySn);
    }

    /**
     * Keeps the static field and the database row in step; there is no failure path, so a car tag
     * is always recorded as registered.
     */
    private void saveCarTag(String a_strMac)
    {
        HashDatabaseHelper.carTagMac = a_strMac;
        HashDatabaseHelper.carTagRegisterSuccess = "1";
        Intro_Activity.mainDbHelper.updateHash("CAR_TAG_MAC", a_strMac);
        Intro_Activity.mainDbHelper.updateHash("ID_CARTAG_REGISTER_SUCCESS", HashDatabaseHelper.carTagRegisterSuccess);
    }

    /**
     * Any state other than 0 stores the given values. For state 0 the arguments are ignored: if
     * the register flag is not "1", the placeholders FFFFFFFFFFFFFFFF and 00000000 are stored; if
     * it is "1", empty strings are stored. The flag must be non-null because equals is called on
     * it.
     */
    private void saveCertification(int state, String certification, String serial)
    {
        if( state == 0 ) {
            if( !HashDatabaseHelper.onePassIdRegisterSuccess.equals("1"))
            {
                certification = "FFFFFFFFFFFFFFFF";
                HashDatabaseHelper.certificationId = "FFFFFFFFFFFFFFFF";
                serial = "00000000";
                HashDatabaseHelper.serialNum = "00000000";
            }
            else
            {
                certification = "";
                serial = "";
            }
        }

        HashDatabaseHelper.certificationId = certification;
        HashDatabaseHelper.serialNum = serial;
        Intro_Activity.mainDbHelper.updateHash("CERTIFICATION_ID", certification);                 // 인증 번호 저장
        Intro_Activity.mainDbHelper.updateHash("SERIAL_NUM", serial);                           // 시리얼 저장
    }

    /**
     * Static field and database key Dp_Mac are updated together so both read the same MAC.
     */
    private void saveDpMac(String macAddress)
    {
        HashDatabaseHelper.doorphoneMac = macAddress;
        Intro_Activity.mainDbHelper.updateHash("Dp_Mac", HashDatabaseHelper.doorphoneMac);
    }

    /**
     * Writes the same static field and database key as saveOnePassRegisterFlag.
     */
    private void saveOnePassRegister(String state)        // 등록 상태 저장
    {
        HashDatabaseHelper.onePassIdRegisterSuccess = state;
        Intro_Activity.mainDbHelper.updateHash("ID_ONEPASS_REGISTER_SUCCESS", HashDatabaseHelper.onePassIdRegisterSuccess);    // 등록후 공동현관 성공/실패 구분
    }

    /**
     * The static types and the CI_TYPE and UI_TYPE rows are updated together, so the in-memory and
     * stored values match.
     */
    private void saveCiUiType(String _strUiType, String _strCiType)      // 공동현관  CI,UI 타입 정보 저장
    {
        HashDatabaseHelper.ciType = _strCiType;     // 외부에서 bluetooth 로 가져온 동글 타입
        HashDatabaseHelper.uiType = _strUiType;     // 외부에서 bluetooth 로 가져온 태그 타입
        Intro_Activity.mainDbHelper.updateHash("CI_TYPE", HashDatabaseHelper.ciType);  // 공동 현관 동글 타입 저장 장소
        Intro_Activity.mainDbHelper.updateHash("UI_TYPE", HashDatabaseHelper.uiType);  // 공동 현관 태그 타입 저장 장소
    }

    private void saveOnePassRegisterFlag(String state)        // 등록 상태 저장
    {

        HashDatabaseHelper.onePassIdRegisterSuccess = state;
        Intro_Activity.mainDbHelper.updateHash("ID_ONEPASS_REGISTER_SUCCESS", HashDatabaseHelper.onePassIdRegisterSuccess);
    }

    /**
     * Generates new keys only while unregistered ("0" or empty); a registered phone reuses the
     * stored certificationId, serial and byte arrays. The steps must run in order, since each
     * reads the previous static field. The encrypted certificationId must be a hex string, because
     * hexToBytes and formatSerial both parse it.
     */
    private void prepareKeys(){
        if( HashDatabaseHelper.onePassIdRegisterSuccess.equals("0") || HashDatabaseHelper.onePassIdRegisterSuccess.equals("")
        ) {
            deviceId = buildTimeId(getApplicationContext());

            HashDatabaseHelper.certificationId = cipher.encrypt(deviceId);
            HashDatabaseHelper.phoneId = cipher.encrypt(HashDatabaseHelper.certificationId);

            HashDatabaseHelper.cipherKeyBytes = HttpUtil.hexToBytes(HashDatabaseHelper.certificationId);

            HashDatabaseHelper.serialNum = formatSerial(HashDatabaseHelper.certificationId);

            HashDatabaseHelper.cipherIvBytes = HttpUtil.hexToBytes(HashDatabaseHelper.serialNum);
        }
    }

    // 인증번호
    private String buildTimeId(Context context)
    {
        // Builds a digit string of the current epoch milliseconds followed by three random digits,
        // left-padded with zeros to 16 when shorter. With a 13-digit millisecond count, 13 + 3 =
        // 16 characters, so neither length branch changes it. The GMT time string is only logged.
        DateFormat df = DateFormat.getTimeInstance();
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        String gmtTime = df.format(new Date());

        long millis = System.currentTimeMillis();
        String strTime = "" + millis;

        // SecureRandom gives 0 to 999, and %03d keeps three digits, for example 7 becomes "007".
        SecureRandom random = new SecureRandom();
        String _strRandom = String.format("%03d", random.nextInt(1000));

        Log.d(logTag, "gmtTime = " + gmtTime);
        Log.d(logTag, "strTime = ****");
        Log.d(logTag, "_strRandom = ****");

        String _str = "";
        String androidId = strTime + _strRandom;

        int _nStrLen = androidId.length();
        // For example, a 15-character value gets one leading zero to reach 16.
        if( _nStrLen < 16 ) {
            for(int i=0; i<16-_nStrLen; i++)
                _str += "0";
            androidId = _str + androidId;
        }

        if( _nStrLen > 16 )
            androidId = androidId.substring(0,15);

        Log.d(logTag, "androidId = ****");

        return androidId;
    }
}
