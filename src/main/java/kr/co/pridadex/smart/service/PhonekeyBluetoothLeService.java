package kr.co.pridadex.smart.service;

import util.Logger;
import util.HexUtil;
import util.StringCoder;

import app.phonekey.ble.DimenResIds;
import app.phonekey.ble.IdResIds;
import app.phonekey.ble.LayoutResIds;

import app.ble.BleConstants;
import app.ble.LookupTables;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import collection.SampleMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Bound clients get only an empty binder, so callers drive the service through intent extras and
 * the broadcast actions registered in onCreate.
 */
public class PhonekeyBluetoothLeService extends Service {
    private static final String LOG_TAG = "PhonekeyBluetoothLeService";

    private final IBinder binder = new LocalBinder();
    /**
     * Set only once the GATT link reports STATE_CONNECTED, and cleared by disconnectGatt,
     * closeGatt, the connect timeout and the disconnect callback. handleScanResult starts a
     * connection only when both this and connecting are false.
     */
    private boolean connected = false;
    /**
     * True from connectGatt until the first onConnectionStateChange, so repeated scan hits do not
     * open a second link while one is pending.
     */
    private boolean connecting = false;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser leAdvertiser;
    private BluetoothLeScanner leScanner;

    /**
     * Guards startScan against starting the same scanCallback twice. It is set before the scan
     * starts and cleared on failure and in stopScan.
     */
    private boolean scanning = false;
    /**
     * These Handlers are created with no looper argument, so they post to the thread that
     * constructs the service. Each one holds a single kind of delayed task, which lets a whole
     * group be cancelled with removeCallbacksAndMessages(null).
     */
    private Handler timeOutHandler = new Handler();
    private Handler connectDelayHandler = new Handler();
    private Handler elevatorHallHandler = new Handler();
    private Handler frontDoorHandler = new Handler();
    private Handler advertisingHandler = new Handler();

    private String serialNumber;
    /**
     * RSSI thresholds in dBm; onStartCommand overwrites them with intent extras that use the same
     * defaults. The front door and elevator hall values are lower bounds for their beacons, and
     * the house door value is the strict lower bound for starting a GATT connection.
     */
    private int frontDoorRssi = -84;
    private int elevatorHallRssi = -80;
    private int houseDoorRssi = -77;
    /**
     * Minimum gap in milliseconds between the last GATT activity, or the last connect attempt, and
     * a new connection attempt.
     */
    private long connectDelay = 3000L;
    private boolean houseDoorVibrator = true;
    private String houseUuid;
    private String userId;

    private BluetoothDevice bluetoothDevice;
    /**
     * Time of the latest connectGatt call. It counts toward the connect throttle and toward the
     * connect-time value logged on connect.
     */
    private long connectStartTime;
    private BluetoothGatt gatt;

    /**
     * Updated about once per second while connected by the RSSI timer's readRemoteRssi calls. It
     * is reset to -100 before each connect, and that reset value is already below the -90 cutoff
     * checked when a challenge arrives.
     */
    private int remoteRssi = -100;

    // Receiver
    private NotificationReceiver notificationReceiver = new NotificationReceiver();
    private BluetoothStateReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
    private ServiceOffReceiver serviceOffReceiver = new ServiceOffReceiver();

    // RSSI Smooth
    private Map rssiSamples = new SampleMap(10);
    /**
     * Time of the previous sample. A gap of more than 10 s since it makes recordRssiSample drop
     * all older samples.
     */
    private long lastSampleTime;

    // Adv
    private long advertisingDelay = 0;
    /**
     * Used instead of advertisingDelay whenever advertisingCount is a multiple of 3. Plus 3000 ms,
     * it is also the quiet period after which onStartSuccess resets the count.
     */
    private long advertisingLongDelay = 0;
    /**
     * Window in milliseconds after an elevator hall sighting during which the door beacon does not
     * trigger advertising.
     */
    private long elevatorTime = 13000;
    /**
     * Set when advertising successfully starts. handleScanResult waits until the chosen delay has
     * passed since this time before advertising again.
     */
    private long lastAdvertisingSuccessTime = 0;
    private long lastElevatorTime = 0;
    /**
     * Counts successful advertising starts, from 1. It wraps back to 1 once it passes 10000, and
     * it is also reset to 1 after a quiet period.
     */
    private int advertisingCount = 1;

    // last call
    private long lastGattActivityTime;

    // foreground Service
    private int notificationId;
    /**
     * Notification settings copied from onStartCommand extras. updateNotification replaces title
     * and text, and the rest are reused for every rebuild of the notification.
     */
    private boolean foreground;
    private String title;
    private String text;
    private int largeIcon;
    private int smallIcon;
    private int finishIcon;
    private String activityClassName;

    //rssi
    private Timer rssiTimer;
    /**
     * Created anew on each STATE_CONNECTED to poll readRemoteRssi every second. It is cancelled by
     * stopScan and closeGatt.
     */
    private TimerTask rssiTimerTask;

