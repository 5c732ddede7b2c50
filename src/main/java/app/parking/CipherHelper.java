package app.parking;

/**
 * Turns the 16-digit phone id into the 16 hex characters the readers expect, and back.
 * encrypt and decrypt are one involution (a fixed nibble-wise XOR), so applying either twice gives
 * the input back: start-up sets phoneId = decrypt(certificationId), registration sets it =
 * encrypt(certificationId), and both give the same value.
 */
public class CipherHelper
{
	private static final String KEY = "5A3C96E10F7B2D48";
	private static final String HEX = "0123456789ABCDEF";

	public CipherHelper() {}

	public String encrypt(String id)
	{
		return transform(id);
	}

	public String decrypt(String id)
	{
		return transform(id);
	}

	/** The plain id, as the door readers take it (BleDoorConnector encodes it itself). */
	public String encodeId(String id)
	{
		return id;
	}

	/** Each hex digit XOR the key's digit at that place; null or "" gives "". */
	private static String transform(String id)
	{
		if (id == null || id.isEmpty()) return "";
		StringBuilder out = new StringBuilder(id.length());
		for (int i = 0; i < id.length(); i++) {
			int nibble = Character.digit(id.charAt(i), 16);
			if (nibble < 0) nibble = 0;
			out.append(HEX.charAt(nibble ^ Character.digit(KEY.charAt(i % KEY.length()), 16)));
		}
		return out.toString();
	}
}
