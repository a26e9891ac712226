/*
 * Stand-in for the framework's sign-up service messages (SignUpPB).
 */
package com.ralretia.application.api;

/**
 * Holds the sign-up answer: result, login name and password hash.
 */
public final class SignUpPB {
	private SignUpPB() {
	}

	/** the account made */
	public static final class SignUpResponse {
		private final int fResult;
		private final String fLoginName;
		private final String fPasswordHash;

		public SignUpResponse(int result, String loginName, String passwordHash) {
			fResult = result;
			fLoginName = loginName;
			fPasswordHash = passwordHash;
		}

		public int getResult() {
			return fResult;
		}

		public String getLoginName() {
			return fLoginName;
		}

		public String getPasswordHash() {
			return fPasswordHash;
		}
	}
}
