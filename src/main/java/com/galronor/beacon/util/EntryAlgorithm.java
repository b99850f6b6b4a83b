/*
 * Encrypts and decrypts byte arrays with XXTEA under a fixed key taken from a string literal.
 * encrypt packs the bytes into little-endian ints, appends the plain length as an extra int, runs
 * the mixing rounds forward and unpacks every int. decrypt packs the ciphertext, runs the rounds
 * backward, and uses the trailing int to cut the output back to the plain length.
 */
package com.galronor.beacon.util;

import java.io.UnsupportedEncodingException;

public final class EntryAlgorithm {

	private EntryAlgorithm() {
	}

	// XXTEA 轮函数
	private final static int mixRound(int sum, int y,
			int z, int p, int e, int[] k) {
		return (z >>> 5 ^ y << 2)
				+ (y >>> 3 ^ z << 4)
				^ (sum ^ y)
				+ (k[(p & 0x3 ^ e)] ^ z);
	}

	// 整型数组转字节数组，len为true时末尾元素保存原始长度
	private final static byte[] toBytes(int[] to, boolean len) {
		int n = to.length << 2;
		// With len set, the last int is the byte count to keep, and a count larger than the buffer
		// returns null; for example, 3 ints give n = 12, and a stored 5 yields 5 bytes.
		if (len) {
			int m = to[(to.length - 1)];
			if (m > n)
				return null;
			n = m;
		}
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++)
			data[i] = (byte) (to[(i >>> 2)] >>> ((i & 0x3) << 3) & 0xFF);
		return data;
	}

	// 字节数组按小端转整型数组，bool为true时在末尾追加原始长度
	private final static int[] toInts(byte[] data, boolean bool) {
		// Rounds up to whole ints, and missing high bytes stay zero; for example, 5 bytes give 2
		// ints, or 3 with the length slot, where to[2] = 5.
		int i = (data.length & 0x3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
		int[] to;
		if (bool) {
			to = new int[i + 1];
			to[i] = data.length;
		} else {
			to = new int[i];
		}
		for (int j = 0; j < data.length; j++)
			to[(j >>> 2)] |= (data[j] & 0xFF) << ((j & 0x3) << 3);

		return to;
	}

	public final static byte[] decrypt(byte[] data) {
		byte[] key = null;
		byte[] buffer = null;
		try {
			key = "YOUR_ENCRYPTION_KEY".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// An empty input comes back as the same array, and a null input throws at data.length.
		if (data.length == 0)
			return data;

		int n, e;
		int[] v = toInts(data, false);
		int[] k = toInts(key, false);
		int l = v.length;
		if (l > 1) {
			// Round count is 6 + 52 / l; for example, l = 3 gives 23 rounds.
			int o = 52 / l + 6;
			// A key shorter than 16 bytes is zero-padded to four ints; mixRound indexes only k[0]
			// to k[3], because (p & 3 ^ e) is in 0..3, so key bytes past 16 are ignored.
			if (k.length < 4) {
				// 密钥不足4个整型时补零
				int[] paddedKey = new int[4];
				System.arraycopy(k, 0, paddedKey, 0, k.length);
				k = paddedKey;
			}
			int z = v[0];

			// Starts sum at rounds times the step and removes one step per round until it reaches
			// zero, retracing encrypt's sums in reverse; int overflow wraps the same way on both
			// sides.
			int sum = o * -1640531527;
			while (sum != 0) {
				e = sum >>> 2 & 0x3;
				n = l - 1;
				for (; n > 0; n--) {
					int z2 = v[(n - 1)];
					z = v[n] -= mixRound(sum, z, z2, n, e, k);
				}
				int y2 = v[(l - 1)];
				z = v[0] -= mixRound(sum, z, y2, n, e, k);
				sum -= -1640531527;
			}

		}
	
		buffer = toBytes(v, true);
	
		return buffer;
	}

	public final static byte[] encrypt(byte[] data) {
		byte[] key = null;
		byte[] buffer = null;
		try {
			key = "YOUR_ENCRYPTION_KEY".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if (data.length == 0)
			return data;

		int n, e;
		int[] v = toInts(data, true);
		int[] k = toInts(key, false);

		int l = v.length;
		// Because of the length slot, any non-empty input gives at least 2 ints, so encrypt always
		// runs the rounds.
		if (l > 1) {
			int q = 6 + 52 / l;
			if (k.length < 4) {
				// 密钥不足4个整型时补零
				int[] paddedKey = new int[4];
				System.arraycopy(k, 0, paddedKey, 0, k.length);
				k = paddedKey;
			}
			int z = v[(l - 1)];
			int sum = 0;
			while (true) {
				if (q <= 0)
					break;
				q--;
				sum += -1640531527;
				e = sum >>> 2 & 0x3;
				for (n = 0; n < l - 1; n++) {
					int y = v[(n + 1)];
					z = v[n] += mixRound(sum, y, z, n, e, k);
				}
				int z2 = v[0];
				z = v[(l - 1)] += mixRound(sum, z2, z, n, e, k);
			}
		}
		buffer = toBytes(v, false);
		return buffer;

	}
}
