/*
 * Stores per-user application settings for the game in the inherited fPrefs store, with a getter
 * and setter per key and a fixed default on read. One shared instance is built by createInstance
 * and fetched through getInstance, and the static locale helper works only through that instance.
 * Access rights are kept encrypted and Base64-encoded under "xrights.<login>", and getXUserRights
 * moves any older "rights.<login>" entry into that form the first time it reads it. Lurk mode is
 * split across an enabled flag and a mode number, which getLurkMode combines into one value.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.PreferencesCipher;
import com.ralretia.application.GamePreferences;
import com.ralretia.application.PreferencesInterface;
import com.ralretia.game.pb.PBGame.AccessRights;
import com.ralretia.game.pb.TTPB;
import com.ralretia.tt.TTGameAccessRights;
import com.ralretia.util.Base64;
import com.ralretia.util.Log;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTAppPreferences extends GamePreferences {
	private static final Logger log = LoggerFactory
			.getLogger(TTAppPreferences.class);

	/**
	 * Replaces the shared fInstance, so getInstance returns this object until createInstance runs
	 * again.
	 */
	public static void createInstance(PreferencesInterface<?> platformPreferences) {
		fInstance = new TTAppPreferences(platformPreferences);
	}

	protected TTAppPreferences(PreferencesInterface<?> platformPreferences) {
		super(platformPreferences);
	}

	/**
	 * createInstance must have run first; if fInstance holds another GamePreferences subtype, the
	 * cast throws ClassCastException.
	 */
	public static TTAppPreferences getInstance() {
		return ((TTAppPreferences) fInstance);
	}

	/**
	 * Picks a locale whose language matches one of availableLocales, ignoring case, then stores
	 * the chosen language and returns the locale. Example: with a stored German preference and
	 * availableLocales {"en","fr"}, nothing matches, so it logs an error, stores "en" and returns
	 * new Locale("en"). With an empty array it stores "en" and returns Locale.ENGLISH.
	 */
	public static Locale applyLocalePreferences(String[] availableLocales,
			boolean resetPreferedLocale) {
		// restore locale
		if (resetPreferedLocale) {
			TTAppPreferences.getInstance().setLocale(null);
		}

		Locale locale = TTAppPreferences.getInstance().getLocale(
				availableLocales); // check prefs locale if any set

		boolean found = false;

		for (int i = 0; i < availableLocales.length; i++) {
			if ((locale.getLanguage() != null)
					&& locale.getLanguage().equalsIgnoreCase(availableLocales[i])) {
				found = true;
				TTAppPreferences.getInstance().setLocale(locale.getLanguage());
				break;
			}
		}

		if (!found && (availableLocales.length > 0)) {
			Log.logError("=== ERROR: can't find matching locale from default: "
					+ Locale.getDefault() + " choosing first available");
			locale = new Locale(availableLocales[0]);
			TTAppPreferences.getInstance().setLocale(availableLocales[0]);
		} else if (!found) {
			Log.logCritical("=== FATAL ERROR: can't find matching locale from default: "
					+ Locale.getDefault() + " none available");
			locale = Locale.ENGLISH;
			TTAppPreferences.getInstance().setLocale(Locale.ENGLISH.getLanguage());
		}
		return locale;
	}
	

	@Override
	public String getLogin() {
		// When no login is stored, this falls back to the operating-system account name, or to ""
		// if that property is unset.
		String login = super.getLogin();
		return login == null ? System.getProperty("user.name", "") : login;
	}

	@Override
	public String getPassword() {
		// Never returns null: an unset password reads as "".
		String password = super.getPassword();
		return password == null ? "" : password;
	}

	public String getSelectedPlatformUserId() {
		return fPrefs.get("selectedPlatformUserId", null);
	}
	
	public void setSelectedPlatformUserId(String platformUserId) {
		// A null id removes the key, so getSelectedPlatformUserId then returns null rather than
		// the previous id.
		if(null != platformUserId){
			fPrefs.put("selectedPlatformUserId", platformUserId);
		} else {
			fPrefs.remove("selectedPlatformUserId");
		}
	}
	
	public int getAvatar() {
		return fPrefs.getInt("avatar", 0);
	}

	public void setAvatar(int av) {
		fPrefs.putInt("avatar", av);
	}

	public String getWebcard(int i) {
		return fPrefs.get("ch" + i, null);
	}

	public void setLastMap(int l) {
		fPrefs.putInt("lastmap", l);
	}

	public int getLastMap() {
		return fPrefs.getInt("lastmap", 0);
	}

	public void setShowStartHelp(boolean helpon) {
		fPrefs.putBoolean("help", helpon);
	}

	public boolean showStartHelp() {
		return fPrefs.getBoolean("help", true);
	}

	public void setShowUSA1910StartHelp(boolean helpon) {
		fPrefs.putBoolean("help1910", helpon);
	}

	public boolean showUSA1910StartHelp() {
		return fPrefs.getBoolean("help1910", true);
	}
	
	@Deprecated
	// now using xrights and not the rights anymore
	private TTGameAccessRights getUserRights(String user) {
		byte[] b = fPrefs.getByteArray("rights." + user, null);
		TTGameAccessRights rights = new TTGameAccessRights();
		if (b != null) {
			try {
				ByteArrayInputStream in;
				in = new ByteArrayInputStream(b);
				rights = (TTGameAccessRights) rights
						.read(new DataInputStream(in));
				in.close();
			} catch (IOException e) {
				log.debug("Error retrieving rights for {} ", user, e);
			}
		}

		if (!rights.isUSAllowed()) {
			rights.allow("us");
		}

		return rights;
	}
	
	// key used to encrypt the stored access rights
	private static final byte[] rightSecret = new byte[] { 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };
	
	/**
	 * Removes the ttRights extension, serializes the message, Base64-encodes it, encrypts it and
	 * stores the text under "xrights.<login>". getXUserRights undoes these steps in reverse order.
	 * On IOException nothing is written and any previous value stays.
	 */
	public void setUserRights(String login, AccessRights rights) {
		ByteString bytes;
		ByteString.Output out = ByteString.newOutput();
		try {
			// The stored copy therefore never carries the ttRights extension, whatever the caller
			// passed.
			rights = AccessRights.newBuilder(rights).clearExtension(TTPB.ttRights).build();
			rights.writeTo(out);
			bytes = out.toByteString();
			String data = PreferencesCipher.encrypt(rightSecret,
					Base64.encode(bytes.toByteArray()));

			fPrefs.put("xrights." + login, data);
		} catch (IOException e) {
			log.error("Exception caught", e);
		}
	}
	
	/**
	 * Returns the stored rights and migrates legacy data on the first read. With no "xrights"
	 * entry, it reads the old "rights" entry (defaults plus "us" if there is none), writes it in
	 * the new format and deletes the old key, so later calls take the decrypt path.
	 */
	public AccessRights getXUserRights(String login) {
		String xrights = fPrefs.get("xrights." + login, null);
		if (xrights == null) {
			TTGameAccessRights rights = getUserRights(login);

			AccessRights xright = rights.toPB();
			setUserRights(login, xright);

			fPrefs.remove("rights." + login);
			// The returned message comes straight from toPB, not from the stripped copy that
			// setUserRights stored.
			return rights.toPB();
		} else {
			// Decryption that yields null or empty text, and bytes that fail to parse, both end in
			// the default instance below.
			String data = PreferencesCipher.decrypt(rightSecret, xrights);

			if (StringUtils.isNotEmpty(data)) {
				AccessRights xright;
				try {
					xright = AccessRights.parseFrom(Base64.decode(data));
					return xright;
				} catch (InvalidProtocolBufferException e) {
					log.error("Exception caught", e);
				}
			}
		}
		// safe guard by sending default access rights if unable to retrieve
		// value
		return AccessRights.getDefaultInstance();
	}

	public void setHoFMode(boolean mode) {
		fPrefs.putBoolean("hof", mode);
	}

	public boolean getHoFMode() {
		return fPrefs.getBoolean("hof", true);
	}

	public void setVoiceOver(boolean voiceover) {
		fPrefs.putBoolean("voiceover", voiceover);
	}

	public boolean getVoiceOver() {
		return fPrefs.getBoolean("voiceover", true);
	}

	public void setRanked(boolean ranked) {
		fPrefs.putBoolean("ranked", ranked);
	}

	public boolean getRanked() {
		return fPrefs.getBoolean("ranked", false);
	}

	public void setLurkableCards(boolean lurkable) {
		fPrefs.putBoolean("lurkablecards", lurkable);
	}

	public boolean getLurkableCards() {
		return fPrefs.getBoolean("lurkablecards", true);
	}

	public void setDoNotPlayFirst(boolean notFirst) {
		fPrefs.putBoolean("doNotPlayFirst", notFirst);
	}

	public boolean getDoNotPlayFirst() {
		return fPrefs.getBoolean("doNotPlayFirst", false);
	}

	public void setTalkingBots(boolean talking) {
		fPrefs.putBoolean("talkingBots", talking);
	}

	public boolean getTalkingBots() {
		return fPrefs.getBoolean("talkingBots", false);
	}

	public void setPrivateGame(boolean privateGame) {
		fPrefs.putBoolean("privateGame", privateGame);
	}

	public boolean getPrivateGame() {
		return fPrefs.getBoolean("privateGame", false);
	}

	public void setMinimumKarmaCategory(int minimumKarma) {
		fPrefs.putInt("minimumKarma", minimumKarma);
	}

	public int getMinimumKarmaCategory() {
		return fPrefs.getInt("minimumKarma", 0);
	}

	public void setBotsCount(int botsCount) {
		fPrefs.putInt("botsCount", botsCount);
	}

	public int getBotsCount() {
		return fPrefs.getInt("botsCount", 0);
	}

	public void disableLurkMode() {
		fPrefs.putBoolean("lurkModeEnabled", false);
	}

	public void enableLurkMode() {
		fPrefs.putBoolean("lurkModeEnabled", true);
	}

	/**
	 * Only 0 and 1 are written to "lurkMode" by this class; 3 is represented solely by
	 * "lurkModeEnabled" being false.
	 */
	public final static int LURK_MODE_EVERYONE = 0;
	public final static int LURK_MODE_BUDDIES_ONLY = 1;
	public final static int LURK_MODE_NOONE = 3;

	/**
	 * Choosing LURK_MODE_NOONE leaves the last "lurkMode" number untouched, so a later
	 * enableLurkMode call brings it back. For example, setLurkMode(1), then setLurkMode(3), then
	 * enableLurkMode() makes getLurkMode return 1.
	 */
	public void setLurkMode(int mode) {
		if (mode == LURK_MODE_NOONE) {
			disableLurkMode();
		} else {
			enableLurkMode();
			fPrefs.putInt("lurkMode", mode);
		}
	}

	/**
	 * With neither key stored this returns LURK_MODE_EVERYONE, because the enabled flag defaults
	 * to true.
	 */
	public int getLurkMode() {
		if (fPrefs.getBoolean("lurkModeEnabled", true)) {
			return fPrefs.getInt("lurkMode", LURK_MODE_EVERYONE);
		} else {
			return LURK_MODE_NOONE;
		}
	}
	
	public void setMinimumPlayers(int minimum) {
		fPrefs.putInt("minimumPlayers", minimum);
	}

	/**
	 * Both player bounds default to 2 when unset.
	 */
	public int getMinimumPlayers() {
		return fPrefs.getInt("minimumPlayers", 2);
	}
	
	public void setMaximumPlayers(int maximum) {
		fPrefs.putInt("maximumPlayers", maximum);
	}

	public int getMaximumPlayers() {
		return fPrefs.getInt("maximumPlayers", 2);
	}

	public void setGameMode(int mode) {
		fPrefs.putInt("gameMode", mode);
	}

	/**
	 * The caller supplies the default here instead of a fixed value.
	 */
	public int getGameMode(int defaultMode) {
		return fPrefs.getInt("gameMode", defaultMode);
	}

	public long getLastNewsRead() {
		return fPrefs.getLong("news", 0);
	}

	public void setLastNewsRead(long date) {
		fPrefs.putLong("news", date);
	}

	public boolean getSingleClick() {
		return fPrefs.getBoolean("single_click", true);
	}

	public void setLastPrivateGamePassword(String password) {
		// A null password is ignored, which keeps the previous value or the "letmein" default.
		if (password != null) {
			fPrefs.put("last_private_game_password", password);
		}
	}

	public String getLastPrivateGamePassword() {
		return fPrefs.get("last_private_game_password", "letmein");
	}

	public void setLastTableName(String name) {
		// A null name leaves the previously stored table name in place.
		if (name != null) {
			fPrefs.put("last_table_name", name);
		}
	}

	public String getLastTableName() {
		return fPrefs.get("last_table_name", null);
	}

	public void setAskFirstLaunchQuestion(boolean shouldAsk) {
		fPrefs.putBoolean("shouldAskFirstLaunchQuestion", shouldAsk);
	}

	public boolean askFirstLaunchQuestion() {
		return fPrefs.getBoolean("shouldAskFirstLaunchQuestion", true);
	}

	public String getLobbyActiveTablesTab() {
		return fPrefs.get("lobbyActiveTablesTab", "join.tab");
	}

	public void setLobbyActiveTablesTab(String tab) {
		fPrefs.put("lobbyActiveTablesTab", tab);
	}

	public String getLobbyActivePlayersTab() {
		return fPrefs.get("lobbyActivePlayersTab", "lobby.tab");
	}

	public void setLobbyActivePlayersTab(String tab) {
		fPrefs.put("lobbyActivePlayersTab", tab);
	}

	public void setLeftHanded(boolean value) {
		// Goes through the inherited putBoolean and getBoolean helpers rather than fPrefs
		// directly.
		putBoolean("lefthanded", value);
	}

	public boolean getLeftHanded() {
		return getBoolean("lefthanded", false);
	}
}
