/*
 * Stand-in for a part of the framework's client: reads the envelope of any request (a payload its class has no
 * getter for) and makes a request from an envelope (one its class has no constructor for), through the request's
 * own frame: GameRequest.writeToStream and readFromStream.
 */
package com.ralretia.client;

import com.ralretia.game.pb.PBRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.RequestFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

final class Envelopes {

	/** The length before the envelope in a frame. */
	private static final int HEADER_SIZE = 4;

	private Envelopes() {
	}

	/** The request's envelope, read with every payload registered. */
	static PBRequest.Envelope of(GameRequest r) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		r.writeToStream(frame);
		byte[] bytes = frame.toByteArray();
		return PBRequest.Envelope.parseFrom(Arrays.copyOfRange(bytes, HEADER_SIZE, bytes.length), ProtobufRequest.getRegistry());
	}

	/** The request of the class the envelope's type names, carrying the envelope. */
	static GameRequest request(PBRequest.Envelope envelope) throws IOException {
		byte[] body = envelope.toByteArray();
		byte[] frame = new byte[HEADER_SIZE + body.length];
		frame[0] = (byte) (body.length >>> 24);
		frame[1] = (byte) (body.length >>> 16);
		frame[2] = (byte) (body.length >>> 8);
		frame[3] = (byte) body.length;
		System.arraycopy(body, 0, frame, HEADER_SIZE, body.length);
		GameRequest r = new GameRequest();
		if (r.readFromStream(new ByteArrayInputStream(frame)) != -2)
			throw new IOException("Unreadable envelope " + envelope.getType());
		return (GameRequest) RequestFactory.makeRequest(r);
	}
}
