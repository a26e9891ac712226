/*
 * Stand-in for the framework's Player: a player's account (website id, name, ratings, rights) and seat (id, score, colour).
 */
package com.ralretia.game;

import com.ralretia.game.pb.PBGame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Player {

	protected	int				fID = -1;
	protected	int				fWebsiteID = -1;
	protected	String			fName;
	protected	int				fScore;
	protected	int				fKarma;
	protected	int				fNbGames;
	protected	float			fRankscore;
	protected	String			fTimeZone;
	protected	int				fLanguage;
	protected	int				fColor = -1;
	protected	boolean			fBanned;
	protected	GameClient		fClient;
	protected	PBGame.AccessRights	fAccessRights = PBGame.AccessRights.getDefaultInstance();
	protected	final Map<String, PBGame.Rank> fRanks = new LinkedHashMap<String, PBGame.Rank>();

	public Player() {
	}

	public Player(String name) {
		fName = name;
	}

	/** The player as the framework's message carries him. */
	public Player(PBGame.Player pb) {
		fID = pb.getId();
		fWebsiteID = pb.getWWWId();
		fName = pb.getName();
		fRankscore = pb.getRankScore();
		fKarma = pb.getKarma();
		fNbGames = pb.getNbGames();
		fLanguage = pb.getLanguage();
		fTimeZone = pb.hasTz() ? pb.getTz() : null;
		fAccessRights = pb.getRights();
		fBanned = pb.getBanned();
		for (PBGame.Rank rank : pb.getRanksList())
			fRanks.put(rank.getName(), rank);
	}

	public int getID() {
		return fID;
	}

	public void setID(int id) {
		fID = id;
	}

	public int getWebsiteID() {
		return fWebsiteID;
	}

	public void setWebsiteID(int websiteID) {
		fWebsiteID = websiteID;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public int getScore() {
		return fScore;
	}

	public int getKarma() {
		return fKarma;
	}

	public void setKarma(int karma) {
		fKarma = karma;
	}

	/** Whether the player's account is banned from playing. */
	public boolean isBanned() {
		return fBanned;
	}

	public void setBanned(boolean banned) {
		fBanned = banned;
	}

	public int getNbGames() {
		return fNbGames;
	}

	public void setNbGames(int nbGames) {
		fNbGames = nbGames;
	}

	public float getRankscore() {
		return fRankscore;
	}

	public void setRankscore(double rankscore) {
		fRankscore = (float) rankscore;
	}

	public PBGame.Rank getRanking(String variant) {
		PBGame.Rank rank = fRanks.get(variant);
		return rank != null ? rank : PBGame.Rank.getDefaultInstance();
	}

	public void setRank(String variant, PBGame.Rank rank) {
		fRanks.put(variant, rank);
	}

	public List<PBGame.Rank> getAllRankings() {
		return new ArrayList<PBGame.Rank>(fRanks.values());
	}

	public PBGame.AccessRights getAccessRights() {
		return fAccessRights;
	}

	public void setAccessRights(PBGame.AccessRights rights) {
		fAccessRights = rights;
	}

	public GameClient getClient() {
		return fClient;
	}

	public void setClient(GameClient client) {
		fClient = client;
	}

	public int getColor() {
		return fColor;
	}

	public void setColor(int color) {
		fColor = color;
	}

	/** The cards the player holds. */
	public int nbCards() {
		return 0;
	}

	public PBGame.Player toPBPlayer() {
		PBGame.Player.Builder builder = PBGame.Player.newBuilder()
			.setId(fID)
			.setWWWId(fWebsiteID)
			.setRankScore(fRankscore)
			.setKarma(fKarma)
			.setNbGames(fNbGames)
			.setLanguage(fLanguage)
			.setRights(fAccessRights)
			.setBanned(fBanned)
			.addAllRanks(fRanks.values());
		if (fName != null) builder.setName(fName);
		if (fTimeZone != null) builder.setTz(fTimeZone);
		return builder.build();
	}

	@Override
	public String toString() {
		return fName + "(" + fID + ")";
	}
}
