/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns lower-case hex.
 */
package org.apache.cordova.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要.
 */
public class MD5Utils {

	/**
	 * 返回字符串 UTF-8 字节的 MD5 小写十六进制串；len 为 16 时取中间 16 位，否则为 32 位.
	 */
	public static String string2MD5(String s, int len) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte as two hex digits, so -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			// Characters 8 to 23 of the hex are digest bytes 4 to 11. Any len other than 16, such
			// as 20, still gives all 32 characters.
			return len == 16 ? sb.substring(8, 24) : sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