    /**
     * Callback given to BluetoothLeScanner in startScan. Only individual results are acted on;
     * batch results and failures are just logged.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(final List results) {
            super.onBatchScanResults(results);
            Logger.warn(LOG_TAG, "onBatchScanResults");
        }

        @Override
        public void onScanFailed(final int errorCode) {
            super.onScanFailed(errorCode);
            Logger.error(LOG_TAG, "onScanFailed : " + errorCode);
        }

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            // getScanRecord() can be null for some results, in which case getBytes() here would
            // throw before handleScanResult runs.
            PhonekeyBluetoothLeService.this.handleScanResult(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
        }
    };

    /**
     * Callback in the older BluetoothAdapter.startLeScan form, which passes the same three values
     * into handleScanResult. startScan registers only scanCallback.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            PhonekeyBluetoothLeService.this.handleScanResult(device, scanRecord, rssi);
        }
    };

    /**
     * Drives the connection after connectGatt in handleScanResult. The sequence is connect, then
     * service discovery and notification enable, then a challenge/response over the notify and
     * write characteristics, then disconnect and close.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // bytesToHex returns null for an empty value and otherwise lowercase hex, which is why
            // the header check below compares case-insensitively and tests for null.
            String str = bytesToHex(characteristic.getValue());
            Logger.debug(LOG_TAG, "onCharacteristicChanged : " + str);
            // An incoming frame is hex-decoded as follows: chars 0-1 are the AA header byte, 2-3
            // the command, 4-5 a length byte, and 6-9 two index bytes that are used only when the
            // length byte is non-zero.
            if (str == null || str.length() < 4 || !str.substring(0, 2).equalsIgnoreCase("AA")) {
                return;
            }
            String currentCommand = str.substring(2, 4);
            if (currentCommand.equals("02")) {
                if (str.length() < 6) {
                    Logger.warn(LOG_TAG, "invalid response length : " + str.length());
                    return;
                }
                // A non-zero value selects the extended response and requires the two index bytes,
                // so at least 10 hex chars (5 bytes) must be present.
                int encryptLength = HexUtil.hexToInt(str.substring(4, 6));
                if (encryptLength != 0 && str.length() < 10) {
                    Logger.warn(LOG_TAG, "invalid response length : " + str.length());
                    return;
                }
                // A weak link is dropped instead of answered. For example, a last reading of -95
                // is below -90, so the code disconnects without writing a response.
                if (PhonekeyBluetoothLeService.this.remoteRssi < -90) {
                    Logger.warn(LOG_TAG, "mReadRemoteRssi is low : " + PhonekeyBluetoothLeService.this.remoteRssi);
                    Logger.debug(LOG_TAG, "low");
                    PhonekeyBluetoothLeService.this.disconnectGatt();
                } else if (PhonekeyBluetoothLeService.this.gatt != null) {
                    // The service is looked up on the callback's gatt argument, but the write
                    // further down goes through the field, which is non-null in this branch.
                    BluetoothGattCharacteristic responseCharacteristic = gatt
                            .getService(BleConstants.doorServiceUuid)
                            .getCharacteristic(BleConstants.writeCharacteristicUuid);
                    // Left empty for the short response; otherwise it holds one table byte as two
                    // hex digits.
                    String encryptData = "";
                    if (encryptLength != 0) {
                        // Each index byte selects one level of the two-level
                        // LookupTables.lookupTable. The bounds checks keep a malformed frame from
                        // throwing ArrayIndexOutOfBoundsException.
                        String encryptStr1 = str.substring(6, 8);
                        String encryptStr2 = str.substring(8, 10);
                        int x = HexUtil.hexToInt(encryptStr1);
                        int y = HexUtil.hexToInt(encryptStr2);
                        if (x < 0 || x >= LookupTables.lookupTable.length
                                || y < 0 || y >= LookupTables.lookupTable[x].length) {
                            Logger.warn(LOG_TAG, "invalid response index : " + x + " " + y);
                            return;
                        }
                        encryptData = HexUtil.intToHex(LookupTables.lookupTable[x][y]);
                        // A value below 16 gives a single hex digit. Padding it to two keeps the
                        // hex string byte-aligned so hexToBytes reads it correctly.
                        if (encryptData.length() == 1) {
                            encryptData = "0" + encryptData;
                        }
                    }
                    // The payload is the encoded user id followed by the serial number, both as
                    // hex. buildShortFrame needs exactly 12 bytes (24 hex chars) here: fewer makes
                    // checksum read past the array, and more overflows the frame.
                    String userHouse = StringCoder.encode(PhonekeyBluetoothLeService.this.userId) + PhonekeyBluetoothLeService.this.serialNumber;
                    byte[] data;
                    if (encryptLength == 0) {
                        // Short frame: the header is FF 02 0C, followed by the 12 payload bytes
                        // and then the checksum.
                        data = PhonekeyBluetoothLeService.this.buildShortFrame(PhonekeyBluetoothLeService.this.hexToBytes(userHouse));
                    } else {
                        // Extended frame: the table byte goes in front of the same payload, giving
                        // 13 bytes behind the header FF 02 0D.
                        data = PhonekeyBluetoothLeService.this.buildExtendedFrame(PhonekeyBluetoothLeService.this.hexToBytes(encryptData + userHouse));
                    }
                    responseCharacteristic.setValue(data);
                    boolean retWrite = PhonekeyBluetoothLeService.this.gatt.writeCharacteristic(responseCharacteristic);
                    Logger.debug(LOG_TAG, "retWrite : " + retWrite);
                } else {
                    Logger.debug(LOG_TAG, "null");
                }
            } else if (currentCommand.equals("03")) {
                // Command 03 ends the exchange. Recording the time here keeps handleScanResult
                // from reconnecting for connectDelay ms.
                lastGattActivityTime = System.currentTimeMillis();
                PhonekeyBluetoothLeService.this.disconnectGatt();
            } else {
                Logger.error(LOG_TAG, "no responseCode : " + currentCommand);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Logger.debug(LOG_TAG, "onCharacteristicRead : " + status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // The written value is one of the frames built above, so its hex starts with "ff02"
            // and chars 2-3 are "02" for every response frame written.
            String str = bytesToHex(characteristic.getValue());
            if (str.substring(2, 4).equals("02")) {
                lastGattActivityTime = System.currentTimeMillis();
                try {
                    // This callback pauses for 500 ms before disconnecting, after the response
                    // write has completed. Refreshing lastGattActivityTime first extends the
                    // reconnect throttle.
                    Thread.sleep(500);
                    disconnectGatt();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Logger.debug(LOG_TAG, "onConnectionStateChange : " + newState + " " + status);

            // On connect, service discovery starts the notification setup in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                lastGattActivityTime = System.currentTimeMillis();
                long timeDiff = lastGattActivityTime - connectStartTime;
                boolean retService = gatt.discoverServices();
                Logger.debug(LOG_TAG, "Connected to GATT server. " + retService + " time : " + timeDiff);

                connected = true;

                // Cancels the 20 s connect timeout posted by handleScanResult, including every
                // copy queued by repeated scan hits.
                timeOutHandler.removeMessages(0);
                timeOutHandler.removeCallbacksAndMessages(null);

                // Polls the link RSSI every second starting immediately. Results arrive in
                // onReadRemoteRssi and feed the -90 check used when answering a challenge.
                rssiTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        BluetoothGatt current = PhonekeyBluetoothLeService.this.gatt;
                        if (current != null && connected) {
                            current.readRemoteRssi();
                        }
                    }
                };
                rssiTimer = new Timer();
                rssiTimer.schedule(rssiTimerTask, 0, 1000);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The timestamp starts the connectDelay quiet period before any reconnect.
                lastGattActivityTime = System.currentTimeMillis();
                connected = false;

                timeOutHandler.removeMessages(0);
                timeOutHandler.removeCallbacksAndMessages(null);

                // The Bluetooth object is released only here on disconnect; disconnectGatt alone
                // leaves it open until this callback arrives.
                closeGatt();
            }
            // Cleared for every state change, including intermediate ones, so a new attempt is
            // only blocked while connected is true.
            connecting = false;
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Logger.debug(LOG_TAG, "onDescriptorWrite : " + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Stored whatever the status is; the value is read only by the command-02 branch of
            // onCharacteristicChanged.
            remoteRssi = rssi;
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            Logger.debug(LOG_TAG, "onServicesDiscovered : " + status);
            // Notifications need both steps: setCharacteristicNotification enables local delivery,
            // and writing ENABLE_NOTIFICATION_VALUE to the client configuration descriptor asks
            // the peripheral to send them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                lastGattActivityTime = System.currentTimeMillis();
                // A peripheral without the door service is dropped at once; the link is closed
                // later through the disconnect callback.
                BluetoothGattService openService = gatt.getService(BleConstants.doorServiceUuid);
                if (openService == null) {
                    Logger.warn(LOG_TAG, "openService is null");
                    PhonekeyBluetoothLeService.this.disconnectGatt();
                    return;
                }
                BluetoothGattCharacteristic notificationCharacteristic  = openService.getCharacteristic(BleConstants.notifyCharacteristicUuid);
                boolean retNotification = PhonekeyBluetoothLeService.this.gatt.setCharacteristicNotification(notificationCharacteristic, true);
                Logger.debug(LOG_TAG, "retNotification : " + retNotification);

                BluetoothGattDescriptor descriptor = notificationCharacteristic.getDescriptor(BleConstants.clientConfigDescriptorUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Until this descriptor write reaches the peripheral, no command-02 notification
                // can arrive, so the response path depends on this step succeeding.
                boolean retDescriptor = PhonekeyBluetoothLeService.this.gatt.writeDescriptor(descriptor);

                Logger.debug(LOG_TAG, "retDescriptor : " + retDescriptor);
                // A one-second vibration marks a link that is ready, after notifications have been
                // requested.
                if (houseDoorVibrator) {
                    Vibrator vibrator = (Vibrator) PhonekeyBluetoothLeService.this.getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                }
            } else {
                Logger.error(LOG_TAG, "Gatt Service Discover onFailed");
            }
        }
    };

    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(final int errorCode) {
            super.onStartFailure(errorCode);
            Logger.warn(LOG_TAG, "Adv Fail");
        }

        @Override
        public void onStartSuccess(final AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Logger.debug(LOG_TAG, "Adv Success");
            Log.i(LOG_TAG, "### Adv Success");
            // This timestamp starts the advertisingDelay or advertisingLongDelay wait in
            // handleScanResult.
            lastAdvertisingSuccessTime = System.currentTimeMillis();
            // Restarts a watchdog on every success. If no further success comes within
            // advertisingLongDelay + 3000 ms (3000 ms with the default 0), advertisingCount
            // returns to 1.
            if (advertisingHandler != null) {
                advertisingHandler.removeMessages(0);
                advertisingHandler.removeCallbacksAndMessages(null);
                advertisingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advertisingCount = 1;
                        Logger.warn(LOG_TAG, "init mAdvertisingIdx(no signal)");
                    }
                }, advertisingLongDelay + 3000);
            }

            // The count before the increment decides the log level. After the increment, the next
            // handleScanResult checks the new value modulo 3. For example, successes at counts 1
            // and 2 leave 3, so the next trigger waits advertisingLongDelay.
            int cur = advertisingCount;
            if (advertisingCount > 10000) {
                advertisingCount = 1;
            } else {
                advertisingCount++;
            }
            if (cur % 3 == 0) {
                Logger.error(LOG_TAG, "mAdvertisingCnt : " + advertisingCount);
            } else {
                Logger.warn(LOG_TAG, "mAdvertisingCnt : " + advertisingCount);
            }
        }
    };

    /**
     * Compares the UUID string from the parsed iBeacon; the major argument plays no part in the
     * result.
     */
    private boolean isDoorUuid(String beaconUuid, int major) {
        if ("554b522d-4254-2d4f-6e65-506173734944".equals(beaconUuid)) {
            return true;
        }
        return false;
    }

