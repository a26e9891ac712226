package com.ralretia.req;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.TTPB;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTCardUnicityManager;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.req.GameAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RequestWireTest {

	private static final TTTrainCarCard RED = TTCardUnicityManager.card(7, 0), LOCO = TTCardUnicityManager.card(TTTrainCarCard.LOCO, 3);

	@BeforeAll
	static void types() {
		RequestFactory.addRequests("ttrequest.properties");
	}

	/** A claim of route 5 with a red card and a locomotive, by player 2, request id 9. */
	private static GameAction claim() {
		TTPlayer alice = new TTPlayer("alice");
		alice.setID(2);
		Hand hand = new Hand();
		hand.add(RED);
		hand.add(LOCO);
		GameAction action = new GameAction(alice.toPBPlayer(), hand.toPBHand(), TTPB.Route.newBuilder().setId(5).build());
		action.setId(9);
		return action;
	}

	private static byte[] frame(GameRequest request) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.writeToStream(out);
		return out.toByteArray();
	}

	private static void assertArrivedEqual(GameAction sent, GameRequest read) throws IOException {
		GameAction made = (GameAction) RequestFactory.makeRequest(read);
		assertEquals(sent.getDetails(), made.getDetails());
		assertEquals(sent.getActionType(), made.getActionType());
		assertEquals(9, made.id());
		assertEquals(2, made.getPlayerID());
		assertEquals("GameAction", made.getType());
		assertEquals(Arrays.asList(RED, LOCO), Hand.fromPB(made.getDetails().getHand(), null).getCards());
	}

	@Test
	void roundTripOverStream() throws IOException {
		GameAction sent = claim();
		GameRequest read = new GameRequest();
		ByteArrayInputStream in = new ByteArrayInputStream(frame(sent));
		assertEquals(-2, read.readFromStream(in));
		assertEquals(-1, new GameRequest().readFromStream(in));
		assertArrivedEqual(sent, read);
	}

	/** Waits for the channel to be readable, then reads what it has of the request's frame. */
	private static int readWhenReadable(GameRequest request, SocketChannel ch, Selector selector) throws IOException {
		selector.select(5000);
		selector.selectedKeys().clear();
		return request.readFromChannel(ch);
	}

	/** Reads as the channel becomes readable, until the frame is read or the peer closed. */
	private static int readWhole(GameRequest request, SocketChannel ch, Selector selector) throws IOException {
		int code = 0;
		for (int i = 0; i < 100 && code == 0; i++)
			code = readWhenReadable(request, ch, selector);
		return code;
	}

	@Test
	void roundTripOverChannelsWithASplitFrame() throws IOException {
		try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
				SocketChannel writer = SocketChannel.open(server.getLocalAddress());
				SocketChannel reader = server.accept();
				Selector selector = Selector.open()) {
			writer.configureBlocking(false);
			reader.configureBlocking(false);
			reader.register(selector, SelectionKey.OP_READ);
			GameAction sent = claim();

			// the frame in three pieces: inside the length, inside the envelope, the rest
			byte[] frame = frame(sent);
			GameRequest read = new GameRequest();
			int[] cuts = { 0, 2, frame.length / 2, frame.length };
			for (int i = 1; i < cuts.length; i++) {
				ByteBuffer piece = ByteBuffer.wrap(Arrays.copyOfRange(frame, cuts[i - 1], cuts[i]));
				while (piece.hasRemaining())
					writer.write(piece);
				if (i < cuts.length - 1)
					assertEquals(0, readWhenReadable(read, reader, selector));
			}
			assertEquals(-2, readWhole(read, reader, selector));
			assertArrivedEqual(sent, read);

			// a duplicate, written by itself without blocking, read back whole
			GameRequest copy = sent.duplicate();
			sent.release();
			int left;
			while ((left = copy.writeToStream(writer)) != -2)
				assertTrue(left > 0);
			GameRequest again = new GameRequest();
			assertEquals(-2, readWhole(again, reader, selector));
			assertArrivedEqual(sent, again);

			writer.close();
			assertEquals(-1, readWhole(new GameRequest(), reader, selector));
		}
	}

	@Test
	void unknownTypeIsAnError() throws IOException {
		byte[] envelope = PBRequest.Envelope.newBuilder().setType("NoSuchRequest").build().toByteArray();
		byte[] frame = ByteBuffer.allocate(4 + envelope.length).putInt(envelope.length).put(envelope).array();
		GameRequest read = new GameRequest();
		assertEquals(-2, read.readFromStream(new ByteArrayInputStream(frame)));
		assertThrows(IOException.class, () -> RequestFactory.makeRequest(read));
	}
}
