/*
 * Finds a door by Bluetooth LE scan, connects to it over GATT and sends it the stored auth key and
 * serial number, reporting the outcome through a RegisterCallback. start checks the device and
 * inputs, registers Bluetooth and location broadcast receivers and starts an unfiltered scan.
 * handleScanResult picks a matching iBeacon, stops the scan and calls connectGatt. gattCallback
 * then chains connection, service discovery, enabling notifications, the auth write posted through
 * handler, and the notified reply, after which the link is disconnected and closed. The gatt,
 * device and connected fields are shared by these callbacks and stop. setAuthInfo and setCallback
 * belong before start, whose checks read the auth fields.
 */
package app.phonekey.ble;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import app.ble.BleConstants;

import callback.RegisterCallback;

import util.HexUtil;
import util.InputValidator;
import util.Logger;
import util.StringCoder;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class BleDoorConnector {

    private static final String TAG = "HouseDoorRegister";

    /**
     * May be null; every report in this class checks it first, so without a callback results are
     * dropped silently.
     */
    private RegisterCallback callback;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    /**
     * The door accepted by the last connect attempt; the success path reads its address again to
     * build the reported UUID.
     */
    private BluetoothDevice device;
    /**
     * Open GATT client from connectGatt; it is closed and set to null on disconnect, or directly
     * in stop when not connected.
     */
    private BluetoothGatt gatt;

    /**
     * Both values are lower-cased by setAuthInfo; the auth write sends the encoded key followed by
     * the serial.
     */
    private String authKey;
    private String serialNumber;
    private Context context;

    /**
     * Last known GPS provider state, set in start; LocationReceiver ignores broadcasts that leave
     * it unchanged.
     */
    private boolean gpsEnabled;

    private boolean scanning;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED; decides whether a link is ended with
     * disconnect, letting the callback close it, or closed directly.
     */
    private boolean connected;

    private LocationManager locationManager;

    private BluetoothStateReceiver bluetoothStateReceiver;
    private LocationReceiver locationReceiver;

    /**
     * Time of the last connectGatt call; limits attempts to one per 3000 ms and serves as the
     * start point for the connection-time log.
     */
    private long lastConnectAttemptTime;
    /**
     * Time of the last location broadcast that was acted on, used for a 1000 ms debounce.
     */
    private long lastLocationEventTime;


    public BleDoorConnector(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // startScan fetches the scanner again before each scan, so this value is replaced there.
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Accepts a result only when an iBeacon UUID starts with the fixed prefix, RSSI is at least
     * -80 and the UUID ends with the advertiser's address. Example: address AA:BB:CC:DD:EE:FF
     * gives "aabbccddeeff", so "e8be0000-d04e-460d-b97a-aabbccddeeff" matches. When a record holds
     * several iBeacon entries, the last one wins.
     */
    private void handleScanResult(BluetoothDevice bluetoothDevice, byte[] scanResult, int rssi) {
        boolean hasServiceuuidInfo = false;
        String serviceuuid = null;
        List<ADStructure> recordEntries = ADPayloadParser.getInstance().parse(scanResult);

        for (ADStructure recordEntry : recordEntries) {
            if (recordEntry instanceof IBeacon) {
                IBeacon iBeacon = (IBeacon) recordEntry;
                serviceuuid = iBeacon.getUUID().toString();
                hasServiceuuidInfo = true;
            }
        }

        // No iBeacon entry means the advertisement is not a door.
        if (!hasServiceuuidInfo) {
            return;
        }

        if (serviceuuid == null) {
            return;
        }

        if (!serviceuuid.startsWith("e8be0000-d04e-460d-b97a")) {
            return;
        }

        // -80 passes and -85 is skipped, so only nearby doors are tried.
        if (rssi < -80) {
            return;
        }

        if (!serviceuuid.endsWith(bluetoothDevice.getAddress().toLowerCase().replace(":", ""))) {
            return;
        }

        // Attempts within 3000 ms of the previous one are dropped: after an attempt at t=10000, a
        // match at 12000 is ignored and one at 13000 proceeds.
        if (System.currentTimeMillis() >= lastConnectAttemptTime + 3000L) {
            // re connect
            lastConnectAttemptTime = System.currentTimeMillis();

            Logger.debug(TAG, "Try connect");

            // Stopping the scan first keeps further results from starting a second connection.
            stopScan();

            // BT Low Energy Connection Start!
            device = bluetoothAdapter.getRemoteDevice(bluetoothDevice.getAddress());
            // autoConnect is false and LE transport is forced; gattCallback drives the rest of the
            // exchange.
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
    }

    /**
     * Returns without scanning when the adapter is off. The null filter list delivers every
     * advertisement, and all filtering happens in handleScanResult.
     */
    private void startScan() {
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }

        scanning = true;

        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);

        ScanSettings scanSettings = builder.build();

        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        leScanner.startScan(null, scanSettings, scanCallback);
    }

    /**
     * Also skipped when the adapter is off.
     */
    private void stopScan() {
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }

        scanning = false;

        leScanner.stopScan(scanCallback);
    }

    /**
     * Only onScanResult leads to a connection; batch results and scan failures are only logged.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        public void onBatchScanResults(List<ScanResult> results) {
            // specific onScanResult is expected, so do nothing but just call super
            super.onBatchScanResults(results);
            Logger.warn(TAG, "onBatchScanResults");
        }

        public void onScanFailed(int errorCode) {
            // do nothing without branching errorCode
            super.onScanFailed(errorCode);
            Logger.error(TAG, "onScanFailed : " + errorCode);
        }

        public void onScanResult(int callbackType, final ScanResult result) {
            // request processing separately in UI thread
            super.onScanResult(callbackType, result);

            // Posting to the main looper keeps all calls from this callback to handleScanResult,
            // and its read and write of lastConnectAttemptTime, on one thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleScanResult(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
                }
            });
        }

    };

    /**
     * Legacy-API variant that calls handleScanResult directly on the calling thread, without
     * posting to the main looper.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            handleScanResult(bluetoothDevice, bytes, rssi);
        }
    };

    /**
     * Callbacks chain in this order: connected, discoverServices, onServicesDiscovered enables
     * notifications, onDescriptorWrite triggers the auth write, onCharacteristicChanged reads the
     * reply and disconnects, and the disconnected state closes gatt.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The reply is read as hex pairs: byte 0 must be AA, byte 1 is the command type, byte
            // 3 the result. Example: bytes AA 01 05 00 give hex "AA010500", type "01" and result
            // "00", so success.
            String answerHex = HexUtil.bytesToHex(characteristic.getValue());
            String header = answerHex.substring(0, 2);
            if (!header.equalsIgnoreCase("AA")) {
                Logger.error(TAG, "no header : " + header);
                return;
            }

            String cmdType = answerHex.substring(2, 4);
            if (cmdType.equals("01")) {
                // 등록 결과
                String resultStr = answerHex.substring(4, 6);
                String result = answerHex.substring(6, 8);
                if(result.equals("00")) {

                    // 등록 성공
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            String serviceuuid = "e8beda40-d04e-460d-b97a-" + device.getAddress().toLowerCase().replace(":", "");
                            callback.onSuccess(serviceuuid);
                        }
                    });
                } else if(cmdType.equals("01")) {

                    // 등록 실패
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(12);
                            }
                        }
                    });
                }
            }

            // Every reply with a valid header, whatever its command type, ends the link; the
            // disconnected callback then closes gatt. A bad header returns earlier and leaves the
            // link open.
            if (BleDoorConnector.this.gatt != null && connected) {
                BleDoorConnector.this.gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // 연결 상태가 변경되었을 때
            super.onConnectionStateChange(gatt, status, newState);

            if(newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.debug(TAG, "connected");

                long connectTime = System.currentTimeMillis();
                Logger.debug(TAG, "connected time : " + (connectTime - lastConnectAttemptTime));

                // Connection only starts discovery; the remaining steps continue in
                // onServicesDiscovered.
                gatt.discoverServices();

                connected = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.debug(TAG, "disconnected");

                // Disconnect status 19 is reported as failure 9 and 133 as failure 10; any other
                // status reports nothing. Cleanup below runs in every case.
                if (status == 19) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            callback.onFailed(9);
                        }
                    });
                }

                if (status == 133) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            callback.onFailed(10);
                        }
                    });
                }

                // Closing releases the client, and nulling lets stop and later attempts see there
                // is no open link.
                if (BleDoorConnector.this.gatt != null) {
                    BleDoorConnector.this.gatt.close();
                    BleDoorConnector.this.gatt= null;
                }
                connected = false;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Logger.debug(TAG, "onDescriptorWrite : " + status);

            // The auth write goes through handler only after the descriptor write completes, since
            // Android's GATT client runs one operation at a time. handler is bound to the looper
            // of the thread that built this object, so that thread needs a Looper.
            Message message = new Message();
            message.obj = gatt;
            handler.sendMessage(message);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // GATT 서비스를 발견될 때
            super.onServicesDiscovered(gatt, status);
            Logger.debug(TAG, "onServicesDiscovered : " + status);

            // A failed discovery is only logged and the link stays open.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                BluetoothGattService  service = gatt.getService(BleConstants.doorServiceUuid);
                if(service == null) {
                    // Without the door service the link is disconnected when connected, and
                    // cleanup follows in the disconnected callback.
                    if (BleDoorConnector.this.gatt != null) {
                        if (connected) {
                            BleDoorConnector.this.gatt.disconnect();
                        }
                    }
                    return;
                }

                BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleConstants.notifyCharacteristicUuid);
                // Local notification routing alone is not enough; the client configuration
                // descriptor below must also be written so the door sends notifications.
                boolean retNotification = BleDoorConnector.this.gatt.setCharacteristicNotification(characteristic, true);
                Logger.debug(TAG, "retNotification : " + retNotification);

                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConstants.clientConfigDescriptorUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Completion of this write arrives in onDescriptorWrite, which starts the auth
                // write.
                boolean retDescriptor = BleDoorConnector.this.gatt.writeDescriptor(descriptor);
                Logger.debug(TAG, "retDescriptor : " + retDescriptor);
            } else {
                Logger.warn(TAG, "Gatt Service Discover Failed");
            }
        }
    };

    /**
     * Builds the payload as StringCoder.encode(authKey) followed by serialNumber, runs it through
     * HexUtil.encode and hexToBytes, and writes it to the write characteristic. The service is
     * looked up on the message's gatt, but the write goes through the gatt field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BluetoothGatt refGatt = (BluetoothGatt) msg.obj;
            BluetoothGattService service = refGatt.getService(BleConstants.doorServiceUuid);
            BluetoothGattCharacteristic characteristic =
                    service.getCharacteristic(BleConstants.writeCharacteristicUuid);

            String writeData = StringCoder.encode(authKey) + serialNumber;
            characteristic.setValue(HexUtil.hexToBytes(HexUtil.encode(writeData)));
            boolean retWrite = gatt.writeCharacteristic(characteristic);

            Logger.debug(TAG, "retWrite : " + retWrite);
        }
    };

    /**
     * Both values are lower-cased before storage; a null argument throws NullPointerException from
     * toLowerCase.
     */
    public void setAuthInfo(String authKey, String serialNumber) {
        this.authKey = authKey.toLowerCase();
        this.serialNumber = serialNumber.toLowerCase();
    }

    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    /**
     * Checks run in order and the first failure reports its code and returns false: 3 Bluetooth
     * off, 2 no multiple advertisement, 5 coarse location not granted, 4 GPS provider off, 6
     * invalid auth, 7 invalid serial.
     */
    public boolean start() {
        Logger.debug(TAG, "start");

        if (!bluetoothAdapter.isEnabled()) {
            Logger.warn(TAG, "bluetooth disable");

            if(callback != null) {
                // ble service initializing failed : bluetooth disable
                callback.onFailed(3);
            }
            return false;
        }

        if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
            Logger.warn(TAG, "not support device");
            if(callback != null) {
                // ble service initializing failed : not support
                callback.onFailed(2);
            }
            return false;
        }

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.warn(TAG, "not allowed permission");
            if(callback != null) {
                callback.onFailed(5);
            }
            return false;
        }

        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Logger.warn(TAG, "location disable");
            if(callback != null) {
                // ble scanning failed : location disable
                callback.onFailed(4);
            }
            return false;
        }

        if (!InputValidator.isValidAuth(authKey)) {
            Logger.warn(TAG, "invalid auth info");
            if(callback != null) {
                callback.onFailed(6);
            }
            return false;
        }

        if (!InputValidator.isValidSerial(serialNumber)) {
            Logger.warn(TAG, "invalid serial info");
            if(callback != null) {
                callback.onFailed(7);
            }
            return false;
        }

        // Receivers are registered once; a repeated start reuses them until stop unregisters them.
        if (locationReceiver == null) {
            Logger.info(TAG, "regist location");
            locationReceiver = new LocationReceiver();
            context.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }

        if (bluetoothStateReceiver == null) {
            Logger.info(TAG, "regist bt");
            bluetoothStateReceiver = new BluetoothStateReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bluetoothStateReceiver, filter);
        }

        // Baseline for LocationReceiver, so only later changes of the GPS provider are reported.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        startScan();

        return true;
    }

    public void stop() {
        Logger.debug(TAG, "stop");

        stopScan();

        // A connected link is only disconnected here; the disconnected callback closes it. An
        // unconnected client is closed at once.
        if (connected && gatt != null) {
            gatt.disconnect();
        } else if (gatt != null) {
            gatt.close();
            gatt = null;
        }

        if (locationReceiver != null) {
            Logger.info(TAG, "unregist location");
            context.unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }

        if (bluetoothStateReceiver != null) {
            Logger.info(TAG, "unregist bt");
            context.unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
        }

    }

    /**
     * Reports state OFF as onStatus(0, 1) and ON as onStatus(0, 0); turning states are only
     * logged. Nothing is delivered without a callback.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if(callback == null) {
                Logger.warn(TAG, "callback is null");
                return;
            }
            switch(state) {

                case BluetoothAdapter.STATE_OFF:
                    Logger.debug(TAG, "BT OFF");
                    callback.onStatus(0, 1);
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.debug(TAG, "BT TURNING OFF");
                    break;

                case BluetoothAdapter.STATE_ON:
                    Logger.debug(TAG, "BT ON");
                    callback.onStatus(0, 0);
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    Logger.debug(TAG, "BT TURNING ON");
                    break;
            }

        }

    }

    /**
     * Acts on a broadcast only when at least 1000 ms have passed since the last one acted on and
     * the GPS state differs from gpsEnabled. Example: off to on at t=5000 is reported, and a
     * repeat at 5400 is ignored. It reports onStatus(1, 0) for enabled and (1, 1) for disabled.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long eventTime = System.currentTimeMillis();
            boolean eventGpsValue = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (eventTime < lastLocationEventTime + 1000) {
                return;
            }

            if (eventGpsValue == gpsEnabled) {
                return;
            }

            // Only broadcasts that pass both checks move the debounce window.
            lastLocationEventTime = eventTime;

            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                Logger.info(TAG, "location changed : "+ isGpsEnable);

                // gpsEnabled is updated even when no callback is set, so the next change is still
                // measured from the real state.
                gpsEnabled = isGpsEnable;
                if(callback == null) {
                    Logger.warn(TAG, "callback is null");
                    return;
                }
                if(isGpsEnable) {
                    callback.onStatus(1, 0);
                } else {
                    callback.onStatus(1, 1);
                }
            }
        }
    }
}
