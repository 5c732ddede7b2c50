package app.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CipherHelperTest {

	@Test
	public void encryptIsAnInvolutionGivingSixteenHexChars() {
		CipherHelper cipher = new CipherHelper();
		String id = "1712345678901234";
		String certificationId = cipher.encrypt(id);
		assertTrue(certificationId.matches("[0-9A-F]{16}"));
		assertNotEquals(id, certificationId);
		// Start-up (decrypt) and registration (encrypt) must derive the same table key.
		assertEquals(id, cipher.encrypt(certificationId));
		assertEquals(cipher.encrypt(certificationId), cipher.decrypt(certificationId));
		assertEquals(certificationId, cipher.encodeId(certificationId));
		assertEquals("", cipher.encrypt(""));
	}
}
