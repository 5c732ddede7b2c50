/*
 * Runs one phone-as-key unlock over BLE. start() reads the target house UUID, serial number and
 * user id from the hosting activity's intent, checks Bluetooth, coarse-location permission and
 * location services, then starts a low-latency scan. An iBeacon advertisement whose UUID matches
 * the house UUID and ends with the sender's MAC pauses scanning and opens a GATT connection
 * guarded by a 20 s timeout. After discovery, notifications on the door service drive a
 * challenge-response: each challenge is answered with a checksummed frame built from a
 * lookup-table entry, the encoded user id and the serial number. The connected, connecting and
 * scanning flags and both handlers are shared by the scan and GATT callbacks, and progress goes
 * out as ConnectionListener codes.
 */
package app.phonekey.ble;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import app.ble.BleConstants;
import app.ble.LookupTables;

import app.phonekey.callback.ConnectionListener;

import util.HexUtil;
import util.LocationUtil;
import util.Logger;
import util.StringCoder;

import android.Manifest;
import android.app.Activity;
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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.List;

/**
 * Callbacks arrive on Bluetooth binder threads, while the two no-argument Handlers post to the
 * Looper of the thread that constructed the controller.
 */
public class HouseDoorBleController {
    private static final String TAG = "HouseDoorWidget";

    private Activity activity;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private BluetoothGatt bluetoothGatt;

    /**
     * Refreshed on connect, on successful discovery, after an accepted unlock write and on a 03
     * response; matching advertisements within 3000 ms of it are ignored.
     */
    private long lastActivityTime = 0;
    /**
     * Set just before connectGatt; throttles retries and gives the connect duration logged on
     * STATE_CONNECTED.
     */
    private long lastConnectAttemptTime;

    /**
     * Together with connecting, this blocks a new connection attempt in handleScanResult until
     * closeGatt, disconnectGatt or a state change clears it.
     */
    private boolean connected = false;
    private boolean connecting = false;

    /**
     * Lets startScan refuse a second start while a scan is already registered.
     */
    private boolean scanning = false;

    /**
     * Holds only the 20 s connect timeout; every connection state change and stop() clears it.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Holds the 6.5 s scan restart posted when a connection attempt begins.
     */
    private Handler delayHandler = new Handler();

    private String serialNumber;
    private String userId;
    /**
     * Compared with UUID.toString(), which is lowercase and hyphenated, so the intent value must
     * use the same form.
     */
    private String houseUuid;
    private boolean vibratorEnabled = true;
    private BluetoothDevice remoteDevice;

    private ConnectionListener listener;

    public HouseDoorBleController(Activity activity) {
        this.activity = activity;
    }
    /**
     * Reads two hex digits per byte and returns null for null or empty input; an odd trailing
     * digit is dropped because length is halved with integer division, so "abc" gives one byte
     * 0xab. "cc" gives 204, stored as (byte) -52.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        int byteArrLength = str.length() / 2;
        byte[] byteArr = new byte[byteArrLength];
        for (int i = 0; i < byteArrLength; i++) {
            int index = i * 2;
            byteArr[i] = (byte) Integer.parseInt(str.substring(index, index + 2), 16);
        }
        return byteArr;
    }

    /**
     * Also fetches manager, adapter and LE scanner; start() calls it first, so each start rereads
     * the current intent, and a missing houseDoorVibrator extra defaults to true.
     */
    private void readIntentExtras() {
        bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

        serialNumber = activity.getIntent().getStringExtra("serialNumber");
        userId = activity.getIntent().getStringExtra("userId");
        houseUuid = activity.getIntent().getStringExtra("houseUuid");
        vibratorEnabled = activity.getIntent().getBooleanExtra("houseDoorVibrator", true);
    }

    // Device scan callback.
    private ScanCallback scanCallback = new ScanCallback() {
        // Batch results are only logged; nothing in them reaches handleScanResult.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Logger.warn(TAG, "onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Logger.error(TAG, "onScanFailed : " + errorCode);
        }

