/*
 * Part of the stub server (see StubServer): the app's wire encoding, DES/CBC/PKCS5Padding with
 * IV 1..8 and Base64, keyed with the app's key string through DESKeySpec (its first 8 bytes).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Des {

	/** The app's placeholder key literal, the same on both sides. */
	static final String KEY = System.getProperty("stub.des.key", "YOUR_DES_KEY");
	/** The key of the member server's requests (Perference.DES_SING_KEY, ActivityUtils). */
	static final String SIGN_KEY = System.getProperty("stub.des.signkey", "CHANGEME");

	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	static String encrypt(String text) throws RuntimeException {
		return encrypt(text, KEY);
	}

	static String encrypt(String text, String key) throws RuntimeException {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(String base64) throws Exception {
		return decrypt(base64, KEY);
	}

	static String decrypt(String base64, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String keyText) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyText.getBytes(StandardCharsets.UTF_8)));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(IV));
		return cipher;
	}
}
