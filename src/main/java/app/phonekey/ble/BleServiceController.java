/*
 * Starts, stops and watches one of two BLE background services, so that only one of them runs at a
 * time. First call configureAutoService or configureManualService, which store lowercased identity
 * and tuning values in fields. Then start or startManual runs the same gate of checks and reports
 * the first failure to the shared static callback as an error code. When every check passes, it
 * registers system receivers for location-provider and Bluetooth state, stops the other service,
 * and launches the chosen service with the stored values and the config object as intent extras.
 * The receivers turn broadcasts into callback events until stop removes the services and the
 * receivers.
 */
package app.phonekey.ble;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.BuildConfig;
import kr.co.pridadex.smart.service.BluetoothLeManualService;
import kr.co.pridadex.smart.service.PhonekeyBluetoothLeService;
import listener.ServiceCallback;
import util.InputValidator;
import util.Logger;

/** Control BLE-related background services */
public class BleServiceController {
    /**
     * The same tag goes to both the project Logger and android.util.Log, so start messages appear
     * in both outputs.
     */
    private static final String TAG = "PhoneKey";
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private LocationReceiver receiver;
    private LocationManager locationManager;
    /**
     * Time in milliseconds of the last location broadcast that LocationReceiver accepted. Starts
     * at 0, so the first real change is never throttled.
     */
    private long settingTime;
    /**
     * Last known GPS provider state. start and startManual seed it before launching a service, and
     * LocationReceiver updates it, so only real on/off transitions reach the callback.
     */
    private boolean gpsEnable;
    private Context context;
    /**
     * Static, so it is shared by every controller instance: setCallback on any instance replaces
     * the listener that all receivers and checks call.
     */
    private static ServiceCallback callback;

    private String userId;
    private String serialNumber;
    private String uuid;
    /**
     * start sends these defaults when configureAutoService was never called.
     * configureManualService does not touch them.
     */
    private int frontRssi = -84;
    private int hallRssi = -80;
    /**
     * Sent to the auto service as the "connectDelay" extra.
     */
    private long connectTime = 3000;
    private int houserRssi = -77; // 현관도어
    private boolean houseOpenAlram = true; // 현관도어 진동 유무
    /**
     * Both advertising times default to 0 until configureAutoService sets them.
     */
    private long advertLongTime = 0;
    private long advertShortTime = 0;
    private long elevatorCallTime = 13000;

    /**
     * Sent only by startManual, as the "frontToast" extra.
     */
    private String frontAlram = "";
    /**
     * Each receiver is created once per controller. The same instances are registered with
     * LocalBroadcastManager on start and unregistered in stop.
     */
    private BeaconScanReceiver beaconScanReceiver = new BeaconScanReceiver();
    private FinishReceiver finishReceiver = new FinishReceiver();

