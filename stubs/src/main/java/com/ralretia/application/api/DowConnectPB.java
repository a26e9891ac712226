/*
 * Stand-in for the framework's connect service messages (DowConnectPB): a partner session and the publisher
 * account linked to it.
 */
package com.ralretia.application.api;

public final class DowConnectPB {
	private DowConnectPB() {
	}

	/** the partner account a session was opened for */
	public static final class OpenSessionResponse {
		private final String fPartnerUserId;
		private final String fSessionToken;

		public OpenSessionResponse(String partnerUserId, String sessionToken) {
			fPartnerUserId = partnerUserId;
			fSessionToken = sessionToken;
		}

		public String getPartnerUserId() {
			return fPartnerUserId;
		}

		public String getSessionToken() {
			return fSessionToken;
		}
	}

	/** the publisher account of a partner user */
	public static final class DowAccount {
		private final String fLogin;
		private final String fPartnerUserId;
		private final String fSessionToken;

		public DowAccount(String login, String partnerUserId, String sessionToken) {
			fLogin = login;
			fPartnerUserId = partnerUserId;
			fSessionToken = sessionToken;
		}

		public String getLogin() {
			return fLogin;
		}

		public String getPartnerUserId() {
			return fPartnerUserId;
		}

		public String getSessionToken() {
			return fSessionToken;
		}
	}
}