        // Hands the raw advertisement bytes to handleScanResult, which parses them itself.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            handleScanResult(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
        }
    };

    /**
     * Legacy-API callback that feeds the same handler with the device, raw record and RSSI.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    handleScanResult(device, scanRecord, rssi);
                }
            };

    private void handleScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        boolean foundProperty = false;
        // Shadows the field; the local value is the advertised UUID, compared with this.houseUuid
        // below.
        String houseUuid = "";

        List<ADStructure> recordList = ADPayloadParser.getInstance().parse(scanRecord);

        // If several iBeacon structures are present, the last one's UUID is used.
        for (ADStructure record : recordList) {
            if (record instanceof IBeacon) {
                IBeacon iBeacon = (IBeacon) record;
                houseUuid = iBeacon.getUUID().toString();
                iBeacon.getMajor();
                iBeacon.getMinor();

                foundProperty = true;
            }
        }

        if (!foundProperty) { return; }

        String macAddress = device.getAddress();

        if (houseUuid.equals(this.houseUuid)) {

            // The advertised UUID must end with the advertiser's MAC address
            if (!houseUuid.endsWith(macAddress.toLowerCase().replace(":", ""))) {
                // Example: a sender with MAC AA:BB:CC:DD:EE:FF passes only if the UUID ends with
                // aabbccddeeff, its last 12 hex digits.
                return;
            }

            long currentTimeMillis = System.currentTimeMillis();
            // Both 3000 ms gates drop repeated advertisements, because a nearby door advertises
            // many times per second.
            if (currentTimeMillis < lastActivityTime + 3000) { return; }
            if (currentTimeMillis < lastConnectAttemptTime + 3000) { return; }

            Logger.debug(TAG, "i found my house : " + connected + " " + connecting);

            // A match while already connected or connecting starts nothing new, but still reaches
            // the timeout below.
            if (!connected && !connecting) {
                listener.onProcess(1);
                Logger.debug(TAG, "Try Connect : " + device.getAddress() + " rssi : " + rssi);

                lastConnectAttemptTime = System.currentTimeMillis();

                remoteDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());

                // The scan stops during the attempt; after 6500 ms it restarts with fireEvent
                // false, so onProcess(0) is not sent again, and startScan's flag stops a double
                // start.
                setScanning(false, false);

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setScanning(true, false);
                    }
                }, 6500);

                if (remoteDevice != null) {
                    // autoConnect is false, so the stack tries once directly, and connecting is
                    // set only after connectGatt returns.
                    bluetoothGatt = remoteDevice.connectGatt(activity, false, gattCallback , BluetoothDevice.TRANSPORT_LE);
                    connecting = true;
                } else {
                    Logger.error(TAG, "mBluetoothDevice is null");
                }
            }

            // Posted for every advertisement that passes the checks above. If the link is still
            // not connected after 20 s, both flags are reset and the GATT client is closed; any
            // state change removes the pending runnable.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "mTimeOutHandler : " + connected + " " + connecting);
                    if (!connected) {
                        connected = false;
                        connecting = false;
                        closeGatt();
                        Logger.warn(TAG, "Time Out Connect");
                    }
                }
            }, 20000);
        }
    }

    /**
     * fireEvent changes only startScan, where it sends onProcess(0); stopScan ignores it.
     */
    private void setScanning(boolean enable, boolean fireEvent) {
        if (enable) {
            Logger.info(TAG, "Start Scanning");
            startScan(fireEvent);
            return;
        }

        Logger.info(TAG, "Stop Scanning(force)");
        stopScan(fireEvent);
    }

    private void startScan(boolean fireEvent) {
        Logger.info(TAG, "startScan() : " + scanning);
        // The flag is set before the scanner call and reset in the catch, so a failed start can be
        // retried.
        if (scanning) { Logger.warn(TAG, "aleady startScan()"); return; }
        scanning = true;

        if (fireEvent) {
            listener.onProcess(0);
        }

        try {
            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            // Matches any advertisement carrying manufacturer id 0x4c; the empty data array puts
            // no constraint on its contents, and iBeacon parsing happens later in
            // handleScanResult.
            filterBuilder.setManufacturerData(0x4c, new byte[0]);
            ScanFilter scanFilter = filterBuilder.build();

            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();

            List<ScanFilter> scanFilters = Collections.singletonList(scanFilter);
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);

            ScanSettings scanSettings = scanSettingsBuilder.build();

            // The scanner can be null when first fetched, so it is fetched again just before use.
            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
            Logger.info(TAG, "startScan execute");
        } catch (Exception e) {
            scanning = false;
            Logger.warn(TAG, e.getLocalizedMessage());
        }
    }

    private void stopScan(boolean fireEvent) {
        Logger.info(TAG, "stopScan() : " + scanning);
        // The flag is cleared before the call, so a failing stopScan still lets the next startScan
        // proceed; any exception, a null scanner included, is only logged.
        scanning = false;

        try {
            bluetoothLeScanner.stopScan(scanCallback);
        } catch (Exception e) {
            Logger.warn(TAG, e.getLocalizedMessage());
        }
    }

    // Gatt device connect callback
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Runs on the Bluetooth thread for both connect and disconnect events, whatever the
        // status.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Logger.debug(TAG, "onConnectionStateChange : " + newState + " " + status);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                lastActivityTime = System.currentTimeMillis();

                long connectionDuration = lastActivityTime - lastConnectAttemptTime;
                // discoverServices() is called inside this log expression, so removing the log
                // line would also stop service discovery.
                Logger.debug(TAG, "Connected to GATT server. " + gatt.discoverServices() + " time : " + connectionDuration);

                connected = true;
                // The connection arrived in time, so the pending 20 s timeout is removed.
                timeoutHandler.removeMessages(0);
                timeoutHandler.removeCallbacksAndMessages(null);

                listener.onProcess(2);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                timeoutHandler.removeMessages(0);
                timeoutHandler.removeCallbacksAndMessages(null);

                // The client is closed here, which makes disconnectGatt's asynchronous disconnect
                // finish with a full release.
                closeGatt();

                // Only statuses 19 and 133 are reported to the listener; any other disconnect
                // status reports nothing.
                if (status == 19) {
                    listener.onProcess(4);
                } else if (status == 133) {
                    listener.onProcess(3);
                }
            }

            // Reached for every state, so a connect attempt that ends in any state no longer
            // counts as in progress.
            connecting = false;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Logger.debug(TAG, "onServicesDiscovered : " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                lastActivityTime = System.currentTimeMillis();

                // Without the door service the link is dropped; onConnectionStateChange then
                // closes it.
                BluetoothGattService openService = gatt.getService(BleConstants.doorServiceUuid);

                if (openService == null) {
                    Logger.warn(TAG, "openService is null");
                    disconnectGatt();
                    return;
                }

                BluetoothGattCharacteristic notiCharacteristic = openService.getCharacteristic(BleConstants.notifyCharacteristicUuid);

                // Uses the field rather than the gatt argument; both refer to the same client
                // while a session is open.
                boolean retNotification = bluetoothGatt.setCharacteristicNotification(notiCharacteristic, true);

                Logger.debug(TAG, "retNotification : " + retNotification);

                BluetoothGattDescriptor descriptor = notiCharacteristic.getDescriptor(BleConstants.clientConfigDescriptorUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Notifications flow only after this write to the client configuration descriptor;
                // its completion arrives in onDescriptorWrite as onProcess(5).
                boolean retDescriptor = bluetoothGatt.writeDescriptor(descriptor);

                Logger.debug(TAG, "retDescriptor : " + retDescriptor);

                // Vibrates for 1000 ms when service setup succeeds, unless the intent turned it
                // off.
                if (vibratorEnabled) {
                    Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }
            } else {
                Logger.error(TAG, "Gatt Service Discover Failed");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Logger.debug(TAG, "onCharacteristicRead : " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            byte[] value = characteristic.getValue();
            String valueToHexString = HexUtil.bytesToHex(value);

            // The written value carries the unlock credential, so it is not logged
            Logger.debug(TAG, "onCharacteristicWrite : " + status);

            // Reported for every write completion, successful or not.
            listener.onProcess(6);

            // The hex string's chars 2–4 are the second written byte; status success plus 02 there
            // counts as a finished unlock.
            if (status == BluetoothGatt.GATT_SUCCESS && valueToHexString.substring(2, 4).equals("02")) {
                lastActivityTime = System.currentTimeMillis();

                // Sleeping 500 ms on the callback thread gives the write time to settle before
                // disconnecting. onProcess(7) and stop() follow even if the sleep is interrupted.
                try {
                    Thread.sleep(500);
                    disconnectGatt();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                listener.onProcess(7);

                stop();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] value = characteristic.getValue();
            String characteristicValueString = HexUtil.bytesToHex(value);

            Logger.debug(TAG, "onCharacteristicChanged : " + characteristicValueString);

            // Frame layout in hex: chars 0–2 header AA, 2–4 response code, 4–6 challenge number,
            // 6–10 two table indices; each length check covers the fields read next.
            if (characteristicValueString == null || characteristicValueString.length() < 4) {
                Logger.error(TAG, "short notification");
                return;
            }

            String header = characteristicValueString.substring(0, 2);

            if (!header.equalsIgnoreCase("AA")) {
                Logger.error(TAG, "no header : " + header);
                return;
            }

            String responseCode = characteristicValueString.substring(2, 4);

            if (responseCode.equals("02")) {
                if (characteristicValueString.length() < 6) {
                    Logger.error(TAG, "short notification");
                    return;
                }

                // Example: notification "AA02010305" gives code 02, challenge 1, x = 3, y = 5.
                int challengeNumber = HexUtil.hexToInt(characteristicValueString.substring(4, 6));

                String userNumber;

                // The gatt argument is used for lookup, but the null check on the field skips
                // answering after closeGatt has run.
                if (bluetoothGatt != null) {
                    BluetoothGattService openService = gatt.getService(BleConstants.doorServiceUuid);
                    BluetoothGattCharacteristic challengeCharacteristic = openService.getCharacteristic(BleConstants.writeCharacteristicUuid);
                    String encodedNumber;

                    // Challenge 0 needs no table entry, and the reply is the short 12-byte form.
                    if (challengeNumber == 0) {
                        encodedNumber = "";
                    } else {
                        if (characteristicValueString.length() < 10) {
                            Logger.error(TAG, "short notification");
                            return;
                        }

                        int x = HexUtil.hexToInt(characteristicValueString.substring(6, 8));
                        int y = HexUtil.hexToInt(characteristicValueString.substring(8, 10));

                        Logger.debug(TAG, "x : " + x + " y : " + y);

                        // Both indices are checked against the actual table bounds, since they
                        // come straight from the notification.
                        if (x < 0 || x >= LookupTables.lookupTable.length
                                || y < 0 || y >= LookupTables.lookupTable[x].length) {
                            Logger.error(TAG, "index out of range x : " + x + " y : " + y);
                            return;
                        }

                        encodedNumber = HexUtil.intToHex(LookupTables.lookupTable[x][y]);

                        // A one-digit result such as 7 becomes 07, so it makes exactly one byte.
                        if (encodedNumber.length() == 1) {
                            encodedNumber = "0" + encodedNumber;
                        }
                    }

                    String userIdEncoded = StringCoder.encode(userId);

                    // Both parts are hex text, and their concatenation is decoded as one byte
                    // sequence.
                    userNumber = userIdEncoded + serialNumber;

                    byte[] commandBytes;

                    // The decoded data must fit the frame: at most 12 bytes short or 13 long, or
                    // arraycopy throws.
                    if (challengeNumber == 0) {
                        byte[] hexToBytesCommand = HexUtil.hexToBytes(userNumber);
                        commandBytes = buildShortCommand(hexToBytesCommand);
                    } else {
                        byte[] hexToBytesCommand = HexUtil.hexToBytes(encodedNumber + userNumber);
                        commandBytes = buildLongCommand(hexToBytesCommand);
                    }

                    challengeCharacteristic.setValue(commandBytes);

                    // Its completion arrives in onCharacteristicWrite, which decides whether the
                    // unlock finished.
                    boolean retWrite = bluetoothGatt.writeCharacteristic(challengeCharacteristic);
                    Logger.debug(TAG, "retWrite : " + retWrite);
                } else {
                    Logger.debug(TAG, "null");
                }
            } else if (responseCode.equals("03")) {
                // Response 03 ends the session from the door side: the activity time is refreshed
                // so advertisements are ignored for 3000 ms, then the link is dropped.
                lastActivityTime = System.currentTimeMillis();

                disconnectGatt();
            } else {
                Logger.error(TAG, "no responseCode : " + responseCode);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Logger.debug(TAG, "onDescriptorWrite : " + status);

            // Fires once notifications are armed, before any challenge arrives.
            listener.onProcess(5);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * Always resets both flags; a second call finds the client null and does nothing more.
     */
    private void closeGatt() {
        Logger.info(TAG, "closeGatt()");

        connected = false;
        connecting = false;

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            Logger.info(TAG, "gatt close");
        }
    }

    private void disconnectGatt() {
        Logger.info(TAG, "disconnectGatt() : " + connected);

        // Only a connected link is asked to disconnect; the flags clear at once, and the real
        // close happens when STATE_DISCONNECTED arrives.
        if (bluetoothGatt != null && connected) {
            connected = false;
            connecting = false;
            bluetoothGatt.disconnect();
        }
    }

    // Sum of the first "length" data bytes plus the length byte, as the low two hex digits
    private String checksumByte(byte length, byte[] commandData) {
        // Example: 12 data bytes of 0x10 sum to 192, plus length 12 gives 204 = 0xcc, so "cc"; a
        // sum above 0xff keeps only its low two hex digits. commandData must hold at least length
        // bytes.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum += commandData[i] & 0xFF;
        }
        checksum += length & 0xFF;
        String checksumHex = Integer.toHexString(checksum);
        if (checksumHex.length() == 1) {
            checksumHex = "0" + checksumHex;
        } else {
            checksumHex = checksumHex.substring(checksumHex.length() - 2, checksumHex.length());
        }
        return checksumHex;
    }

    /**
     * Frame: 0xFF, 0x02, length 13, 13 data bytes from offset 3, checksum at index 16, 17 bytes in
     * all.
     */
    private byte[] buildLongCommand(byte[] commandBytes) {
        byte[] resultCommand = new byte[17];
        resultCommand[0] = -1;
        resultCommand[1] = 2;
        resultCommand[2] = 13;
        System.arraycopy(commandBytes, 0, resultCommand, 3, commandBytes.length);
        // The length byte is read back from the frame, so it and the checksum range stay equal.
        String checksumString = checksumByte(resultCommand[2], commandBytes);

        // The two-digit checksum string becomes one byte, for example "cc" to (byte) 0xcc.
        resultCommand[16] = hexToBytes(checksumString)[0];

        return resultCommand;
    }

    /**
     * Same frame as buildLongCommand with length 12: 16 bytes, checksum at index 15.
     */
    private byte[] buildShortCommand(byte[] commandBytes) {
        byte[] resultCommand = new byte[16];
        resultCommand[0] = -1;
        resultCommand[1] = 2;
        resultCommand[2] = 12;
        System.arraycopy(commandBytes, 0, resultCommand, 3, commandBytes.length);
        String checksumString = checksumByte(resultCommand[2], commandBytes);

        resultCommand[15] = hexToBytes(checksumString)[0];

        return resultCommand;
    }

    /**
     * Must be set before start(): the scan and GATT callbacks call it without null checks.
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void start() {
        Logger.info(TAG, "start");

        readIntentExtras();

        // Checks run in order and stop at the first failure, reporting onFailed 3 for Bluetooth, 5
        // for permission and 4 for location services.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Logger.warn(TAG, "BT not enabled");
            if (listener != null) { listener.onFailed(3); }

            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.warn(TAG, "not allowed permission");
            if (listener != null) { listener.onFailed(5); }
            return;
        }

        if (!LocationUtil.isLocationEnabled(activity)) {
            Logger.warn(TAG, "Location not enabled");
            if (listener != null) { listener.onFailed(4); }
            return;
        }

        if (listener != null) {
            listener.onStarted();
        }

        // fireEvent true makes startScan report onProcess(0) once.
        setScanning(true, true);
    }

    public void stop() {
        Logger.info(TAG, "stop");

        // Pending restart and timeout runnables are cancelled first, so neither can reopen a scan
        // or close a client after stop.
        delayHandler.removeMessages(0);
        delayHandler.removeCallbacksAndMessages(null);

        timeoutHandler.removeMessages(0);
        timeoutHandler.removeCallbacksAndMessages(null);

        // The scan is stopped only while the adapter is enabled.
        if (bluetoothAdapter.isEnabled()) {
            stopScan(false);
        }

        // A live link is disconnected and then closed in the state callback; otherwise the client
        // is closed at once.
        if (connected) {
            disconnectGatt();
        } else {
            closeGatt();
        }
    }
}
