/*
 * Stand-in for the framework's ProfanityBlocking: the chat filter. This server passes chat through unchanged.
 */
package com.ralretia.game.server;

public class ProfanityBlocking {

	public String filter(String text) {
		return text;
	}
}
