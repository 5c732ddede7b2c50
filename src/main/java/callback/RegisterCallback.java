package callback;

/**
 * Result of a household door-lock registration (BleDoorConnector); implemented by RegDoorPhoneDialog.
 */
public interface RegisterCallback {
	/** Registered; the lock's service UUID ("e8beda40-d04e-460d-b97a-" + MAC without colons). */
	void onSuccess(String serviceUuid);

	/** Failure code: 2 no multi-advertising, 3 BT off, 4 GPS off, 5 no permission, 6 bad auth, 7 bad serial, 9/10 disconnect 19/133, 12 refused by the lock. */
	void onFailed(int code);

	/** type 0 = Bluetooth, 1 = GPS; state 0 = on, 1 = off. */
	void onStatus(int type, int state);
}
