/*
 * Stand-in for the framework's ProtobufRequest: a request whose payload is a protobuf extension of its envelope.
 * Holds the extension registry envelopes are read with (the framework's payloads in it; a game adds its own) and
 * the factory of the packets frames are written from.
 */
package com.ralretia.req;

import com.google.protobuf.Extension;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralretia.game.pb.PBRequest;

public abstract class ProtobufRequest extends GameRequest {

	private static final ExtensionRegistry	fRegistry = ExtensionRegistry.newInstance();
	private static final PacketFactory		fHeapPackets = new PacketFactoryImpl();
	private static volatile PacketFactory	fPacketFactory;

	static {
		PBRequest.registerAllExtensions(fRegistry);
	}

	public static ExtensionRegistry getRegistry() {
		return fRegistry;
	}

	/** The factory frames are written from; null for packets over heap buffers. */
	public static void setPacketFactory(PacketFactory factory) {
		fPacketFactory = factory;
	}

	static PacketFactory getPacketFactory() {
		PacketFactory factory = fPacketFactory;
		return factory != null ? factory : fHeapPackets;
	}

	protected ProtobufRequest() {
	}

	protected <T> void setPayload(Extension<PBRequest.Envelope, T> extension, T payload) {
		setEnvelope(getEnvelope().toBuilder().setExtension(extension, payload).build());
	}

	/** The payload; read again when the envelope was read without knowing it (a game's registered nowhere yet). */
	protected <T> T getPayload(Extension<PBRequest.Envelope, T> extension) {
		PBRequest.Envelope envelope = getEnvelope();
		if (!envelope.hasExtension(extension) && !envelope.getUnknownFields().asMap().isEmpty()) {
			ExtensionRegistry registry = ExtensionRegistry.newInstance();
			registry.add(extension);
			try {
				envelope = PBRequest.Envelope.parseFrom(envelope.toByteString(), registry);
			}
			catch (InvalidProtocolBufferException ipbe) {
				throw new IllegalStateException("Unreadable payload in " + this, ipbe);
			}
			setReparsedEnvelope(envelope);
		}
		return envelope.getExtension(extension);
	}
}
