package listener;

/** What BleServiceController reports to its host (Main_Activity implements it). */
public interface ServiceCallback {
    /** A start failed: 2 no multi-advertising, 3 Bluetooth off, 4 GPS off, 5 permission, 6 auth, 7 serial, 8 uuid. */
    void onError(int code);

    /** The service start was requested. */
    void onStarted();

    /** An iBeacon was scanned by the running service. */
    void onBeaconScanned(String uuid, int rssi, int major, int minor);

    /** The service was stopped from its notification. */
    void onFinish();

    /** type 0 = Bluetooth, 1 = GPS; value 0 = on, 1 = off. */
    void onStateChanged(int type, int value);
}
