/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns it as Base64 without line
 * breaks. The key text is turned into key bytes by keySpec, and the IV text's UTF-8 bytes are used
 * directly.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 会员卡字段加密：AES/CBC/PKCS5Padding，结果Base64（无换行）。
 * 密钥为clientKey加时间戳最后四位，向量为时间戳加"bl"（16字节）。
 * 密钥文本不是16/24/32字节时，按UTF-8字节补0或截取为16字节（占位密钥也能用）。
 */
public class AESUtil {

	public static String encrypt(String key, String data, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV text must give exactly 16 UTF-8 bytes; otherwise init throws and the exception
		// reaches the caller.
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv.getBytes("UTF-8")));
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] raw = key.getBytes("UTF-8");
		if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
			// Any other length is cut or zero-filled to 16 bytes: a 20-byte key keeps its first 16
			// bytes, a 10-byte key gets 6 zero bytes appended.
			raw = Arrays.copyOf(raw, 16);
		}
		return new SecretKeySpec(raw, "AES");
	}
}
