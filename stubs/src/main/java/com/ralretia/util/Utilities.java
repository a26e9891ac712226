/*
 * Stand-in for the framework's Utilities: the clock, hex dumps, big-endian ints out of byte arrays, interpolation.
 */
package com.ralretia.util;

public class Utilities {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static long getTime() {
		return System.currentTimeMillis();
	}

	/**
	 * @return the bytes as lower-case hex, two digits each
	 */
	public static String dumpRawBytes(byte[] bytes) {
		StringBuilder buf = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			buf.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		return buf.toString();
	}

	public static int createInteger(byte[] bytes) {
		return createInteger(bytes, 0);
	}

	/**
	 * @return the big-endian int (as DataOutputStream writes it) at offset
	 */
	public static int createInteger(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}

	public static float interpolate(float from, float to, float fraction) {
		return from + (to - from) * fraction;
	}

	public static double interpolate(double from, double to, double fraction) {
		return from + (to - from) * fraction;
	}
}
