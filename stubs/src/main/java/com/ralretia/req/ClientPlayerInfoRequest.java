/*
 * Stand-in for the framework's ClientPlayerInfoRequest: what the lobby shows of a player: his account, his
 * achievements and the hours he plays at.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.util.List;

public class ClientPlayerInfoRequest extends ProtobufRequest {

	public ClientPlayerInfoRequest() {
	}

	/** The server's answer: what it knows of the player. */
	public ClientPlayerInfoRequest(PBGame.Player player) {
		setPayload(PBRequest.PlayerInfo.payload, PBRequest.PlayerInfo.newBuilder().setPlayer(player).build());
	}

	public PBGame.Player getPlayer() {
		return getPayload(PBRequest.PlayerInfo.payload).getPlayer();
	}

	public List<PBGame.PlayerAchievement> getPlayerAchievements() {
		return getPayload(PBRequest.PlayerInfo.payload).getAchievementList();
	}

	/** The start of the hours he plays at; null when unknown. */
	public String getPlayingHour1() {
		PBRequest.PlayerInfo info = getPayload(PBRequest.PlayerInfo.payload);
		return info.hasPlayingHour1() ? info.getPlayingHour1() : null;
	}

	/** The end of the hours he plays at; null when unknown. */
	public String getPlayingHour2() {
		PBRequest.PlayerInfo info = getPayload(PBRequest.PlayerInfo.payload);
		return info.hasPlayingHour2() ? info.getPlayingHour2() : null;
	}
}
