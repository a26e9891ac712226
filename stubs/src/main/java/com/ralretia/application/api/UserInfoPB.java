/*
 * Stand-in for the framework's user information messages (UserInfoPB).
 */
package com.ralretia.application.api;

import java.util.Collections;
import java.util.List;

/**
 * Immutable user-information messages; UserInfo keeps its features and online games as
 * unmodifiable views of the lists passed in.
 */
public final class UserInfoPB {
	private UserInfoPB() {
	}

	/** the games of an account on one online game */
	public static final class onlinegame {
		private final String fGame;
		private final int fNbgames;

		public onlinegame(String game, int nbgames) {
			fGame = game;
			fNbgames = nbgames;
		}

		public String getGame() {
			return fGame;
		}

		public int getNbgames() {
			return fNbgames;
		}
	}

	/** an account: result 0 when it exists */
	public static final class UserInfo {
		private final int fResult;
		private final int fUserId;
		private final boolean fEmailValid;
		private final List<String> fFeatures;
		private final List<onlinegame> fOnlinegames;

		public UserInfo(int result, int userId, boolean emailValid, List<String> features, List<onlinegame> onlinegames) {
			fResult = result;
			fUserId = userId;
			fEmailValid = emailValid;
			fFeatures = Collections.unmodifiableList(features);
			fOnlinegames = Collections.unmodifiableList(onlinegames);
		}

		public int getResult() {
			return fResult;
		}

		public int getUserId() {
			return fUserId;
		}

		public boolean getEmailValid() {
			return fEmailValid;
		}

		/** the account's features (rights) */
		public List<String> getFeaturesList() {
			return fFeatures;
		}

		public List<onlinegame> getOnlinegamesList() {
			return fOnlinegames;
		}
	}
}
