/*
 * Stand-in for the framework's ClientTableListRequest: a client asks for the tables; the server answers with them.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.PBRequest;

import java.util.List;

public class ClientTableListRequest extends ProtobufRequest {

	public ClientTableListRequest() {
	}

	/** The answer: the tables. */
	public ClientTableListRequest(List<PBGame.Table> tables) {
		setPayload(PBRequest.TableList.payload, PBRequest.TableList.newBuilder().addAllTable(tables).build());
	}

	public List<PBGame.Table> getList() {
		return getPayload(PBRequest.TableList.payload).getTableList();
	}
}
