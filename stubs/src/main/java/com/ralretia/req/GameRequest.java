/*
 * Stand-in for the framework's GameRequest: a request between a game client and the server. On the wire it is one
 * frame: the length of its envelope (4 bytes, big-endian), then the envelope (PBRequest.Envelope), which names the
 * request's type, carries its id, its player and its payload. new GameRequest() reads any frame; RequestFactory
 * then makes it into the class its type names.
 */
package com.ralretia.req;

import com.ralretia.game.AbstractCard;
import com.ralretia.game.Player;
import com.ralretia.game.pb.PBRequest;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRequest implements Request, Cloneable {

	private static final Logger log = LoggerFactory.getLogger(GameRequest.class);

	private static final int	HEADER_SIZE = 4;
	/** The longest envelope read: a longer one is no frame of ours. */
	private static final int	MAX_ENVELOPE_SIZE = 16 * 1024 * 1024;

	private		PBRequest.Envelope			fEnvelope;
	private		Player						fFrom;
	private		AbstractCard.UnicityManager	fUnicityManager;
	/** The frame being written to a channel; shared with the duplicates. */
	private		Packet						fPacket;
	private		boolean						fWritten;
	/** The frame being read from a channel. */
	private		ByteBuffer					fHeader, fBody;

	/** A request to read from a stream or a channel. */
	public GameRequest() {
	}

	/* ---------------------------------------------------------------- envelope */

	PBRequest.Envelope getEnvelope() {
		if (fEnvelope == null)
			fEnvelope = PBRequest.Envelope.newBuilder().setType(RequestFactory.typeOf(getClass())).build();
		return fEnvelope;
	}

	void setEnvelope(PBRequest.Envelope envelope) {
		fEnvelope = envelope;
		dropPacket();
	}

	/** The same envelope, read again with more of its extensions known: its frame stays the same. */
	void setReparsedEnvelope(PBRequest.Envelope envelope) {
		fEnvelope = envelope;
	}

	/** Takes what another request carries: what RequestFactory makes a request of its class with. */
	void copyFrom(GameRequest other) {
		fEnvelope = other.getEnvelope();
		fFrom = other.fFrom;
		fUnicityManager = other.fUnicityManager;
	}

	/** The type's name, as ttrequest.properties lists it. */
	public String getType() {
		return getEnvelope().getType();
	}

	public int id() {
		return getEnvelope().getId();
	}

	public void setId(int id) {
		setEnvelope(getEnvelope().toBuilder().setId(id).build());
	}

	/** The player the request comes from or is about; -1 when none. */
	public int getPlayerID() {
		return getEnvelope().getPlayerId();
	}

	protected void setPlayerID(int id) {
		setEnvelope(getEnvelope().toBuilder().setPlayerId(id).build());
	}

	/** The player whose client sent it, set by the server. */
	public Player getFrom() {
		return fFrom;
	}

	public void setFrom(Player from) {
		fFrom = from;
	}

	/** What finds the cards the request names by their unique id. */
	public void setUnicityManager(AbstractCard.UnicityManager manager) {
		fUnicityManager = manager;
	}

	protected AbstractCard.UnicityManager getUnicityManager() {
		return fUnicityManager;
	}

	public boolean isPing() {
		return false;
	}

	public boolean mustMake() {
		return getClass() != GameRequest.class;
	}

	/* ---------------------------------------------------------------- writing */

	private byte[] toFrame() {
		byte[] envelope = getEnvelope().toByteArray();
		return ByteBuffer.allocate(HEADER_SIZE + envelope.length).putInt(envelope.length).put(envelope).array();
	}

	/** The packet of its frame, made once. */
	private Packet packet() {
		if (fPacket == null) {
			Packet packet = ProtobufRequest.getPacketFactory().newPacket();
			packet.put(toFrame());
			fPacket = packet;
		}
		return fPacket;
	}

	private void dropPacket() {
		if (fPacket != null) {
			fPacket.release();
			fPacket = null;
		}
	}

	/** Writes the frame and flushes, blocking. */
	public void writeToStream(OutputStream out) throws IOException {
		out.write(toFrame());
		out.flush();
		setWritten();
	}

	public int writeToStream(SocketChannel ch) throws IOException {
		if (!ch.isOpen())
			return -1;
		ByteBuffer buffer = packet().getBuffer();
		try {
			ch.write(buffer);
		}
		catch (IOException ioe) {
			log.debug("Peer closed while writing " + this + ": " + ioe);
			return -1;
		}
		if (buffer.hasRemaining())
			return buffer.remaining();
		dropPacket();
		setWritten();
		return -2;
	}

	private synchronized void setWritten() {
		fWritten = true;
		notifyAll();
	}

	/** Whether it was written out whole; waiters on the request are woken then. */
	public synchronized boolean written() {
		return fWritten;
	}

	/**
	 * A copy to write to another client: the same request, and the same frame, made once and written from a position
	 * of its own.
	 */
	public GameRequest duplicate() {
		Packet packet = packet();
		GameRequest copy;
		try {
			copy = (GameRequest) clone();
		}
		catch (CloneNotSupportedException cnse) {
			throw new IllegalStateException(cnse);
		}
		copy.fPacket = ProtobufRequest.getPacketFactory().newPacket(packet);
		copy.fWritten = false;
		copy.fHeader = null;
		copy.fBody = null;
		return copy;
	}

	/** Gives up its frame; the request itself stays readable, and is framed again if written again. */
	public void release() {
		dropPacket();
	}

	/* ---------------------------------------------------------------- reading */

	/** Reads one frame, blocking: -2 when read, -1 at the end of the stream before a frame. */
	public int readFromStream(InputStream in) throws IOException {
		byte[] header = new byte[HEADER_SIZE];
		int read = readFully(in, header);
		if (read == 0)
			return -1;
		if (read < HEADER_SIZE)
			throw new EOFException("End of stream in a request's length");
		byte[] body = new byte[checkedLength(ByteBuffer.wrap(header).getInt())];
		if (readFully(in, body) < body.length)
			throw new EOFException("End of stream in a request");
		parse(body);
		return -2;
	}

	private static int readFully(InputStream in, byte[] bytes) throws IOException {
		int done = 0;
		while (done < bytes.length) {
			int n = in.read(bytes, done, bytes.length - done);
			if (n < 0)
				break;
			done += n;
		}
		return done;
	}

	/**
	 * Reads what the channel has of one frame, without blocking: -2 when the frame is read, -1 when the peer
	 * closed, 0 when more is to come (call again, on the same request, when the channel is readable).
	 */
	public int readFromChannel(SocketChannel ch) throws IOException {
		if (fBody == null) {
			if (fHeader == null)
				fHeader = ByteBuffer.allocate(HEADER_SIZE);
			if (ch.read(fHeader) < 0)
				return -1;
			if (fHeader.hasRemaining())
				return 0;
			fBody = ByteBuffer.allocate(checkedLength(fHeader.getInt(0)));
		}
		if (fBody.hasRemaining() && ch.read(fBody) < 0)
			return -1;
		if (fBody.hasRemaining())
			return 0;
		byte[] body = fBody.array();
		fHeader = null;
		fBody = null;
		parse(body);
		return -2;
	}

	private static int checkedLength(int length) throws IOException {
		if (length < 0 || length > MAX_ENVELOPE_SIZE)
			throw new IOException("Not a request: length " + length);
		return length;
	}

	private void parse(byte[] envelope) throws IOException {
		setEnvelope(PBRequest.Envelope.parseFrom(envelope, ProtobufRequest.getRegistry()));
	}

	@Override
	public String toString() {
		return getType() + "[id=" + id() + ",player=" + getPlayerID() + "]";
	}
}
