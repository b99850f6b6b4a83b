/*
 * Hashes the string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 hex characters,
 * two per byte.
 */
package cn.com.ixrarex.bailianmobile.payment;

import java.security.MessageDigest;

/**
 * 数据签名：MD5摘要，32位小写十六进制（调用方需要大写时自行toUpperCase）
 */
public class MD5 {

	public static String encrypt(String src) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(src.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a byte such as -1 into 255 ("ff"), and one-digit values such
			// as 0x0a get a leading zero.
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
