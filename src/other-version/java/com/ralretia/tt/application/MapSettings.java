/*
 * Fixed table of maps. Each entry holds a lowercase short name, a config key for its purchase URL,
 * the app ID returned by getSteamAppID, and a player limit of 5 unless given; CH sets it to 3. U1,
 * U2 and U3 share one purchase key and app ID. Lookups match the constant name ignoring case, from
 * a plain string or from the map named in a game's data extension.
 */
package com.ralretia.tt.application;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;

import java.util.Locale;

public enum MapSettings {

  US("us", "purchase.usa", 108200),
  EU("eu", "purchase.europe", 108230),
  CH("ch", "purchase.swiss", 108231, 3),
  U1("u1", "purchase.1910", 108232),
  U2("u2", "purchase.1910", 108232),
  U3("u3", "purchase.1910", 108232)
  ;

  public static final int DEFAULT_MAX_PLAYERS = 5;

  public static final String NEWBIES_GAME = "newbies_game";
  private final String fShortName;

  private int fMaxPlayers = DEFAULT_MAX_PLAYERS;
  private int fSteamAppID;
  private String fPurchaseUrlConfigKey;

  MapSettings(String shortName, String configKey, int steamAppID) {
    this(shortName, configKey, steamAppID, DEFAULT_MAX_PLAYERS);
  }

  MapSettings(String shortName, String configKey, int steamAppID, int maxPlayers) {
    fShortName = shortName;
    fMaxPlayers = maxPlayers;
    fSteamAppID = steamAppID;
    fPurchaseUrlConfigKey = configKey;
  }

  public String getName() { return fShortName; }
  public int getMaxPlayers() { return fMaxPlayers; }
  public int getSteamAppID() { return fSteamAppID; }

  public static MapSettings valueOfCaseInsensitive(String shortName) {
    // Upper-cases with the English locale, so the match does not depend on the default locale;
    // "eu" gives EU and an unknown name throws IllegalArgumentException.
    return valueOf(shortName.toUpperCase(Locale.ENGLISH));
  }

  public String getPurchaseUrlConfigKey() {
    return fPurchaseUrlConfigKey;
  }

  public static MapSettings valueOf(PBGame.GameData data) {
    // Returns null when the data has no game-data extension or names an unknown map, since the
    // IllegalArgumentException from the lookup is swallowed.
    MapSettings map = null;
    if( data.hasExtension( TTPB.TTGameData.ttGameData ) ) {
      try {
        map = MapSettings.valueOfCaseInsensitive( data.getExtension( TTPB.TTGameData.ttGameData ).getMap() );
      }
      catch( IllegalArgumentException iae ) {
        // ignored
      }
    }
    return map;
  }

}
