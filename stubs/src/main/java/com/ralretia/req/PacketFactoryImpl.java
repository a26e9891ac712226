/*
 * Stand-in for the framework's PacketFactoryImpl: the packet factory of programs that have no network loop of their
 * own; packets over heap buffers.
 */
package com.ralretia.req;

public class PacketFactoryImpl implements PacketFactory {

	public Packet newPacket() {
		return new NioBufferPacket(false);
	}

	public Packet newPacket(Packet packet) {
		return new NioBufferPacket(packet);
	}
}
