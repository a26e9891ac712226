/*
 * Stand-in for the framework's NioBufferPacket: a packet over an NIO byte buffer, heap or direct; packets made from
 * another share its bytes, each with its own position.
 */
package com.ralretia.req;

import java.nio.ByteBuffer;

public class NioBufferPacket implements Packet {

	private		final boolean	fDirect;
	private		ByteBuffer		fBuffer;

	public NioBufferPacket(boolean direct) {
		fDirect = direct;
	}

	public NioBufferPacket(Packet packet) {
		ByteBuffer other = packet.getBuffer();
		if (other == null)
			throw new IllegalStateException("packet released");
		fDirect = other.isDirect();
		fBuffer = other.duplicate();
		fBuffer.position(0);
	}

	public void put(byte[] frame) {
		fBuffer = fDirect ? ByteBuffer.allocateDirect(frame.length) : ByteBuffer.allocate(frame.length);
		fBuffer.put(frame).flip();
	}

	public ByteBuffer getBuffer() {
		return fBuffer;
	}

	public void release() {
		fBuffer = null;
	}
}
