package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encoding of the BLE credential (user id / auth key): 16 lower-case hex chars (8 bytes), the part
 * the door frames and the lobby advert carry. The original algorithm is not in the tree; this one
 * is a plain deterministic digest (first 8 bytes of SHA-256 of the lower-cased input, null as "").
 */
public class StringCoder {

	public static String encode(String value) {
		String in = value == null ? "" : value.toLowerCase(java.util.Locale.ROOT);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(in.getBytes(StandardCharsets.UTF_8));
			byte[] head = new byte[8];
			System.arraycopy(digest, 0, head, 0, head.length);
			return HexUtil.bytesToHex(head);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
