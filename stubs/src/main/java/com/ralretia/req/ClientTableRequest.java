/*
 * Stand-in for the framework's ClientTableRequest: a client creates a table (the game's data) or joins one (by id);
 * the server answers with the table's id, the player's id and the players already in.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.util.List;

public class ClientTableRequest extends ProtobufRequest {

	public ClientTableRequest() {
	}

	/** Creates a table to play the game so set up. */
	public ClientTableRequest(PBGame.GameData data, PBGame.PlayerPreferences preferences) {
		this(PBRequest.TableRequest.GameDetail.newBuilder().setJoinOrCreate(true).build(), data, preferences);
	}

	/** Creates a table so named and set up. */
	public ClientTableRequest(PBRequest.TableRequest.GameDetail detail, PBGame.GameData data, PBGame.PlayerPreferences preferences) {
		setPayload(PBRequest.TableRequest.payload, PBRequest.TableRequest.newBuilder()
			.setDetail(detail)
			.setGameData(data)
			.setPreferences(preferences)
			.build());
	}

	/** Joins the table, with its password. */
	public ClientTableRequest(String name, String password, int tableId, PBGame.PlayerPreferences preferences) {
		setPayload(PBRequest.TableRequest.payload, PBRequest.TableRequest.newBuilder()
			.setDetail(PBRequest.TableRequest.GameDetail.newBuilder().setName(name).setPass(password).setJoinOrCreate(false))
			.setTableId(tableId)
			.setPreferences(preferences)
			.build());
	}

	/** The server's answer: he sits at the table as playerId, with these players. */
	public ClientTableRequest(int tableId, int playerId, List<PBGame.Player> players) {
		setPlayerID(playerId);
		setPayload(PBRequest.TableRequest.payload, PBRequest.TableRequest.newBuilder()
			.setTableId(tableId)
			.addAllPlayers(players)
			.build());
	}

	public int getTableID() {
		return getPayload(PBRequest.TableRequest.payload).getTableId();
	}

	/** The name, password and settings of the table; join_or_create is set when it is to be created. */
	public PBRequest.TableRequest.GameDetail getGameDetail() {
		return getPayload(PBRequest.TableRequest.payload).getDetail();
	}

	public PBGame.GameData getTableData() {
		return getPayload(PBRequest.TableRequest.payload).getGameData();
	}

	public PBGame.PlayerPreferences getPreferences() {
		return getPayload(PBRequest.TableRequest.payload).getPreferences();
	}

	public List<PBGame.Player> getPlayers() {
		return getPayload(PBRequest.TableRequest.payload).getPlayersList();
	}
}
