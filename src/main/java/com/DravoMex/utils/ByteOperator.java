/*
 * Converts between numbers and byte arrays, and copies, reverses or hex-prints arrays for the
 * camera frame code; CamProtocolUtils and XXTEA pair the writers here with the readers of the same
 * width.
 */
package com.DravoMex.utils;

/**
 * Byte helpers for the camera protocol; every multi-byte number is little-endian.
 */
public class ByteOperator {

	public static String byteArrayToHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The high nibble comes first, in lower-case digits, so byte 0xA5 gives "a5".
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}

	public static byte[] reverseByteArray(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = data[data.length - 1 - i];
		}
		return result;
	}

	/** Copies src[srcFrom..srcTo] (srcTo inclusive) into dst from dstPos. */
	public static void byteArrayCopy(byte[] dst, int dstPos, byte[] src, int srcFrom, int srcTo) {
		// Both ends are inclusive, so copying from index 0 to index 1 moves two bytes.
		System.arraycopy(src, srcFrom, dst, dstPos, srcTo - srcFrom + 1);
	}

	public static byte[] intTobyteArray2(int value) {
		// The low byte comes first and higher bits are dropped, so 0x1234 gives {0x34, 0x12}.
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static byte[] shortToByteArray(short value) {
		return intTobyteArray2(value);
	}

	public static short byteArrayToShort(byte[] data, int off) {
		// The high byte needs no mask because the cast to short keeps only 16 bits.
		return (short) ((data[off] & 0xFF) | (data[off + 1] << 8));
	}

	public static int byteArray4int(byte[] data, int off) {
		return (data[off] & 0xFF) | ((data[off + 1] & 0xFF) << 8) | ((data[off + 2] & 0xFF) << 16) | (data[off + 3] << 24);
	}
}
