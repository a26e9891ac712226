/*
 * Stand-in for the framework's login service messages (LoginPB): the session the login service answers.
 */
package com.ralretia.application.api;

import java.util.Collections;
import java.util.List;

public final class LoginPB {
	private LoginPB() {
	}

	/** a login's answer: result 0 is success */
	public static final class Session {
		private final int fResult;
		private final String fUserId;
		private final String fLoginName;
		private final String fPasswordHash;
		private final List<String> fFeatures;

		public Session(int result, String userId, String loginName, String passwordHash, List<String> features) {
			fResult = result;
			fUserId = userId;
			fLoginName = loginName;
			fPasswordHash = passwordHash;
			fFeatures = Collections.unmodifiableList(features);
		}

		public int getResult() {
			return fResult;
		}

		public String getUserId() {
			return fUserId;
		}

		public String getLoginName() {
			return fLoginName;
		}

		public String getPasswordHash() {
			return fPasswordHash;
		}

		/** the products the account owns */
		public List<String> getFeaturesList() {
			return fFeatures;
		}
	}
}
