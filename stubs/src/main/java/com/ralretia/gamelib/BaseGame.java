/*
 * Stand-in for the framework's gamelib BaseGame: the base of a client-side game, with the connection failures
 * that the application's state machine turns into screens.
 */
package com.ralretia.gamelib;

public abstract class BaseGame implements Game {

	/** the server refused the login */
	public static class BadLoginException extends Exception {
		private static final long serialVersionUID = 1L;

		public BadLoginException() {
		}

		public BadLoginException(String message) {
			super(message);
		}
	}

	/** the server has no room */
	public static class ServerFullException extends Exception {
		private static final long serialVersionUID = 1L;

		public ServerFullException() {
		}

		public ServerFullException(String message) {
			super(message);
		}
	}

	/** the server speaks another protocol version */
	public static class WrongVersionException extends Exception {
		private static final long serialVersionUID = 1L;

		public WrongVersionException() {
		}

		public WrongVersionException(String message) {
			super(message);
		}
	}

	/** a name without its "~" marks */
	public static String removeTilde(String name) {
		return name == null ? null : name.replace("~", "");
	}
}
