/*
 * Stand-in for the framework's account record: a row of the players table (see sql/schema.sql).
 */
package com.ralretia.dao;

import java.util.List;

public class PlayerAccount {

	/** What the account may play: a guest and a trial account a limited number of games, a member without limit. */
	public enum Kind {
		guest, trial, member
	}

	public final int id;
	public final String login;
	/** The MD5 of the password, in lower-case hex. */
	public final String password;
	public final int karma;
	public final boolean banned;
	/** The variants the account owns. */
	public final List<String> rights;
	public final Kind kind;
	public final String timeZone;
	public final int language;

	public PlayerAccount(int id, String login, String password, int karma, boolean banned, List<String> rights, Kind kind,
			String timeZone, int language) {
		this.id = id;
		this.login = login;
		this.password = password;
		this.karma = karma;
		this.banned = banned;
		this.rights = rights;
		this.kind = kind;
		this.timeZone = timeZone;
		this.language = language;
	}
}
