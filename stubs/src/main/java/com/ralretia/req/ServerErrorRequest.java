/*
 * Stand-in for the framework's ServerErrorRequest: the server's no to the request whose id it carries, and why.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

public class ServerErrorRequest extends ProtobufRequest {

	public ServerErrorRequest() {
	}

	public ServerErrorRequest(String message) {
		setPayload(PBRequest.ServerError.payload, PBRequest.ServerError.newBuilder().setMessage(message).build());
	}

	public String getMessage() {
		return getPayload(PBRequest.ServerError.payload).getMessage();
	}
}
