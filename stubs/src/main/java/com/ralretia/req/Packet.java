/*
 * Stand-in for the framework's Packet: the bytes of one request's frame, written to a channel from a position of
 * its own.
 */
package com.ralretia.req;

import java.nio.ByteBuffer;

public interface Packet {

	/** Holds the frame, to be written from its start. */
	void put(byte[] frame);

	/** The frame, positioned at the first byte not written yet. */
	ByteBuffer getBuffer();

	/** Drops the packet's hold on the frame. */
	void release();
}
