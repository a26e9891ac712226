/*
 * Defines the integer sound ids and the fSoundRef table of their names, and declares the
 * operations a concrete sound manager provides: init, play, playAndWait, synchronize, stop and
 * fade. Each id is also the index of its name in fSoundRef. synchronize waits on sounds started
 * with playAndWait.
 */
package com.ralretia.tt.appcore;

import java.io.IOException;

/**
 * interface for basic sound manager
 * 
 */
public abstract class SoundManager {

	/**
	 * Ids start at 1 because index 0 of fSoundRef is the "RESERVED" entry, which no constant uses.
	 */
	public static final int MY_TURN = 1;
	public static final int OTHER_TURN = 2;
	public static final int FERRY_CLAIMED = 3;
	public static final int TUNNEL_CLAIMED = 4;
	public static final int TUNNEL_FAILED = 5;
	public static final int ROUTE_CLAIMED = 6;
	public static final int STATION_BUILT = 7;
	public static final int CARD_TAKEN = 8;
	public static final int CARD_PLAYED = 9;
	public static final int CARD_SHUFFLED = 10;
	public static final int CARD_DEALT = 11;
	public static final int CROWD = 12;
	/**
	 * Ids 13 to 15 have no constant; their fSoundRef entries are placeholders. ROUTE_LENGTH_n
	 * equals ROUTE_LENGTH_BASE plus n for n from 1 to 10, e.g. length 4 is 16 + 4 = 20.
	 */
	public static final int ROUTE_LENGTH_BASE = 16;
	public static final int ROUTE_LENGTH_1 = 17;
	public static final int ROUTE_LENGTH_2 = 18;
	public static final int ROUTE_LENGTH_3 = 19;
	public static final int ROUTE_LENGTH_4 = 20;
	public static final int ROUTE_LENGTH_5 = 21;
	public static final int ROUTE_LENGTH_6 = 22;
	public static final int ROUTE_LENGTH_7 = 23;
	public static final int ROUTE_LENGTH_8 = 24;
	public static final int ROUTE_LENGTH_9 = 25;
	public static final int ROUTE_LENGTH_10 = 26;
	public static final int NEW_PLAYER = 27;
	public static final int SCORE_INCREASE = 28;
	public static final int INVALID = 29;
	public static final int SILENCE_1 =30;
	public static final int PING = 31;
	public static final int ENDOFGAME_SUSPENSE = 32;
	public static final int ENDOFGAME_VICTORY = 33;
	public static final int ENDOFGAME_CHOO = 34;
	public static final int GERRY01 = 35;
	public static final int GERRY02 = 36;
	public static final int GERRY03 = 37;
	public static final int GERRY04 = 38;
	public static final int GERRY05 = 39;
	public static final int GERRY06 = 40;
	public static final int GERRY07 = 41;
	public static final int GERRY08 = 42;
	public static final int GERRY09 = 43;
	public static final int GERRY10 = 44;
	public static final int GERRY11 = 45;
	/**
	 * Ids follow position in fSoundRef, not name order: GERRY13 is 46 while GERRY12 is 73.
	 */
	public static final int GERRY13 = 46;
	public static final int FATGUY01 = 47;
	public static final int FATGUY02 = 48;
	public static final int FATGUY03 = 49;
	public static final int FATGUY04 = 50;
	public static final int FATGUY05 = 51;
	public static final int FATGUY06 = 52;
	public static final int FATGUY07 = 53;
	public static final int FATGUY08 = 54;
	public static final int GENTLEMAN01 = 55;
	public static final int GENTLEMAN02 = 56;
	public static final int GERALDINE01 = 57;
	public static final int GERALDINE02 = 58;
	public static final int MARCEL01 = 59;
	public static final int MECHANIC01 = 60;
	public static final int MECHANIC02 = 61;
	public static final int SWISSB01 = 62;
	public static final int SWISSB02 = 63;
	public static final int MACHINERYROOM = 64;
	public static final int STATIONDECK = 65;
	public static final int RESTAURANT = 66;
	public static final int TRAINSTATION = 67;
	public static final int ASIANGUY01 = 68;
	public static final int ASIANGUY02 = 69;
	public static final int TRAIN_CRASH = 70;
	public static final int HEAPS_OF_ROCK = 71;
	public static final int ENDOFGAME_CITY_LIGHT = 72;
	public static final int GERRY12 = 73;
	public static final int BUTLER01 = 74;
	public static final int BUTLER02 = 75;
	public static final int BUTLER03 = 76;

