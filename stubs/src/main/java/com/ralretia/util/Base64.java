/*
 * Stand-in for the framework's Base64: binary to text and back (java.util.Base64).
 */
package com.ralretia.util;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
