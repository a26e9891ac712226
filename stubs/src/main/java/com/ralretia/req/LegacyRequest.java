/*
 * Stand-in for the framework's LegacyRequest: a request in the old applet protocol. No client speaks it any more, so
 * a legacy request is the request it was made from, written as that one is.
 */
package com.ralretia.req;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class LegacyRequest implements Request {

	private		final GameRequest	fRequest;

	public LegacyRequest(GameRequest request) {
		fRequest = request;
	}

	public LegacyRequest duplicate() {
		return new LegacyRequest(fRequest.duplicate());
	}

	public void release() {
		fRequest.release();
	}

	public boolean isPing() {
		return fRequest.isPing();
	}

	public boolean mustMake() {
		return true;
	}

	public int writeToStream(SocketChannel ch) throws IOException {
		return fRequest.writeToStream(ch);
	}

	@Override
	public String toString() {
		return "legacy " + fRequest;
	}
}
