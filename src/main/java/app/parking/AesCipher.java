/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and passes the ciphertext as
 * Base64 without line breaks. Each call rebuilds the same key and uses the shared iv, so text
 * produced by encrypt decrypts back with decrypt. ServerRequester uses this pair for request
 * bodies and for replies.
 */
package app.parking;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCipher
{
	/**
	 * Both methods share this value. AES-CBC needs exactly 16 bytes here, so a string of any other
	 * byte length makes Cipher.init throw InvalidAlgorithmParameterException.
	 */
	static String iv = "aw90rela942f65u2";
	
    /**
     * Undoes encrypt in reverse order. A wrong key or iv, or damaged text, usually fails as
     * BadPaddingException, and every exception reaches the caller.
     */
    public static String decrypt(String a_strPayload)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        String key = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";

        SecretKey secureKey = new SecretKeySpec(key.getBytes(), "AES");

        Cipher c = null;

        c = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] decodedValue = Base64.decode(a_strPayload.getBytes(), Base64.NO_WRAP);

        IvParameterSpec ivParamSpec = new IvParameterSpec(iv.getBytes("UTF-8"));

        c.init(Cipher.DECRYPT_MODE, secureKey, ivParamSpec);

        byte[] decValue = c.doFinal(decodedValue);

        return new String(decValue, "UTF-8");
    }

    public static String encrypt(String a_strPayload)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        String key = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";

        SecretKey secureKey = new SecretKeySpec(key.getBytes(), "AES");

        Cipher c = null;

        c = Cipher.getInstance("AES/CBC/PKCS5Padding");

        IvParameterSpec ivParamSpec = new IvParameterSpec(iv.getBytes());

        c.init(Cipher.ENCRYPT_MODE, secureKey, ivParamSpec);

        // The plaintext is encoded as UTF-8 to match the UTF-8 decoding in decrypt.
        byte[] encVal = c.doFinal(a_strPayload.getBytes("UTF-8"));

        byte[] encValue = Base64.encode(encVal, Base64.NO_WRAP);

        return new String(encValue);
    }
}