	/**
	 * The name at index i belongs to the id with value i, e.g. fSoundRef[CARD_TAKEN] is
	 * "CARD_TAKEN" at index 8. The table holds 77 entries, 0 to 76. A new sound needs value 77 and
	 * its name appended at the end; inserting a name anywhere else shifts every later name to the
	 * wrong id.
	 */
	protected static final String[] fSoundRef = {
		"RESERVED",
		"MY_TURN",
		"OTHER_TURN",
		"FERRY_CLAIMED",
		"TUNNEL_CLAIMED",
		"TUNNEL_FAILED",
		"ROUTE_CLAIMED",
		"STATION_BUILT",
		"CARD_TAKEN",
		"CARD_PLAYED",
		"CARD_SHUFFLED",
		"CARD_DEALT",
		"CROWD",
		"DUMMY_1",
		"DUMMY_2",
		"DUMMY_3",
		"ROUTE_LENGTH_BASE",
		"ROUTE_LENGTH_1",
		"ROUTE_LENGTH_2",
		"ROUTE_LENGTH_3",
		"ROUTE_LENGTH_4",
		"ROUTE_LENGTH_5",
		"ROUTE_LENGTH_6",
		"ROUTE_LENGTH_7",
		"ROUTE_LENGTH_8",
		"ROUTE_LENGTH_9",
		"ROUTE_LENGTH_10",
		"NEW_PLAYER",
		"SCORE_INCREASE",
		"INVALID",
		"SILENCE_1",
		"PING",
		"ENDOFGAME_SUSPENSE",
		"ENDOFGAME_VICTORY",
		"ENDOFGAME_CHOO",
		"GERRY01",
		"GERRY02",
		"GERRY03",
		"GERRY04",
		"GERRY05",
		"GERRY06",
		"GERRY07",
		"GERRY08",
		"GERRY09",
		"GERRY10",
		"GERRY11",
		"GERRY13",
		"FATGUY01",
		"FATGUY02",
		"FATGUY03",
		"FATGUY04",
		"FATGUY05",
		"FATGUY06",
		"FATGUY07",
		"FATGUY08",
		"GENTLEMAN01",
		"GENTLEMAN02",
		"GERALDINE01",
		"GERALDINE02",
		"MARCEL01",
		"MECHANIC01",
		"MECHANIC02",
		"SWISSB01",
		"SWISSB02",
		"MACHINERYROOM",
		"STATIONDECK",
		"RESTAURANT",
		"TRAINSTATION",
		"ASIANGUY01",
		"ASIANGUY02",
		"TRAIN_CRASH",
		"HEAPS_OF_ROCK",
		"ENDOFGAME_CITY_LIGHT",
		"GERRY12",
		"BUTLER01",
		"BUTLER02",
		"BUTLER03"
		};
	
	/**
	 * Init sound manager
	 * @throws IOException 
	 */
	public abstract void init() throws IOException;

	/**
	 * Play a sound
	 * @param sound
	 */
	public abstract void play(int sound);
	
	/**
	 * Play a sound that you should wait for it when calling synchronize
	 * @param sound
	 */
	public abstract void playAndWait(int sound);
	
	/**
	 * Synchronize (basically wait for the end of waitable sounds)
	 * @throws InterruptedException 
	 */
	public abstract void synchronize(int sound) throws InterruptedException;
	

	/**
	 * Stops a sound that was currently playing
	 * @param sound
	 */
	public abstract void stop(final int sound);

	/**
	 * Fades a sound
	 * @param fadeTime the fade time
	 */
	public abstract void fade(final int sound, int fadeTime, float toVolume, boolean stopAfterFade);
}
