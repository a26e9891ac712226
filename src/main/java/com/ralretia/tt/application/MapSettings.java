/*
 * Lists the playable maps, each with its lowercase short name, the configuration key under which
 * its purchase link is stored, and a player cap that is five unless the constructor is given
 * another, as CH is with three. A map is looked up either from a short name in any case or from
 * the map name carried in game data.
 */
package com.ralretia.tt.application;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;

import java.util.Locale;

public enum MapSettings {
	US("us", "purchase.usa"),
	EU("eu", "purchase.europe"),
	CH("ch", "purchase.swiss", 3),
	U1("u1", "purchase.1910"),
	U2("u2", "purchase.1910"),
	U3("u3", "purchase.1910"),
	AS("as", "purchase.asia");

	public static final int DEFAULT_MAX_PLAYERS = 5;

	public static final String NEWBIES_GAME = "newbies_game";

	MapSettings(final String shortName, String purchaseUrl) {
		this(shortName, purchaseUrl, DEFAULT_MAX_PLAYERS);
	}

	MapSettings(final String shortName, String purchaseUrl, int maxPlayers) {
		fShortName = shortName;
		fMaxPlayers = maxPlayers;
		fPurchaseUrlConfigKey = purchaseUrl;
	}

	public String getName() {
		return fShortName;
	}

	public int getMaxPlayers() {
		return fMaxPlayers;
	}

	/**
	 * Upper-cases with the English locale so the match does not depend on the default locale, e.g.
	 * "eu" gives EU; an unknown name throws IllegalArgumentException.
	 */
	public static MapSettings valueOfCaseInsensitive(String shortName) {
		return valueOf(shortName.toUpperCase(Locale.ENGLISH));
	}

	public String getPurchaseUrlConfigKey() {
		return fPurchaseUrlConfigKey;
	}

	/**
	 * Returns null both when the data lacks the game extension and when its map name matches no
	 * constant.
	 */
	public static MapSettings valueOf(PBGame.GameData data) {
		MapSettings map = null;
		if (data.hasExtension(TTPB.TTGameData.ttGameData)) {
			try {
				map = valueOfCaseInsensitive(data.getExtension(TTPB.TTGameData.ttGameData).getMap());
			} catch (IllegalArgumentException iae) {
				// Unknown map: null is returned
			}
		}
		return map;
	}

	private final String fShortName;
	private int fMaxPlayers = DEFAULT_MAX_PLAYERS;
	private String fPurchaseUrlConfigKey;

}
