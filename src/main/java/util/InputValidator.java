package util;

/**
 * Checks of the BLE credentials before a service or a registration starts; null is invalid.
 */
public class InputValidator {

	/** Auth key / user id: 16 hex chars. */
	public static boolean isValidAuth(String value) {
		return value != null && value.matches("[0-9a-fA-F]{16}");
	}

	/** Key serial: 8 hex chars. */
	public static boolean isValidSerial(String value) {
		return value != null && value.matches("[0-9a-fA-F]{8}");
	}

	/** UUID in the 8-4-4-4-12 hex form. */
	public static boolean isValidUuid(String value) {
		return value != null
				&& value.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
	}
}
