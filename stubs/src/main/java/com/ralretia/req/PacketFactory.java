/*
 * Stand-in for the framework's PacketFactory: makes the packets requests are written from.
 */
package com.ralretia.req;

public interface PacketFactory {

	Packet newPacket();

	/** A packet over the same frame as the given one, written from its start independently of it. */
	Packet newPacket(Packet packet);
}
