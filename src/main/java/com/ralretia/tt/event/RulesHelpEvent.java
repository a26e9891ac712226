package com.ralretia.tt.event;

/**
 * The player asked for the rules of the map played.
 */
public class RulesHelpEvent extends TTGameEvent {

	private final String fMap;

	/**
	 * The name of the map whose rules are asked for.
	 */
	public RulesHelpEvent(String map) {
		fMap = map;
	}

	public String getMap() {
		return fMap;
	}
}
