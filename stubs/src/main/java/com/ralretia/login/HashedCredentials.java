/*
 * Stand-in for the framework's login HashedCredentials: a login and the password's hash the publisher's
 * services gave (kept in place of the password), with the partner account it came from if any.
 */
package com.ralretia.login;

public class HashedCredentials extends Credentials {
	private final String fLogin;
	private final String fHash;
	private final String fPartnerID;
	private final String fPartnerUserID;

	public HashedCredentials(String login, String hash, String partnerID, String partnerUserID) {
		fLogin = login;
		fHash = hash;
		fPartnerID = partnerID;
		fPartnerUserID = partnerUserID;
	}

	@Override
	public String getLogin() {
		return fLogin;
	}

	/** the password's hash */
	public String getPassword() {
		return fHash;
	}

	@Override
	public String getPasswordHash() {
		return fHash;
	}

	@Override
	public String getPartnerId() {
		return fPartnerID;
	}

	public String getPartnerUserID() {
		return fPartnerUserID;
	}
}
