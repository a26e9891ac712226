/*
 * Stand-in for the framework's ClientCompressedTableListRequest: the table list as the server compressed it, with
 * the number of tables and whether they are the open ones.
 */
package com.ralretia.req;

import com.google.protobuf.ByteString;
import com.ralretia.game.pb.PBRequest;

public class ClientCompressedTableListRequest extends ProtobufRequest {

	public ClientCompressedTableListRequest() {
	}

	public ClientCompressedTableListRequest(byte[] tableList, int nbTables, boolean open) {
		setPayload(PBRequest.CompressedTableList.payload, PBRequest.CompressedTableList.newBuilder()
			.setTableList(ByteString.copyFrom(tableList))
			.setNbTables(nbTables)
			.setOpen(open)
			.build());
	}
}
