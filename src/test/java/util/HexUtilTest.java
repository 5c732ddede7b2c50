/*
 * Unit tests that check HexUtil's conversions, StringCoder.encode and InputValidator's format
 * checks against fixed inputs, each with an expected output or an accept or reject result.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hex helpers of the BLE frames and the credential checks. */
public class HexUtilTest {

	@Test
	public void framesRoundTripThroughHex() {
		byte[] frame = {(byte) 0xFF, 0x01, 0x0C, 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x02, 0x31, 0x15, 0x27, 0x3B};
		assertEquals("ff010c0123456789abcdef023115273b", HexUtil.bytesToHex(frame));
		// The uppercase string goes through HexUtil.encode before hexToBytes, and the bytes that
		// come back must equal the original frame.
		assertArrayEquals(frame, HexUtil.hexToBytes(HexUtil.encode("FF010C0123456789ABCDEF023115273B")));
		// Both empty and null input give null, not an empty string.
		assertNull(HexUtil.bytesToHex(new byte[0]));
		assertNull(HexUtil.bytesToHex(null));
		// intToHex gives lowercase with no padding, so 10 yields "a", not "0a".
		assertEquals("a", HexUtil.intToHex(10));
		assertEquals(0xAA, HexUtil.hexToInt("AA"));
		String code = StringCoder.encode("0123456789ABCDEF");
		// The code must be at least 16 lowercase hex characters, and the next assertion shows it
		// ignores letter case, since upper and lower case input give the same code.
		assertTrue(code.matches("[0-9a-f]{16,}"));
		assertEquals(code, StringCoder.encode("0123456789abcdef"));
	}

	@Test
	public void validatorAcceptsOnlyWellFormedCredentials() {
		// An auth value must be exactly 16 hex characters: 15 fails, and a non-hex G in place of F
		// fails.
		assertTrue(InputValidator.isValidAuth("0123456789ABCDEF"));
		assertFalse(InputValidator.isValidAuth("0123456789ABCDE"));
		assertFalse(InputValidator.isValidAuth("0123456789ABCDEG"));
		assertFalse(InputValidator.isValidAuth(null));
		// A serial passes at 8 digits and fails at 7.
		assertTrue(InputValidator.isValidSerial("02311527"));
		assertFalse(InputValidator.isValidSerial("0231152"));
		assertFalse(InputValidator.isValidSerial(null));
		assertTrue(InputValidator.isValidUuid("e8beda40-d04e-460d-b97a-aabbccddeeff"));
		// The same 32 hex digits fail without their hyphens.
		assertFalse(InputValidator.isValidUuid("e8beda40d04e460db97aaabbccddeeff"));
		assertFalse(InputValidator.isValidUuid(null));
	}
}