    /**
     * Matches one fixed UUID string in the same way as isDoorUuid, ignoring major.
     */
    private boolean isElevatorHallUuid(String beaconUuid, int major) {
        if ("45562d48-414c-4c2d-5265-616465724944".equals(beaconUuid)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for null or empty input. An odd length drops the last digit, because the array
     * holds length/2 bytes. Any non-hex pair throws NumberFormatException.
     */
    private byte[] hexToBytes(final String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] array = new byte[str.length() / 2];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return array;
    }

    /**
     * Produces two lowercase hex chars per byte. Returns null for a null or empty array.
     */
    private String bytesToHex(final byte[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(array.length * 2);
        for (int i = 0; i < array.length; ++i) {
            // Masking with 0xFF turns negative bytes into 128-255. For example, (byte) -1 becomes
            // "ff" rather than a sign-extended value.
            String hexString = Integer.toHexString(array[i] & 0xFF);
            if (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            sb.append(hexString.substring(hexString.length() - 2));
        }
        return sb.toString();
    }

    /**
     * Adds the first length bytes of commandData, unsigned, plus length itself, and keeps the low
     * byte as two hex chars. For example, length 12 with data summing to 0x1F8 gives 0x204, which
     * becomes "04".
     */
    private String checksum(final byte length, final byte[] commandData) {
        int sum = 0;
        // commandData must hold at least length bytes. The loop index is a byte, which is enough
        // for the lengths 12 and 13 passed here.
        for (byte i = 0; i < length; ++i) {
            sum += (commandData[i] & 0xFF);
        }
        // The sum is at least length, which is at least 12 here, so toHexString always yields one
        // or more digits.
        String hexString = Integer.toHexString(sum + (length & 0xFF));
        // One digit is padded and longer results are cut to the last two. Either way, hexToBytes
        // in the frame builders gets exactly one byte.
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        } else {
            hexString = hexString.substring(hexString.length() - 2, hexString.length());
        }
        return hexString;
    }

    /**
     * Returns a 17-byte frame: FF, 02, length 13, 13 payload bytes at 3-15, and the checksum at
     * 16. The payload must be exactly 13 bytes long.
     */
    private byte[] buildExtendedFrame(final byte[] array) {
        byte[] array2 = new byte[17];
        array2[0] = -1;
        array2[1] = 2;
        array2[2] = 13;
        System.arraycopy(array, 0, array2, 3, array.length);
        // The checksum covers only the payload and the length byte 13, not the FF 02 prefix.
        array2[16] = this.hexToBytes(this.checksum(array2[2], array))[0];
        return array2;
    }

    /**
     * Returns a 16-byte frame: FF, 02, length 12, 12 payload bytes at 3-14, and the checksum at
     * 15.
     */
    private byte[] buildShortFrame(final byte[] array) {
        byte[] array2 = new byte[16];
        array2[0] = -1;
        array2[1] = 2;
        array2[2] = 12;
        System.arraycopy(array, 0, array2, 3, array.length);
        array2[15] = this.hexToBytes(this.checksum(array2[2], array))[0];
        return array2;
    }

    /**
     * Builds 23 manufacturer-data bytes in iBeacon order: two type bytes, the 16-byte UUID, major
     * and minor (each two bytes big-endian), and a signed tx power byte.
     */
    private AdvertiseData buildAdvertiseData(final UUID uuid, final short major, final short minor, final byte txPower) {
        byte[] manufacturerData = new byte[23];
        ByteBuffer byteBuffer = ByteBuffer.wrap(manufacturerData);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) 2);
        // 21 is the number of bytes that follow: 16 UUID + 2 major + 2 minor + 1 tx power.
        byteBuffer.put((byte) 21);
        byteBuffer.putLong(uuid.getMostSignificantBits());
        byteBuffer.putLong(uuid.getLeastSignificantBits());
        byteBuffer.putShort(major);
        byteBuffer.putShort(minor);
        byteBuffer.put(txPower);
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        // Uses the same manufacturer id 76 that startScan filters on. The device name is excluded
        // to leave room for the 23-byte payload.
        builder.addManufacturerData(76, manufacturerData);
        builder.setIncludeDeviceName(false);
        return builder.build();
    }

