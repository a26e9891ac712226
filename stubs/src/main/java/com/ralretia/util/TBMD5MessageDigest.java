/*
 * Stand-in for the framework's TBMD5MessageDigest: the MD5 digest of a byte array (through java.security).
 */
package com.ralretia.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TBMD5MessageDigest {

	public byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is missing from this Java runtime", e);
		}
	}
}
