/*
 * Stand-in for the framework's Credential: an id and a secret, compared as a digest. Types: "plain" (the
 * secret itself) and "md5" (its MD5; a credential database stores it as lower-case hex).
 */
package com.ralretia.util;

import java.security.MessageDigest;

public class Credential {

	private final boolean fMD5;
	private String fID;
	private byte[] fDigest;

	private Credential(boolean md5) {
		fMD5 = md5;
	}

	public static Credential createInstance(String type) {
		if ("plain".equalsIgnoreCase(type))
			return new Credential(false);
		if ("md5".equalsIgnoreCase(type))
			return new Credential(true);
		throw new IllegalArgumentException("unknown credential type: " + type);
	}

	public void setID(String id) {
		fID = id;
	}

	public String getID() {
		return fID;
	}

	public void setSecret(byte[] secret) {
		fDigest = fMD5 ? new TBMD5MessageDigest().digest(secret) : secret.clone();
	}

	/**
	 * Sets the secret as a credential database stores it.
	 */
	void setStoredSecret(String stored) {
		if (!fMD5) {
			fDigest = stored.getBytes();
			return;
		}
		if (stored.length() % 2 != 0)
			throw new IllegalArgumentException("stored md5 of " + fID + " is not hex");
		byte[] digest = new byte[stored.length() / 2];
		for (int i = 0; i < digest.length; i++)
			digest[i] = (byte) Integer.parseInt(stored.substring(2 * i, 2 * i + 2), 16);
		fDigest = digest;
	}

	public boolean match(Credential other) {
		return other != null && fMD5 == other.fMD5 && fID != null && fID.equals(other.fID)
				&& fDigest != null && other.fDigest != null && MessageDigest.isEqual(fDigest, other.fDigest);
	}
}