    /** Constructor */
    public BleServiceController(Context context) {
        // This context owns every system receiver registration. stop unregisters through this
        // field, not through its own parameter.
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on hardware without Bluetooth. In that case start and
        // startManual skip both Bluetooth checks instead of failing.
        bluetoothAdapter = bluetoothManager.getAdapter();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Checks whether services are running. */
    public boolean isServiceRunning(Context context) {
        // Walks the ActivityManager list of running services and returns true as soon as either
        // service class name matches, so it cannot tell which of the two is running.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo running_service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PhonekeyBluetoothLeService.class.getName().equals(running_service.service.getClassName())) {
                return true;
            } else if (BluetoothLeManualService.class.getName().equals(running_service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /** Configures the Phonekey service. */
    public void configureAutoService(String userId,String serialNumber,String uuid,
                            int frontRssi,int hallRssi,long connectTime,int houserRssi,boolean houseOpenAlram,
                            long advertLongTime,long advertShortTime,long elevatorCallTime) {
        // userId and serialNumber must be non-null, because toLowerCase is called directly on
        // them. A null uuid keeps the previously stored value: configuring "ABC" and then null
        // still leaves "abc".
        this.userId = userId.toLowerCase();
        this.serialNumber = serialNumber.toLowerCase();
        if(uuid != null){
            this.uuid = uuid.toLowerCase();
        }
        this.frontRssi = frontRssi;
        this.hallRssi = hallRssi;
        this.connectTime = connectTime;
        this.houserRssi = houserRssi; // 현관도어
        this.houseOpenAlram = houseOpenAlram; // 현관도어 진동 유무
        this.advertLongTime = advertLongTime;
        this.advertShortTime = advertShortTime;
        this.elevatorCallTime = elevatorCallTime;
    }

    /** Configures a manual service. */
    public void configureManualService(String userId,String serialNumber,String uuid, String frontToastMsg, boolean vibrator) {
        // Same lowercasing and null-uuid rule as configureAutoService. The RSSI and timing fields
        // keep whatever values they already had.
        this.userId = userId.toLowerCase();
        this.serialNumber = serialNumber.toLowerCase();
        if(uuid != null){
            this.uuid = uuid.toLowerCase();
        }
        this.frontAlram = frontToastMsg;
        // The vibrator flag shares the houseOpenAlram field with the auto configuration, so the
        // last configure call decides the value sent by either start method.
        this.houseOpenAlram = vibrator;
    }

    /**
     * Sets Callback.
     * @param serviceCallback Service callback
     */
    public void setCallback(ServiceCallback serviceCallback) {
        // Assigns the static field, affecting every controller instance.
        callback = serviceCallback;
    }


    /**
     * Starts the service to communicate with PhoneKey.
     */
    public void start(NotificationConfig config) {
        // The checks below run in a fixed order, and the first failure returns before any receiver
        // is registered or any service is touched.
        int sdkVersion = Build.VERSION.SDK_INT;
        Logger.info(TAG, "start : " + BuildConfig.VERSION_CODE);
        Log.i(TAG, "start : " + BuildConfig.VERSION_CODE);
        // 1. check bluetooth
        if(bluetoothAdapter != null) {
            if(!bluetoothAdapter.isEnabled()){
                Logger.debug(TAG, "bluetooth disable");
                // Error code 3 means an adapter exists but is switched off.
                callback.onError(3);
                return;
            }
        }
        // 2. check multiple advertisement support.
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
                Logger.warn(TAG, "not support device");
                callback.onError(2);
                return;
            }
        }
        // 3. check permission
        if(sdkVersion < Build.VERSION_CODES.Q){
            if(androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                Logger.warn(TAG, "not allowed permission");
                callback.onError(5);
                return;
            }
        }else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.warn(TAG, "not allowed permission");
                callback.onError(5);
                return;
            }
        }
        // On Android 13 and later the notification permission is checked as well, and a denial
        // also reports code 5.
        if(sdkVersion >= Build.VERSION_CODES.TIRAMISU ){
            if(androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                Logger.warn(TAG, "not allowed permission");
                callback.onError(5);
                return;
            }
        }
        // 4. check location
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Logger.warn(TAG, "location disable");
            callback.onError(4);
            return;
        }
        // 5. check userId, serialNumber, uuid
        if(!InputValidator.isValidAuth(userId)) {
            Logger.warn(TAG, "invalid auth info");
            if(callback != null) callback.onError(6);
            return;
        }
        if(!InputValidator.isValidSerial(serialNumber)) {
            Logger.warn(TAG, "invalid serial info");
            if(callback != null) callback.onError(7);
            return;
        }
        if(uuid != null) {
            if (!InputValidator.isValidUuid(uuid)) {
                Logger.warn(TAG, "invalid uuid info");
                if (callback != null) callback.onError(8);
                return;
            }
        }

        // 6. register Location BroadcastReceiver.
        if(receiver == null) {
            Logger.info(TAG, "regist location");
            receiver = new LocationReceiver();
            // From API 33 the overload that takes an export flag is used for the registration.
            if(sdkVersion >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
            else
            context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
        // 7. register BluetoothBroadcastReceiver.
        if(bluetoothStateReceiver == null) {
            Logger.info(TAG, "regist bt");
            bluetoothStateReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            if(sdkVersion >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(bluetoothStateReceiver, filter,Context.RECEIVER_EXPORTED);
            else
            context.registerReceiver(bluetoothStateReceiver, filter);
        }
        // The GPS check above has already passed, so this seeds gpsEnable with true.
        // LocationReceiver then stays silent until the provider actually turns off.
        gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Collects the stored fields and the NotificationConfig values into extras for the auto
        // service.
        Intent autoServiceIntent = new Intent(context, PhonekeyBluetoothLeService.class);
        autoServiceIntent.putExtra("serialNumber", serialNumber);
        autoServiceIntent.putExtra("userId", userId);
        autoServiceIntent.putExtra("houseUuid", uuid);
        autoServiceIntent.putExtra("frontDoorRssi",frontRssi);
        autoServiceIntent.putExtra("elevatorHallRssi",hallRssi);
        autoServiceIntent.putExtra("connectDelay",connectTime);
        autoServiceIntent.putExtra("houseDoorRssi",houserRssi);
        autoServiceIntent.putExtra("houseDoorVibrator",houseOpenAlram);
        autoServiceIntent.putExtra("notificationId", config.getNotificationId());
        autoServiceIntent.putExtra("foreground", config.isForeground());
        autoServiceIntent.putExtra("title", config.getTitle());
        autoServiceIntent.putExtra("text", config.getText());
        autoServiceIntent.putExtra("large", config.getLarge());
        autoServiceIntent.putExtra("small", config.getSmall());
        autoServiceIntent.putExtra("finish", config.getFinish());
        autoServiceIntent.putExtra("activity",config.getActivity());
        autoServiceIntent.putExtra("advertisingDelay",advertLongTime);
        autoServiceIntent.putExtra("advertisingLongDelay",advertShortTime);
        autoServiceIntent.putExtra("elevatorTime",elevatorCallTime);

        // This intent only identifies the manual service so it can be stopped. That leaves at most
        // one of the two services running.
        Intent manualServiceIntent = new Intent(context, BluetoothLeManualService.class);
        // 8. Stop all service
        context.stopService(manualServiceIntent);
        // 9. start service
        if(sdkVersion >= Build.VERSION_CODES.O){
            context.startForegroundService(autoServiceIntent);
        }else{
            context.startService(autoServiceIntent);
        }

        // onStarted fires once the start request has been issued. The service starts
        // asynchronously, so it may not be running yet.
        if(callback != null) callback.onStarted();
        //10. regist BeaconScanBroadcastReceiver
        LocalBroadcastManager.getInstance(context).registerReceiver(beaconScanReceiver, new IntentFilter("beacon_scan"));
        //11 regist finish
        LocalBroadcastManager.getInstance(context).registerReceiver(finishReceiver, new IntentFilter("kr.co.chience.phonekey.sdk.finish"));
    }

    /**
     * Starts the manual service to communicate with PhoneKey.
     */
    public void startManual(ManualServiceConfig config) {
        // Runs the same checks and error codes as start. It differs only in the extras it sends
        // and in stopping the auto service instead of the manual one.
        int sdkVersion = Build.VERSION.SDK_INT;
        Logger.info(TAG, "startForManual : " + BuildConfig.VERSION_CODE);
        Log.i(TAG, "startForManual : " + BuildConfig.VERSION_CODE);
        // 1. check bluetooth
        if(bluetoothAdapter != null) {
            if(!bluetoothAdapter.isEnabled()){
                Logger.debug(TAG, "bluetooth disable");
                callback.onError(3);
                return;
            }
        }
        // 2. check multiple advertisement support.
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
                Logger.warn(TAG, "not support device");
                callback.onError(2);
                return;
            }
        }
        // 3. check permission
        if(sdkVersion < Build.VERSION_CODES.Q){
            if(androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                Logger.warn(TAG, "not allowed permission");
                callback.onError(5);
                return;
            }
        }else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.warn(TAG, "not allowed permission");
                callback.onError(5);
                return;
            }
        }
        if(sdkVersion >= Build.VERSION_CODES.TIRAMISU ){
            if(androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                Logger.warn(TAG, "not allowed permission");
                callback.onError(5);
                return;
            }
        }
        // 4. check location
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Logger.warn(TAG, "location disable");
            callback.onError(4);
            return;
        }
        // 5. check userId, serialNumber, uuid
        if(!InputValidator.isValidAuth(userId)) {
            Logger.warn(TAG, "invalid auth info");
            if(callback != null) callback.onError(6);
            return;
        }
        if(!InputValidator.isValidSerial(serialNumber)) {
            Logger.warn(TAG, "invalid serial info");
            if(callback != null) callback.onError(7);
            return;
        }
        if(uuid != null) {
            if (!InputValidator.isValidUuid(uuid)) {
                Logger.warn(TAG, "invalid uuid info");
                if (callback != null) callback.onError(8);
                return;
            }
        }

        // 6. register Location BroadcastReceiver.
        if(receiver == null) {
            Logger.info(TAG, "regist location");
            receiver = new LocationReceiver();
            if(sdkVersion >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
            else
                context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
        // 7. register BluetoothBroadcastReceiver.
        if(bluetoothStateReceiver == null) {
            Logger.info(TAG, "regist bt");
            bluetoothStateReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            if(sdkVersion >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(bluetoothStateReceiver, filter,Context.RECEIVER_EXPORTED);
            else
                context.registerReceiver(bluetoothStateReceiver, filter);
        }
        gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Carries the manual configuration, including the notification layout and view resource
        // ids, to the manual service.
        Intent manualServiceIntent = new Intent(context, BluetoothLeManualService.class);
        manualServiceIntent.putExtra("serialNumber", serialNumber);
        manualServiceIntent.putExtra("userId", userId);
        manualServiceIntent.putExtra("houseUuid", uuid);
        manualServiceIntent.putExtra("frontToast",frontAlram);
        manualServiceIntent.putExtra("houseDoorVibrator",houseOpenAlram);
        manualServiceIntent.putExtra("notificationId", config.getNotificationId());
        manualServiceIntent.putExtra("small", config.getSmall());
        manualServiceIntent.putExtra("activity",config.getActivity());
        manualServiceIntent.putExtra("housedoorActivity",config.getHousedoorActivity());
        manualServiceIntent.putExtra("notificationLayout", config.getNotificationLayout());
        manualServiceIntent.putExtra("notificationFront", config.getNotificationFront());
        manualServiceIntent.putExtra("notificationHouse", config.getNotificationHouse());
        manualServiceIntent.putExtra("notificationParking", config.getNotificationParking());
        manualServiceIntent.putExtra("notificationParkingText", config.getNotificationParkingText());
        manualServiceIntent.putExtra("notificationFinish", config.getNotificationFinish());

        // Identifies the auto service so it can be stopped before the manual one launches.
        Intent autoServiceIntent = new Intent(context, PhonekeyBluetoothLeService.class);
        // 8. Stop all service
        context.stopService(autoServiceIntent);
        // 9. start service
        if(sdkVersion >= Build.VERSION_CODES.O){
            context.startForegroundService(manualServiceIntent);
        }else{
            context.startService(manualServiceIntent);
        }

        if(callback != null) callback.onStarted();
        //10. regist BeaconScanBroadcastReceiver
        LocalBroadcastManager.getInstance(context).registerReceiver(beaconScanReceiver, new IntentFilter("beacon_scan"));
        //11 regist finish
        LocalBroadcastManager.getInstance(context).registerReceiver(finishReceiver, new IntentFilter("kr.co.chience.phonekey.sdk.finish"));
    }

    /** Stops the PhoneKey services and unregisters the receivers. */
    public void stop(Context context) {
        // Both services are stopped whichever one was running. Stopping a service that is not
        // running has no effect.
        Logger.info(TAG, "stop");
        // 1. stop service
        Intent autoServiceIntent = new Intent(context, PhonekeyBluetoothLeService.class);
        Intent manualServiceIntent = new Intent(context, BluetoothLeManualService.class);
        context.stopService(autoServiceIntent);
        context.stopService(manualServiceIntent);
        // 2. unregister Location BroadcastReceiver.
        if(receiver != null) {
            Logger.info(TAG, "unregist location");
            // unregisterReceiver needs a matching earlier registration. The null check plus
            // resetting the field to null make a second stop skip these calls.
            this.context.unregisterReceiver(receiver);
            receiver = null;
        }
        // 3. unregister BluetoothBroadcastReceiver.
        if(bluetoothStateReceiver != null) {
            Logger.info(TAG, "unregist bt");
            this.context.unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
        }
        // 4. unregister BeaconScanBroadcastReceiver
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(beaconScanReceiver);
        // 5 unregister finish
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(finishReceiver);
    }

    /**
     * Forwards each "beacon_scan" local broadcast to the callback. Missing int extras arrive as 0
     * and a missing uuid arrives as null.
     */
    private class BeaconScanReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("uuid");
            int rssi = intent.getIntExtra("rssi",0);
            int major = intent.getIntExtra("major",0);
            int minor = intent.getIntExtra("minor",0);
            callback.onBeaconScanned(uuid,rssi,major,minor);
        }
    }

    /**
     * Turns the finish local broadcast into callback.onFinish.
     */
    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "FinishBroadcastReceiver");
            callback.onFinish();
        }
    }

    /**
     * Throttles GPS-provider broadcasts and reports location on/off to the callback as state type
     * 1.
     */
    private class LocationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Worked example: with gpsEnable true and settingTime 0, GPS turning off at now=10000
            // passes both tests, sets settingTime to 10000 and reports (1, 1). A broadcast at
            // 10500 with GPS back on is dropped because 10500 < 11000, and gpsEnable stays false.
            long now = System.currentTimeMillis();

            boolean enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // ignore broadcasts within 1 second of the last one or without a state change
            if(now < settingTime + 1000 || enable == gpsEnable)
                return;
            settingTime = now;

            String action = intent.getAction();
            // Only provider-change actions are handled. The state is read again here before being
            // stored and reported.
            if(action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)){
                boolean isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Logger.info(TAG, "location changed : " + isEnable);

                gpsEnable = isEnable;
                if(callback == null) {
                    Logger.warn(TAG, "callback is null");
                    return;
                }

                // For type 1 the second argument is 0 when GPS is on and 1 when it is off.
                if(isEnable){
                    callback.onStateChanged(1, 0);
                }else{
                    callback.onStateChanged(1, 1);
                }
            }
        }
    }

    /**
     * Null whenever the Bluetooth receiver is not registered. start, startManual and stop use it
     * as the registration flag.
     */
    private BluetoothStateReceiver bluetoothStateReceiver;
    private class BluetoothStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without the state extra yields ERROR, which matches no case below and is
            // ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            if(callback == null) {
                Logger.warn(TAG, "callback is null");
                return;
            }

            // Only the final ON and OFF states reach the callback, as type 0 with 0 for on and 1
            // for off. The transitional states are only logged.
            switch(state){
                case BluetoothAdapter.STATE_OFF:
                    Logger.debug(TAG, "BT OFF");
                    callback.onStateChanged(0, 1);
                    break;
                case BluetoothAdapter.STATE_ON:
                    Logger.debug(TAG, "BT ON");
                    callback.onStateChanged(0, 0);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Logger.debug(TAG, "BT TURNING ON");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.debug(TAG, "BT TURNING OFF");
                    break;
            }
        }
    }
}