    /**
     * Low-latency mode at high power gives the shortest interval between packets. The timeout is
     * in milliseconds, and the platform caps it at 180000.
     */
    private AdvertiseSettings buildAdvertiseSettings(final boolean connectable, final int timeout) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setConnectable(connectable);
        // A non-zero timeout makes the stack stop advertising by itself; startAdvertising passes
        // 2000.
        builder.setTimeout(timeout);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return builder.build();
    }

    /**
     * Returns the integer mean of the stored samples as a double, or 0.0 when there are none. It
     * locks the same map as recordRssiSample.
     */
    private double averageRssi() {
        int count = 0;
        int sum = 0;
        synchronized (this.rssiSamples) {
            for (Object o : this.rssiSamples.keySet()) {
                ++count;
                sum += (int) this.rssiSamples.get(o);
            }
        }
        return (count > 0) ? ((double) sum / count) : 0.0;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Logger.debug(LOG_TAG, "onBind");
        return this.binder;
    }

    /**
     * The adapter, scanner and advertiser fetched here may be null while Bluetooth is off;
     * startScan fetches them again before each scan.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(LOG_TAG, "onCreate");

        this.bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
        this.leAdvertiser = this.bluetoothAdapter.getBluetoothLeAdvertiser();

        // The two app-defined actions are registered as not exported on API 33+, so only this app
        // or the system can deliver them. The adapter state broadcast comes from the system.
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("kr.co.pridadex.smart.receiver.notificationreceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, notificationFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, notificationFilter);
        }

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bluetoothStateReceiver, bluetoothFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(bluetoothStateReceiver, bluetoothFilter);
        }

        // This action is the one sent by the notification's button PendingIntent, so tapping that
        // view reaches ServiceOffReceiver.
        IntentFilter serviceOff = new IntentFilter();
        serviceOff.addAction("kr.co.chience.phonekey.sdk.receiver.notificationreceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceOffReceiver, serviceOff, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serviceOffReceiver, serviceOff);
        }

        this.connected = false;
        // Starts the scan cycle. After 300000 ms (5 minutes), scanStopHandler stops scanning, and
        // 3000 ms later scanRestartHandler restarts it and schedules the next stop.
        this.scanStopHandler.sendEmptyMessageDelayed(0, 300000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(LOG_TAG, "onDestroy");

        // Pending tasks are cancelled first so that no queued runnable restarts scanning or
        // advertising after teardown.
        connectDelayHandler.removeMessages(0);
        connectDelayHandler.removeCallbacksAndMessages(null);
        timeOutHandler.removeMessages(0);
        timeOutHandler.removeCallbacksAndMessages(null);
        frontDoorHandler.removeMessages(0);
        frontDoorHandler.removeCallbacksAndMessages(null);
        advertisingHandler.removeMessages(0);
        advertisingHandler.removeCallbacksAndMessages(null);
        scanStopHandler.removeMessages(0);
        scanStopHandler.removeCallbacksAndMessages(null);
        scanRestartHandler.removeMessages(0);
        scanRestartHandler.removeCallbacksAndMessages(null);

        // Advertising is stopped before scanning so that no pending frontDoorHandler task is left
        // to act.
        setAdvertising(false);

        // stopScan is skipped when the adapter is off, because the scanner cannot be used then.
        if (this.bluetoothAdapter.isEnabled()) {
            this.stopScan();
        }

        // A live link is only asked to disconnect, and its close runs in the disconnect callback.
        // Otherwise, closeGatt releases any half-open gatt and the RSSI timer right away.
        if (connected) {
            this.disconnectGatt();
        } else {
            this.closeGatt();
        }

        this.unregisterReceiver(this.notificationReceiver);
        this.unregisterReceiver(this.bluetoothStateReceiver);
        this.unregisterReceiver(this.serviceOffReceiver);
    }

    /**
     * With START_REDELIVER_INTENT the system redelivers this intent if the process is killed, so
     * the extras read here come back on restart.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Logger.debug(LOG_TAG, "onStartCommand");

        // Missing string extras become null. A null serialNumber disables the door advertising
        // path, and a null houseUuid is replaced with a literal in startScan.
        serialNumber = intent.getStringExtra("serialNumber");
        userId       = intent.getStringExtra("userId");
        houseUuid    = intent.getStringExtra("houseUuid");

        frontDoorRssi    = intent.getIntExtra("frontDoorRssi",    -84);
        elevatorHallRssi = intent.getIntExtra("elevatorHallRssi", -80);
        connectDelay     = intent.getLongExtra("connectDelay",    3000L);

        houseDoorRssi    = intent.getIntExtra("houseDoorRssi",    -77);
        houseDoorVibrator = intent.getBooleanExtra("houseDoorVibrator", true);

        advertisingDelay      = intent.getLongExtra("advertisingDelay",     0L);
        advertisingLongDelay  = intent.getLongExtra("advertisingLongDelay", 0L);
        elevatorTime          = intent.getLongExtra("elevatorTime",         13000L);

        // options
        notificationId = intent.getIntExtra("notificationId", 611912);
        foreground     = intent.getBooleanExtra("foreground", true);
        title          = intent.getStringExtra("title");
        text           = intent.getStringExtra("text");
        largeIcon      = intent.getIntExtra("large",  DimenResIds.largeIconRes);
        smallIcon      = intent.getIntExtra("small",  DimenResIds.smallIconRes);
        finishIcon     = intent.getIntExtra("finish", DimenResIds.finishIconRes);
        activityClassName = intent.getStringExtra("activity");

        Logger.info(LOG_TAG, "mConnectDelay : " + connectDelay + " houseDoorRssi : " + houseDoorRssi + " vibrator : " + houseDoorVibrator +
                " advertisingDelay : " + advertisingDelay + " advertisingLongDelay : " + advertisingLongDelay + " elevatorTime : " + elevatorTime);
        Log.i(LOG_TAG, "### mConnectDelay : " + connectDelay + " houseDoorRssi : " + houseDoorRssi + " vibrator : " + houseDoorVibrator +
                " advertisingDelay : " + advertisingDelay + " advertisingLongDelay : " + advertisingLongDelay + " elevatorTime : " + elevatorTime);

        // A disabled adapter only logs here. Scanning starts later through BluetoothStateReceiver
        // when the adapter reports STATE_ON.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Logger.warn(LOG_TAG, "BT not enabled");
        }
        // The service goes foreground before scanning starts, so startForeground runs on each
        // start command.
        if (foreground) {
            showNotification();
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            setScanning(true);
        }

        // START_REDELIVER_INTENT keeps the configuration extras available if the system restarts
        // the service.
        return START_REDELIVER_INTENT;
    }

    /**
     * The content intent opens the activity named by the "activity" extra. A null or unknown name
     * is caught, and an empty Intent is used instead.
     */
    private void showNotification() {
        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(activityClassName);
        } catch (ClassNotFoundException | NullPointerException ex) {
            ex.printStackTrace();
        }
        Intent notificationIntent = (activityClass != null) ? new Intent(getApplicationContext(), activityClass) : new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        int flag;

        // On API 31+ every PendingIntent must declare mutability, so FLAG_IMMUTABLE is used there;
        // older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // notificationId doubles as the request code, which keeps this PendingIntent apart from
        // the broadcast one below.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, flag);
        // This broadcast is handled by ServiceOffReceiver, which stops the service.
        // updateNotification reuses request code 344865 so its button matches the same
        // PendingIntent.
        Intent notificationReceiverIntent = new Intent("kr.co.chience.phonekey.sdk.receiver.notificationreceiver");

        PendingIntent calledIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            calledIntent = PendingIntent.getBroadcast(
                    this,
                    344865,
                    notificationReceiverIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            calledIntent = PendingIntent.getBroadcast(
                    this,
                    344865,
                    notificationReceiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        RemoteViews remoteViews;
        // The custom view shows the title and text, the large icon, and a tappable image set to
        // finishIcon. That image view carries the service-off broadcast.
        remoteViews = new RemoteViews(getPackageName(), LayoutResIds.notificationLayoutAltRes);
        remoteViews.setTextViewText(IdResIds.smallViewId, title);
        remoteViews.setTextViewText(IdResIds.finishViewId, text);
        remoteViews.setImageViewResource(IdResIds.parkingViewId, largeIcon);
        remoteViews.setImageViewResource(IdResIds.houseViewId, finishIcon);
        remoteViews.setOnClickPendingIntent(IdResIds.houseViewId, calledIntent);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling createNotificationChannel with an existing id updates the channel's name and
        // description instead of creating a second channel. Here both come from text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("phonekey_smart_foreground", text, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(text);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            nm.createNotificationChannel(channel);
        }

        // setOngoing(true) and setAutoCancel(false) keep the notification from being swiped away
        // or dismissed on tap while the service runs.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), largeIcon))
                        .setSmallIcon(smallIcon)
                        .setTicker(title)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(remoteViews)
                        .setContentTitle(title)
                        .setOngoing(true)
                        .setDefaults(3)
                        .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("phonekey_smart_foreground");
        }
        Notification notification = builder.build();
        // The LOCATION foreground service type is declared because scanning for BLE beacons runs
        // while the service is in the background.
        ServiceCompat.startForeground(this, notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }

    /**
     * Rebuilds the whole notification with the new title and text, which are stored for later
     * rebuilds. Calling startForeground again with the same notificationId replaces the
     * notification shown.
     */
    private void updateNotification(String title, String text) {
        this.title = title;
        this.text = text;

        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(activityClassName);
        } catch (ClassNotFoundException | NullPointerException ex) {
            ex.printStackTrace();
        }
        Intent notificationIntent = (activityClass != null) ? new Intent(getApplicationContext(), activityClass) : new Intent();

        // Android 12+ 지원
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, flag);
        RemoteViews remoteViews;
        remoteViews = new RemoteViews(getPackageName(), LayoutResIds.notificationLayoutAltRes);
        remoteViews.setTextViewText(IdResIds.smallViewId, title);
        remoteViews.setTextViewText(IdResIds.finishViewId, text);
        remoteViews.setImageViewResource(IdResIds.parkingViewId, largeIcon);
        remoteViews.setImageViewResource(IdResIds.houseViewId, finishIcon);
        // Same action and request code as in showNotification, so the service-off button keeps
        // working after an update.
        remoteViews.setOnClickPendingIntent(IdResIds.houseViewId, PendingIntent.getBroadcast(this, 344865,
                new Intent("kr.co.chience.phonekey.sdk.receiver.notificationreceiver"), flag));

        final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("phonekey_smart_foreground", text, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(text);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), largeIcon))
                        .setSmallIcon(smallIcon)
                        .setTicker(text)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(remoteViews)
                        .setContentTitle(title)
                        .setOngoing(true)
                        .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("phonekey_smart_foreground");
        }
        // Unlike showNotification, this call gives no foreground service type.
        startForeground(notificationId, builder.build());
    }

    /**
     * Only logs and delegates; it does not change scanning, advertising or connection state.
     */
    @Override
    public void unbindService(final ServiceConnection serviceConnection) {
        super.unbindService(serviceConnection);
        Logger.debug(LOG_TAG, "unbindService");
    }

    /**
     * Thin wrappers that log and dispatch. Callers use these so every start and stop of
     * advertising or scanning is logged.
     */
    private void setAdvertising(boolean enable) {
        if (enable) {
            Logger.debug(LOG_TAG, "Start Advertise");
            this.startAdvertising();
        } else {
            Logger.debug(LOG_TAG, "Stop Advertise");
            this.stopAdvertising();
        }
    }

    private void setScanning(boolean scan) {
        if (scan) {
            Logger.debug(LOG_TAG, "Start Scanning");
            this.startScan();
        } else {
            Logger.debug(LOG_TAG, "Stop Scanning(force)");
            stopScan();
        }
    }

    /**
     * Returns without advertising when the adapter or advertiser is missing or Bluetooth is off.
     */
    private void startAdvertising() {
        if (bluetoothAdapter == null) {
            return;
        }
        if (leAdvertiser == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }

        // One advertiseCallback is shared by all advertising, and the stack rejects a start whose
        // callback is already active, so any current advertisement is stopped first.
        this.stopAdvertising();

        // The encoded user id must give at least 16 hex chars, or substring throws.
        String userHex = StringCoder.encode(userId);
        // Chars 0-3 form the fourth UUID group and chars 4-15 the last. For example,
        // "0123456789abcdef" yields "f7520000-0000-00ee-0123-456789abcdef".
        String uuidLastPart = userHex.substring(0, 4) + '-' + userHex.substring(4, 16);
        String uuidStr = "f7520000-0000-00ee-" + uuidLastPart;
        final UUID uuid = UUID.fromString(uuidStr);
        // Connectable with a 2000 ms timeout, major and minor 0, and tx power -59.
        // handleScanResult also posts a stop after 1000 ms, so the shorter window normally wins.
        this.leAdvertiser.startAdvertising(this.buildAdvertiseSettings(true, 2000), this.buildAdvertiseData(uuid, (short) 0, (short) 0, (byte) -59), this.advertiseCallback);
    }

    /**
     * Keyed by timestamp, so two samples in the same millisecond keep only the later one.
     * Synchronizes on the map, like averageRssi.
     */
    private void recordRssiSample(final long now, int rssi) {
        synchronized (this.rssiSamples) {
            // A gap of more than 10 s starts a fresh window, so old readings do not mix with a new
            // approach.
            if (now - lastSampleTime > 10000L) {
                this.rssiSamples.clear();
            }
            lastSampleTime = now;
            this.rssiSamples.put(now, rssi);
        }
    }

    /**
     * Runs for every scan result. It reads the last iBeacon in the record, broadcasts it locally,
     * and then follows one of two paths: a GATT connection for a strong house beacon, or the door
     * advertising path with its elevator hall suppression.
     */
    private void handleScanResult(final BluetoothDevice device, final byte[] scanRecord, final int rssi) {
        String uuid = "";
        int major = 0;
        int minor = 0;
        BluetoothDevice bleDevice = device;
        if (scanRecord != null) {
            boolean foundId = false;
            // If a record holds several iBeacon structures, the last one wins.
            for (final ADStructure entry : ADPayloadParser.getInstance().parse(scanRecord)) {
                if (entry instanceof IBeacon) {
                    IBeacon iBeacon = (IBeacon) entry;
                    uuid = iBeacon.getUUID().toString();
                    major = iBeacon.getMajor();
                    minor = iBeacon.getMinor();
                    foundId = true;
                }
            }
            // Records without an iBeacon structure are ignored completely and are not broadcast.
            if (!foundId) {
                return;
            }
            // Each iBeacon seen goes out as a local "beacon_scan" broadcast with uuid, rssi, major
            // and minor, before any threshold is applied.
            Intent beaconScan = new Intent("beacon_scan");
            beaconScan.putExtra("uuid", "" + uuid);
            beaconScan.putExtra("rssi", rssi);
            beaconScan.putExtra("major", major);
            beaconScan.putExtra("minor", minor);
            LocalBroadcastManager.getInstance(PhonekeyBluetoothLeService.this.getApplicationContext()).sendBroadcast(beaconScan);
        } else {
            // Without a scan record, the local adapter's own address stands in as the device, and
            // the UUID is a fixed literal.
            bleDevice = this.bluetoothAdapter.getRemoteDevice(this.bluetoothAdapter.getAddress());
            uuid = "dummy_uuid";
        }

        // The connect path needs the house UUID and an RSSI strictly above houseDoorRssi. For
        // example, with -77, a reading of -70 qualifies and -77 does not.
        if (uuid.equals(this.houseUuid) && rssi > houseDoorRssi) {
            // The UUID string must end with the sender's MAC address in lowercase without colons.
            // For example, address AA:BB:CC:DD:EE:FF requires the ending "aabbccddeeff".
            if (!uuid.endsWith(bleDevice.getAddress().toLowerCase().replace(":", ""))) {
                return;
            }
            final long now = System.currentTimeMillis();
            this.recordRssiSample(now, rssi);
            this.averageRssi();

            long checkTime = System.currentTimeMillis();
            // No new attempt is made within connectDelay of the last GATT activity or connect
            // start. For example, with 3000 ms and activity at t=10000, results before t=13000
            // return here.
            if (checkTime < lastGattActivityTime + connectDelay || checkTime < connectStartTime + connectDelay) {
                return;
            }
            // Only one connection is opened at a time. The checks below still run for later hits
            // while connected or connecting.
            if (!connected && !connecting) {
                connectStartTime = System.currentTimeMillis();
                // Resetting the RSSI makes the command-02 check treat the link as weak until the
                // first readRemoteRssi result comes back.
                remoteRssi = -100;
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(bleDevice.getAddress());

                // Scanning pauses while the connection is set up and resumes 6.5 s later whether
                // or not the link succeeds.
                PhonekeyBluetoothLeService.this.setScanning(false);
                connectDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setScanning(true);
                    }
                }, 6500L);

                if (bluetoothDevice != null) {
                    // autoConnect false makes a direct, one-shot attempt, and TRANSPORT_LE forces
                    // a BLE link to a dual-mode device. The returned object is stored for the
                    // callbacks and closeGatt.
                    gatt = bluetoothDevice.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    connecting = true;
                } else {
                    Logger.error(LOG_TAG, "mBluetoothDevice is null");
                }
            }
            // Posted for every result that passes the throttle, not only when a connection starts.
            // A connect callback clears all of them, and otherwise each one closes the pending
            // gatt 20 s later.
            timeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(LOG_TAG, "mTimeOutHandler : " + connected + " " + connecting);
                    if (!connected) {
                        connected = false;
                        connecting = false;
                        PhonekeyBluetoothLeService.this.closeGatt();
                        Logger.warn(LOG_TAG, "Time Out Connect");
                    }
                }
            }, 20000L);
        } else if (this.isDoorUuid(uuid, major) || this.isElevatorHallUuid(uuid, major) || this.houseUuid.equals(uuid)) {
            // Elevator hall beacons weaker than elevatorHallRssi are ignored and do not refresh
            // lastElevatorTime.
            if (this.isElevatorHallUuid(uuid, major) && rssi < elevatorHallRssi) {
                return;
            }
            // A strong elevator hall sighting starts the window in which door sightings are
            // suppressed.
            if (this.isElevatorHallUuid(uuid, major)) {
                Logger.debug(LOG_TAG, "isElevator is true");
                lastElevatorTime = System.currentTimeMillis();
            }

            final long now = System.currentTimeMillis();
            final long elevDiff = now - this.lastElevatorTime;
            // The door beacon is ignored for elevatorTime ms after an elevator hall sighting. For
            // example, with the default 13000, a door seen 5000 ms after the hall stops
            // advertising and returns.
            if (this.isDoorUuid(uuid, major) && elevDiff < elevatorTime) {
                Logger.debug(LOG_TAG, "both find : " + rssi);
                this.setAdvertising(false);
                return;
            }
            if (this.isElevatorHallUuid(uuid, major)) {
                this.elevatorHallHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(LOG_TAG, "Now Elevator Hall Scan & Time Delay 50S");
                    }
                }, 60000);
                this.setAdvertising(false);
                return;
            }
            // A house beacon that reaches this point did not pass the connect-path conditions
            // above and causes nothing further.
            if (this.houseUuid.equals(uuid)) {
                return;
            }

            Logger.debug(LOG_TAG, "mFrontMinRssi : " + frontDoorRssi + " cur rssi : " + rssi);
            // Only the door beacon gets past this point. Its RSSI must be strictly above
            // frontDoorRssi; with -84, a reading of -84 is rejected.
            if (rssi <= frontDoorRssi) {
                return;
            }
            // The serial number comes from onStartCommand, and without it no advertising is
            // started.
            if (this.serialNumber == null) {
                Logger.debug(LOG_TAG, "empty serial number");
                return;
            }

            // Every third count uses the long delay. For example, with advertisingDelay 0 and
            // count 3, a trigger must wait advertisingLongDelay after the last success.
            long delay = advertisingDelay;
            if (advertisingCount % 3 == 0) {
                delay = advertisingLongDelay;
            }

            // Measured from the last successful start, not from the last attempt, so failed starts
            // do not delay retries.
            if (now < lastAdvertisingSuccessTime + delay) {
                return;
            }

            Logger.debug(LOG_TAG, "Front Open!!! : " + rssi);
            // startAdvertising stops any current advertisement first, so repeated hits restart it
            // rather than stacking.
            PhonekeyBluetoothLeService.this.setAdvertising(true);
            // Any pending stop is dropped so the 1000 ms window runs from the latest trigger. A
            // steady stream of strong door sightings therefore keeps advertising alive.
            this.frontDoorHandler.removeMessages(0);
            this.frontDoorHandler.removeCallbacksAndMessages(null);
            this.frontDoorHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAdvertising(false);
                }
            }, 1000L);
        }
    }

    /**
     * Stops the advertisement bound to the shared advertiseCallback. Unlike startAdvertising, it
     * does not check whether Bluetooth is enabled.
     */
    private void stopAdvertising() {
        if (bluetoothAdapter == null) {
            return;
        }
        if (leAdvertiser == null) {
            return;
        }
        leAdvertiser.stopAdvertising(advertiseCallback);
    }

    /**
     * Second half of the scan cycle: restarts scanning and schedules the next stop after 300000
     * ms. Because the pair reschedule each other, the cycle runs until onDestroy clears both.
     */
    private Handler scanRestartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.info(LOG_TAG, "mReScaningStartHandler");
            setScanning(true);
            scanStopHandler.sendEmptyMessageDelayed(0, 300000L);
        }
    };

    /**
     * First half of the scan cycle: stops scanning, which also cancels RSSI polling, and schedules
     * the restart after 3000 ms.
     */
    private Handler scanStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.info(LOG_TAG, "mReScaningStopHandler");
            setScanning(false);
            scanRestartHandler.sendEmptyMessageDelayed(0, 3000L);
        }
    };

    /**
     * Starts one low-latency scan with aggressive matching and a single manufacturer-id filter.
     * Every result goes to scanCallback.
     */
    @SuppressLint({"MissingPermission"})
    private void startScan() {
        Logger.debug(LOG_TAG, "startScan()");

        // Repeated calls from the scan cycle, the Bluetooth state receiver or the connect path are
        // ignored while a scan is running.
        if (scanning) {
            Logger.warn(LOG_TAG, "aleady startScan()");
            return;
        }

        scanning = true;

        // The scanner is fetched again here because getBluetoothLeScanner returns null while the
        // adapter is off. After a Bluetooth restart, this picks up a usable scanner.
        this.bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
        this.leAdvertiser = this.bluetoothAdapter.getBluetoothLeAdvertiser();
        try {
            // handleScanResult calls houseUuid.equals on the door path, so a non-null placeholder
            // is set before any result can arrive.
            if (houseUuid == null) {
                houseUuid = "houseUuid";
            }
            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            // An empty data array with manufacturer id 76 matches any advertisement that carries
            // that id, whatever its payload.
            filterBuilder.setManufacturerData(76, new byte[0]);
            ScanFilter scanFilter = filterBuilder.build();
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
            List<ScanFilter> filters = Collections.singletonList(scanFilter);
            settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            ScanSettings scanSettings = settingsBuilder.build();
            this.leScanner.startScan(filters, scanSettings, this.scanCallback);
        } catch (Exception ex) {
            // A failure, such as a null scanner, clears the flag so a later call can retry.
            scanning = false;
            Logger.warn(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Clears the flag before stopping so startScan can run again, even if stopScan throws.
     */
    @SuppressLint({"MissingPermission"})
    private void stopScan() {
        Logger.debug(LOG_TAG, "stopScan()");
        scanning = false;

        try {
            this.leScanner.stopScan(this.scanCallback);
        } catch (Exception ex) {
            Logger.warn(LOG_TAG, ex.getLocalizedMessage());
        }

        // Also cancels the RSSI timer, so a scan cycle stop or Bluetooth turning off ends RSSI
        // polling for a live link as well.
        if (this.rssiTimer != null) {
            this.rssiTimer.cancel();
        }
        if (this.rssiTimerTask != null) {
            this.rssiTimerTask.cancel();
        }
    }

    /**
     * Returned by onBind; it exposes no methods, so a bound client gets no handle on the service.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Acts only on a live link. It clears the flags and requests a disconnect, and the gatt is
     * closed later in onConnectionStateChange when STATE_DISCONNECTED arrives.
     */
    private void disconnectGatt() {
        Logger.info(LOG_TAG, "disconnectGatt() : " + connected);
        if (gatt != null && connected) {
            connected = false;
            connecting = false;
            gatt.disconnect();
        }
    }

    /**
     * Releases the gatt whatever the connection state and clears the field, so later code sees no
     * connection. It also cancels RSSI polling.
     */
    private void closeGatt() {
        Logger.info(LOG_TAG, "closeGatt()");
        connected = false;
        connecting = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
            Logger.info(LOG_TAG, "gatt close");
        }
        if (rssiTimer != null) {
            rssiTimer.cancel();
            Logger.info(LOG_TAG, "timer cancel");
        }
        if (rssiTimerTask != null) {
            rssiTimerTask.cancel();
            Logger.info(LOG_TAG, "tasl close");
        }
    }

    /**
     * Receives the app-defined notification action and rebuilds the notification from its "title"
     * and "content" extras.
     */
    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug(LOG_TAG, "NotificationReceiver");
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("content");
            updateNotification(title, text);
        }
    }

    /**
     * Follows adapter power changes so the scan matches them: it stops the scan and drops the link
     * when Bluetooth turns off, and starts scanning when it turns on.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            intent.getAction();
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Intermediate states only log. The ERROR default for a missing extra matches no case
            // and does nothing.
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Logger.debug(LOG_TAG, "BT OFF");
                    PhonekeyBluetoothLeService.this.stopScan();
                    PhonekeyBluetoothLeService.this.disconnectGatt();
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.debug(LOG_TAG, "BT TURNING OFF");
                    break;

                case BluetoothAdapter.STATE_ON:
                    Logger.debug(LOG_TAG, "BT ON");
                    PhonekeyBluetoothLeService.this.startScan();
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    Logger.debug(LOG_TAG, "BT TURNING ON");
                    break;
            }
        }
    }

    /**
     * Handles the notification button's broadcast by telling local listeners to finish and then
     * stopping this service, which runs onDestroy.
     */
    private class ServiceOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Logger.info(LOG_TAG, "ServiceOff : " + action);

            // The local "finish" broadcast is sent before the stop, so listeners in the app hear
            // it while the service still exists.
            Intent finish = new Intent("kr.co.chience.phonekey.sdk.finish");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(finish);

            context.stopService(new Intent(context, PhonekeyBluetoothLeService.class));
        }
    }
}
