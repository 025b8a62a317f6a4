/*
 * Undoes XXTEA encryption: the data and key bytes are read as little-endian ints, every word is
 * unmixed over 6 + 52/n rounds, and the words are written back out as bytes.
 */
package com.DravoMex.utils;

/**
 * XXTEA block cipher (decryption) over 32-bit little-endian words with a 128-bit key.
 */
public class XXTEA {
	private static final int DELTA = 0x9E3779B9;

	public static byte[] decrypt(byte[] data, byte[] key) {
		int[] v = toInts(data);
		int[] k = toInts(key);
		int n = v.length;
		// Fewer words mean more rounds, so 2 words give 6 + 26 = 32 rounds and 13 words give 10.
		int rounds = 6 + 52 / n;
		int sum = rounds * DELTA;
		int y = v[0];
		int z;
		while (rounds-- > 0) {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p >= 0; p--) {
				z = v[(p + n - 1) % n];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			sum -= DELTA;
		}
		byte[] out = new byte[n * 4];
		for (int i = 0; i < n; i++) {
			System.arraycopy(ByteOperator.intToByteArray(v[i]), 0, out, i * 4, 4);
		}
		return out;
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static int[] toInts(byte[] data) {
		// Input shorter than two words, or not a whole number of words, is refused, so n is never
		// below 2.
		if (data.length < 8 || data.length % 4 != 0) {
			throw new IllegalArgumentException("XXTEA needs a multiple of 4 bytes, at least 8");
		}
		int[] result = new int[data.length / 4];
		for (int i = 0; i < result.length; i++) {
			result[i] = ByteOperator.byteArray4int(data, i * 4);
		}
		return result;
	}
}
