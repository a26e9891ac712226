/*
 * Stand-in for the framework's NetworkPingRequest: keeps a connection alive, with the time it was sent.
 */
package com.ralretia.req;

import com.ralretia.game.pb.PBRequest;

public class NetworkPingRequest extends ProtobufRequest {

	public NetworkPingRequest() {
	}

	public NetworkPingRequest(long timestamp) {
		setPayload(PBRequest.Ping.payload, PBRequest.Ping.newBuilder().setTimestamp(timestamp).build());
	}

	@Override
	public boolean isPing() {
		return true;
	}

	public long getTimestamp() {
		return getPayload(PBRequest.Ping.payload).getTimestamp();
	}
}
