package app.phonekey.callback;

/**
 * Progress of a house-door opening (HouseDoorBleController); implemented by Notification_Dp_Activity.
 */
public interface ConnectionListener {
	/** Checks passed, scanning starts. */
	void onStarted();

	/** Could not start: 3 BT off, 4 location off, 5 no permission. */
	void onFailed(int code);

	/** 0 scan, 1 connecting, 2 connected, 3 failed (133), 4 timeout (19), 5 notify on, 6 written, 7 done. */
	void onProcess(int code);
}
