/*
 * Stand-in for the framework's application GamePreferences: the settings every game keeps (login and session,
 * language, sound, window, the crash flag) over a platform store; the program's one instance is the common
 * instance.
 */
package com.ralretia.application;

import com.ralretia.login.LoginMethod;

import java.util.Locale;

public class GamePreferences<T> {

	protected static GamePreferences<?> fInstance;

	protected final PreferencesInterface<T> fPrefs;

	public GamePreferences(PreferencesInterface<T> prefs) {
		fPrefs = prefs;
	}

	public static void setCommonInstance(GamePreferences<?> instance) {
		fInstance = instance;
	}

	@SuppressWarnings("unchecked")
	public static <P extends GamePreferences<?>> P getCommonInstance() {
		return (P)fInstance;
	}

	/** a child node of the store */
	public PreferencesInterface<T> getNode(String name) {
		return fPrefs.getNode(name);
	}

	public void flush() {
		fPrefs.flush();
	}

	protected boolean getBoolean(String key, boolean def) {
		return fPrefs.getBoolean(key, def);
	}

	protected void putBoolean(String key, boolean value) {
		fPrefs.putBoolean(key, value);
		fPrefs.flush();
	}

	// login

	public String getLogin() {
		return fPrefs.get("login", null);
	}

	public void setLogin(String login) {
		fPrefs.put("login", login);
		fPrefs.flush();
	}

	public String getPassword() {
		return fPrefs.get("password", null);
	}

	/** a password typed by the user */
	public void setPassword(String password) {
		fPrefs.put("password", password);
		fPrefs.putBoolean("isHashedPassword", false);
		fPrefs.flush();
	}

	/** a password hash given by the publisher's services, kept in place of the password */
	public void setHashedPassword(String hash) {
		fPrefs.put("password", hash);
		fPrefs.putBoolean("isHashedPassword", true);
		fPrefs.flush();
	}

	public boolean getIsHashedPassword() {
		return fPrefs.getBoolean("isHashedPassword", false);
	}

	public boolean getCredentialsAreValid() {
		return fPrefs.getBoolean("credentialsAreValid", false);
	}

	public void setCredentialsAreValid(boolean valid) {
		putBoolean("credentialsAreValid", valid);
	}

	public String getSessionToken() {
		return fPrefs.get("sessionToken", null);
	}

	public void setSessionToken(String token) {
		fPrefs.put("sessionToken", token);
		fPrefs.flush();
	}

	public String getSessionUserID() {
		return fPrefs.get("sessionUserID", null);
	}

	public void setSessionUserID(String id) {
		fPrefs.put("sessionUserID", id);
		fPrefs.flush();
	}

	/** the stored login method, else the given default's */
	public LoginMethod getLoginMethod(String defaultMethod) {
		String m = fPrefs.get("loginMethod", defaultMethod);
		try {
			return LoginMethod.valueOf(m);
		} catch (RuntimeException e) {
			return LoginMethod.valueOf(defaultMethod);
		}
	}

	public void setLoginMethod(LoginMethod method) {
		fPrefs.put("loginMethod", method != null ? method.name() : null);
		fPrefs.flush();
	}

	// language

	/** the stored language, or null */
	public String getLocale() {
		return fPrefs.get("locale", null);
	}

	/** the stored language's locale, else the system's */
	public Locale getLocale(String[] availableLocales) {
		String l = getLocale();
		return l != null ? new Locale(l) : Locale.getDefault();
	}

	public void setLocale(String language) {
		fPrefs.put("locale", language);
		fPrefs.flush();
	}

	// state

	/** set while the program runs: still set at start means the last run did not end cleanly */
	public boolean getCrashTest() {
		return fPrefs.getBoolean("crashTest", false);
	}

	public void setCrashTest(boolean running) {
		putBoolean("crashTest", running);
	}

	public void setLastUpdateCheck(long time) {
		fPrefs.putLong("lastUpdateCheck", time);
		fPrefs.flush();
	}

	// sound and display

	public float getMusicVolume() {
		return fPrefs.getFloat("musicVolume", 0.8f);
	}

	public void setMusicVolume(float volume) {
		fPrefs.putFloat("musicVolume", volume);
		fPrefs.flush();
	}

	public float getSFXVolume() {
		return fPrefs.getFloat("sfxVolume", 0.8f);
	}

	public void setSFXVolume(float volume) {
		fPrefs.putFloat("sfxVolume", volume);
		fPrefs.flush();
	}

	public boolean getMusicMute() {
		return fPrefs.getBoolean("musicMute", false);
	}

	public void setMusicMute(boolean mute) {
		putBoolean("musicMute", mute);
	}

	public boolean getSFXMute() {
		return fPrefs.getBoolean("sfxMute", false);
	}

	public void setSFXMute(boolean mute) {
		putBoolean("sfxMute", mute);
	}

	public boolean getFullscreen() {
		return fPrefs.getBoolean("fullscreen", true);
	}

	public void setFullscreen(boolean fullscreen) {
		putBoolean("fullscreen", fullscreen);
	}

	/** fast play: animations and voices are skipped */
	public boolean getSpeed() {
		return fPrefs.getBoolean("speed", false);
	}

	/** a single click plays (else a double click) */
	public boolean getSingleClick() {
		return fPrefs.getBoolean("single_click", true);
	}

	public void setSingleClick(boolean single) {
		putBoolean("single_click", single);
	}
}
