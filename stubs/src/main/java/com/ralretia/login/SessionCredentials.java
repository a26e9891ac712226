/*
 * Stand-in for the framework's login SessionCredentials: a partner's session (partner 12 is Steam): the user's
 * id there and the session token the publisher's services gave.
 */
package com.ralretia.login;

public class SessionCredentials extends Credentials {
	private final int fPartnerID;
	private final String fPartnerUserID;
	private final String fSessionToken;

	public SessionCredentials(int partnerID, String partnerUserID, String sessionToken) {
		fPartnerID = partnerID;
		fPartnerUserID = partnerUserID;
		fSessionToken = sessionToken;
	}

	/** the partner's id, as the publisher's web pages take it */
	public String getPartnerID() {
		return Integer.toString(fPartnerID);
	}

	public String getPartnerUserID() {
		return fPartnerUserID;
	}

	@Override
	public String getSessionToken() {
		return fSessionToken;
	}

	@Override
	public String getLogin() {
		return fPartnerUserID;
	}

	@Override
	public String getPasswordHash() {
		return null;
	}

	@Override
	public String getPartnerId() {
		return Integer.toString(fPartnerID);
	}
}
