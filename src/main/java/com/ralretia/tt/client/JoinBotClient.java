/*
 * Drives many bot connections against a game server from one thread: each instance owns one
 * non-blocking socket, and a single shared selector loop (the inner ClientSelect) connects, reads
 * and writes for all of them and runs their timers. When a connection completes, the loop calls
 * incoming(null), which logs the bot in. Each decoded server request is then fed to incoming,
 * whose state field moves from OVER to LOGIN to TABLE to WAITING. Once seated, a bot schedules a
 * timer to leave the table and then a second one to ask for a new table, so every bot keeps
 * joining and leaving. The selector and its thread are static and set up once by bot 0, which
 * builds all the other bots.
 */
package com.ralretia.tt.client;

import com.ralretia.game.Client;
import com.ralretia.game.Player;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.ClientLeaveGameRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.NioBufferPacket;
import com.ralretia.req.OK;
import com.ralretia.req.Packet;
import com.ralretia.req.PacketFactory;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.Request;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.req.ServerNewPlayerRequest;
import com.ralretia.server.Server;
import com.ralretia.tt.server.TTClient;
import com.ralretia.tt.server.TTEngine;
import com.ralretia.tt.server.TTPlayerFactory;
import com.ralretia.util.BlockingQueue;
import com.ralretia.util.FastTimers;
import com.ralretia.util.Log;
import com.ralretia.util.SlabAllocator;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinBotClient {
	static private Logger log = LoggerFactory.getLogger(JoinBotClient.class);

	// ************** state
	private static final int OVER = 0;

	private static final int LOGIN = 1;

	private static final int TABLE = 2;

	private static final int WAITING = 3;

	private static final int PLAYING = 4;

	private static final int CHATTING = 5;

	private static final int DISCO = 6;

	private int fNb = 0;

	/**
	 * Current step of the protocol driven by incoming; it starts at OVER, where a null request
	 * triggers the login. Only OVER through WAITING have cases in incoming, so a request arriving
	 * in any other state is dropped.
	 */
	private int fState = OVER;

	private int fRoundnb = 0;

	// ******************* trace
	private static final String CLASSNAME = "JoinBotClient";

	private static final boolean DEBUG = false;

	private static final int debuglevel = 0;

	private static void debug(String s) {
		Log.logDebug(CLASSNAME, s);
	}

	private static void debug(Throwable e) {
		Log.logDebug(CLASSNAME, e);
	}

	private TTPlayerFactory factory = new TTPlayerFactory();

	/**
	 * When set, the write path logs each request as it is taken from the queue, written, or cut
	 * off by a closed peer.
	 */
	public static boolean TRACK = false;

	private static void track(SocketChannel s, String msg) {
		Log.logDebug((CLASSNAME + ": [" + s.socket()
				.getInetAddress() + "] " + msg));
	}

	private static void track(SelectionKey s, String msg) {
		Log.logDebug((CLASSNAME + ": ["
				+ ((SocketChannel) s.channel()).socket().getInetAddress()
				+ "] " + msg));
	}

	private static void track(Request s, String msg) {
		Log.logDebug((CLASSNAME + ": [" + s.toString() + "] " + msg));
	}

	// ******************* members
	private Client fClient;

	private Hashtable fPlayerHash = new Hashtable();

	private Vector fPlayer = new Vector();

	private Player fMe;

	private int fMeIndex;

	private String fLogin;

	private Player fLastPlayer;

	private Player fRoundWinner;

	private int fCurrentPlayerID;

	private int fNextPlayerID;

	private String fServer;

	private int fPort;

	private int fRequestID;

	private BlockingQueue fReceiptQueue = new BlockingQueue();

	private int fNbBots;

	private int fBotNumber;

	private boolean fFirstRound;

	private boolean fFirstRoundOld;

	private boolean fEndMatch;

	private boolean fGameDirection;

	private int fPassingPlayers;

	private String fName;

	/**
	 * Shared by all bots: created once by bot 0 and used by every instance to register its channel
	 * and schedule timers.
	 */
	private static ClientSelect fSelect;

	private static Selector fSelector;

	private SocketChannel fChannel;

	private int table_id;

	/**
	 * Source of the random leave and rejoin intervals.
	 */
	private Random rnd = new Random();


	/** Logs that many bots in to the game server at host and port, each creating and leaving tables: JoinBotClient host port count */
	public static void main(String[] args) throws IOException {
		// Request types must be registered before any bot is built, since incoming converts every
		// raw request through RequestFactory.
		RequestFactory.addRequests("ttrequest.properties");
		// The arguments are host, port and bot count. This bot is number 0, so it sets up the
		// shared selector and builds the rest; for example, 'host 9000 3' gives bots 0, 1 and 2.
		new JoinBotClient(Integer.parseInt(args[2]), args[0], Integer.parseInt(args[1]), 0);
	}

	public JoinBotClient(int nbBots, String server, int port, int botnb)
			throws IOException {
		fNbBots = nbBots;
		fServer = server;
		fPort = port;
		fBotNumber = botnb;

		// the first bot sets up the shared selector thread
		if (fBotNumber == 0)
		{
			// Engine and slab allocator setup also happen only here, before any channel or packet
			// exists.
			TTEngine.setup();
			SlabAllocator.getInstance().initialize();

			fSelector = Selector.open();
			fSelect = new ClientSelect();
			Thread t = new Thread(fSelect);
			t.start();

		}
		// Only bot 0 gets a nonzero count, so only it spawns siblings; each sibling gets count 0
		// and its loop runs zero times. With count 3 this builds bots 1 and 2, whose channels are
		// registered before bot 0's own.
		for (int i = 1; i < fNbBots; i++)
			new JoinBotClient(0, server, port, i);

		InetSocketAddress socketAddress = new InetSocketAddress(fServer,
				fPort);
		fChannel = SocketChannel.open();
		fChannel.configureBlocking(false);

		// The connect is non-blocking and is finished in the selector loop on OP_CONNECT; the bot
		// itself is the key's attachment, which is how the loop finds it again.
		fChannel.connect(socketAddress);
		fChannel.register(fSelector, SelectionKey.OP_CONNECT
				| SelectionKey.OP_READ, this);

	}

	public void setClient(Client cl) {
		fClient = cl;
	}

	public Client getClient() {
		return fClient;
	}


	/**
	 * Called only from the selector thread: with null right after the socket connects, otherwise
	 * with each complete request read. The raw request is rebuilt into its concrete type by
	 * RequestFactory so the instanceof checks below can match. Any exception thrown inside the
	 * state switch is logged and swallowed, so the shared loop keeps serving the other bots.
	 */
	public void incoming(Request request) throws IOException {
		int spin = 0;
		GameRequest req = null;
		GameRequest r = null;
		if (request != null) {
			log.debug("got an incoming request " + request);
			r = (GameRequest) RequestFactory.makeRequest(request);
			log.debug("which is in fact " + r);
		}

		// A disconnect notice is handled in any state: the bot asks for a fresh table and goes
		// back to TABLE instead of closing.
		if ((Object) r instanceof ClientDisconnectRequest) {
			System.out.println("BOUM - disconnected by client");
			TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder()
					.setMap("us").setMaxPlayer(4).setLurkMode(0)
					.setNotFirst(false).setNoCards(false).setMinPlayer(2)
					.setTalkingBots(false).build();

			PBGame.GameData gamedata = PBGame.GameData
					.newBuilder()
					.setExtension(TTPB.TTGameData.ttGameData, ttgamedata)
					.build();
			PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences
					.newBuilder().getDefaultInstanceForType();
	
			ClientTableRequest t = new ClientTableRequest(
					gamedata, playerPreferences);
			fClient.writeRequest(t);
			fState = TABLE;
			return;
		}

		// Chat traffic never changes state.
		if (r instanceof ChatRequest) {
			return;
		}

		try {
			switch (fState) {
			case OVER: {
				// Only the null call made on connect starts the login; any request arriving in
				// OVER is ignored.
				if (r == null) {
					// The name is "bot" plus the bot number, and the password is the MD5 digest of
					// that name's ASCII bytes dumped to text by Utilities. If the encoding were
					// unsupported, the plain name would be sent.
					fName = "bot" + fBotNumber;
					String pass = fName;
					try {
						byte b[] = pass.getBytes("US-ASCII");
						TBMD5MessageDigest md5 = new TBMD5MessageDigest();
						byte[] c = md5.digest(b);
						pass = Utilities.dumpRawBytes(c);
					} catch (UnsupportedEncodingException ue) {
					}

					ClientAuthRequest auth = new ClientAuthRequest(fName,
							pass, UserAgentImpl.Applet,
							"joinBotClient/Downloadable/1.0");
					fClient.writeRequest(auth);
					fState = LOGIN;
				}
				break;
			}
			case LOGIN: {
				// A failed login leaves the bot in LOGIN, so it does nothing more on this
				// connection.
				if ((Object) r instanceof ServerErrorRequest) {
					System.out.println(fBotNumber + ": Login failed");
					break;
				}
				if ((Object) r instanceof OK) {
					System.out.println(fBotNumber + ": Login succesfull");
					
					TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder()
							.setMap("us").setMaxPlayer(4).setLurkMode(0)
							.setNotFirst(false).setNoCards(false)
							.setMinPlayer(2).setTalkingBots(false).build();

					PBGame.GameData gamedata = PBGame.GameData
							.newBuilder()
							.setExtension(TTPB.TTGameData.ttGameData, ttgamedata)
							.build();
					PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences
							.newBuilder().getDefaultInstanceForType();

					ClientTableRequest t2 = new ClientTableRequest(
							gamedata, playerPreferences);

					fClient.writeRequest(t2);
					fState = TABLE;
					break;
				}
				break;
			}
			case TABLE: {

				// A table list only triggers a chat message; the state stays TABLE until a table
				// reply arrives.
				if ((Object) r instanceof ClientCompressedTableListRequest) {
					ChatRequest ty = new ChatRequest("bot",
							"Abracadbra Strertjnfd fdmlgpor fd:jg rpofdgjl lkfjg porejk:f g", -1);
					fClient.writeRequest(ty);
					break;
				}
				// On an error the bot retries by asking for a table again with the same game
				// settings, and stays in TABLE.
				if ((Object) r instanceof ServerErrorRequest) {
					System.out.println(fBotNumber
							+ ": Got an error - can't join/create table");
					ChatRequest ty = new ChatRequest("bot",
							"Abracadbra Strertjnfd fdmlgpor fd:jg rpofdgjl lkfjg porejk:f g", -1);
					fClient.writeRequest(ty);
					
					TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder()
							.setMap("us").setMaxPlayer(4).setLurkMode(0)
							.setNotFirst(false).setNoCards(false)
							.setMinPlayer(2).setTalkingBots(false).build();

					PBGame.GameData gamedata = PBGame.GameData
							.newBuilder()
							.setExtension(TTPB.TTGameData.ttGameData, ttgamedata)
							.build();
					PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences
							.newBuilder().getDefaultInstanceForType();

					ClientTableRequest t2 = new ClientTableRequest(
							gamedata, playerPreferences);

					fClient.writeRequest(t2);

					break;
				}

				// The reply seats the bot: players already at the table are added first and the
				// bot itself last, so fMeIndex equals their count. For example, two players
				// present get indexes 0 and 1, and the bot gets 2.
				if (r instanceof ClientTableRequest) {
					ClientTableRequest res = (ClientTableRequest) r;
					table_id = res.getTableID();
					List<PBGame.Player> players = res.getPlayers();
					if (players != null) {
						for (PBGame.Player ep : players) {
							String pname = ep.getName();

							Player p = factory.create(pname);
							p.setID(ep.getId());
							fPlayer.addElement(p);
							fPlayerHash.put(ep.getId(), p);
						}
					}
					fMeIndex = fPlayer.size();
					fMe = factory.create(fLogin);
					fMe.setID(res.getPlayerID());
					fPlayer.addElement(fMe);
					fPlayerHash.put(fMe.getID(), fMe);
					fState = WAITING;

					// leave the table after a random delay, then ask for a new one
					fSelect.fTimers.create(0L, new FastTimers.Task() {
						public void release() {
						}

						@Override
						public void execute(long now) {

							// Runs on the selector thread inside fTimers.run, so it changes fState
							// without racing incoming. Setting TABLE lets the reply to the next
							// table request be handled as a new seat.
							Log.logDebug("bot" + fBotNumber + " leave game");
							ClientLeaveGameRequest dr = new ClientLeaveGameRequest(
									fMe.getID());
							fClient.writeRequest(dr);
							fState = TABLE;

							// The second timer is created only once the first fires, so leave and
							// rejoin alternate. Each random argument, rnd.nextInt(8000) + 3000,
							// lies between 3000 and 10999.
							fSelect.fTimers.create(0L,
									new FastTimers.Task() {
										public void release() {
										}

										@Override
										public void execute(long now) {
											TTPB.TTGameData ttgamedata = TTPB.TTGameData
													.newBuilder().setMap("us")
													.setMaxPlayer(4)
													.setLurkMode(0)
													.setNotFirst(false)
													.setNoCards(false)
													.setMinPlayer(2)
													.setTalkingBots(false)
													.build();

											PBGame.GameData gamedata = PBGame.GameData
													.newBuilder()
													.setExtension(
															TTPB.TTGameData.ttGameData,
															ttgamedata).build();
											PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences
													.newBuilder()
													.getDefaultInstanceForType();

											ClientTableRequest t = new ClientTableRequest(
													gamedata, playerPreferences);

											fClient.writeRequest(t);
										}
									}, rnd.nextInt(8000) + 3000, false);
						}
					}, rnd.nextInt(8000) + 3000, false);
					break;
				}

				break;
			}
			case WAITING:

			{
				// Each player who joins while the bot waits is added to both the list and the id
				// map, and the bot answers with a chat line.
				if ((Object) r instanceof ServerNewPlayerRequest) {

					Player p = factory
							.create(((ServerNewPlayerRequest) (Object) r).getName());
					p.setID(((ServerNewPlayerRequest) (Object) r).getPlayerID());
					fPlayer.addElement(p);
					fPlayerHash.put(p.getID(), p);

					ChatRequest ty = new ChatRequest("bot",
							"Abracadbra Strertjnfd fdmlgpor fd:jg rpofdgjl lkfjg porejk:f g", -1);
					fClient.writeRequest(ty);
				}
			}
			break;
			}
		} catch (Exception e) {
			Log.logDebug(e);
		}

	}
	
	/**
	 * True only when the player whose id is fNextPlayerID is known and holds exactly one card; an
	 * unknown id gives false.
	 */
	private boolean isNextOneCard() {
		Player p = (Player) fPlayerHash.get(fNextPlayerID);
		if (p != null) {
			if (p.nbCards() == 1) {
			}
			return p.nbCards() == 1;
		}
		return false;
	}

	public void shutdown() {

	}
	
	/**
	 * Single selector loop for all bots. It acts as the Server for every TTClient and as the
	 * packet factory for protobuf requests, and it runs pending timers between selects. Channels
	 * to close are queued in fList and closed by the loop itself.
	 */
	public class ClientSelect extends Server implements Runnable, PacketFactory {

		private boolean fContinue;

		public FastTimers fTimers = new FastTimers();

		public ClientSelect() {
			fContinue = true;
		}

		public void run() {
			// Set on the loop thread before any read, so requests build NioBufferPacket buffers.
			ProtobufRequest.setPacketFactory(this);

			long now = System.currentTimeMillis();

			while (fContinue) {
				try {

					// Waits until the next timer is due; when the timers report no positive
					// timeout, a 50 ms poll is used instead.
					long timeout = fTimers.timeout(now);
					int r = 0;
					if (timeout > 0) {
						r = fSelector.select(timeout);
					} else {
						r = fSelector.select(50);
					}
					now = System.currentTimeMillis();
					// Timers run after every wakeup, even with no ready key, and may queue writes
					// that take effect on the next select.
					fTimers.run(now);

					if (r > 0) {
						// Closes queued by deleteSocket are done before keys are handled, under
						// the same lock that deleteSocket takes.
						synchronized (fList) {
							if (fList.size() > 0) {
								for (Iterator it = fList.listIterator(); it
										.hasNext();) {

									SocketChannel ch = (SocketChannel) it
											.next();
									try {
										Log.logInfo("Closing for: "
												+ ch.socket().getInetAddress());
										ch.close();
									} catch (IOException ioe) {
										Log.logDebug(ioe);
									}
									it.remove();
								}
							}
						}

						Set readyKeys = fSelector.selectedKeys();
						Iterator readyItor = readyKeys.iterator();
						while (readyItor.hasNext()) {

							SelectionKey key = (SelectionKey) readyItor.next();
							// The key is removed from the selected set by hand, because the
							// selector does not clear it.
							readyItor.remove();

							SocketChannel keyChannel = (SocketChannel) key
									.channel();
								
							if (key.isConnectable()) {

								if (keyChannel.isConnectionPending()) {

									keyChannel.finishConnect();

								}
								

								// The TTClient is created only now that the socket is connected,
								// and incoming(null) then sends the login.
								Client cl = new TTClient(keyChannel.socket()
										.getInetAddress(), keyChannel.socket()
										.getPort(), keyChannel, this);
								JoinBotClient bcl = (JoinBotClient) key.attachment();
								bcl.setClient(cl);

								bcl.incoming(null);

							} else if (key.isReadable()) {
								JoinBotClient bcl = (JoinBotClient) key.attachment();
								Client cl = bcl.getClient();

								int code = 0;
								try {
									// A return of -1 means the peer closed and -2 that a whole
									// request is ready; any other code does nothing here.
									if ((code = cl.readRequest(keyChannel)) == -1) {
										deleteSocket(keyChannel);
									} else if (code == -2) {
										Request rr = cl.getNextReadRequest();

										bcl.incoming(rr);

									}
								} catch (IOException ioe) {
									Log.logInfo("IOException while reading...");
									Log.logDebug(ioe);
									key.cancel();
									if (keyChannel != null)
										deleteSocket(keyChannel);
								}
							} else if (key.isWritable()) {

								JoinBotClient bcl = (JoinBotClient) key.attachment();
								Client cl = bcl.getClient();

								int code = 0;
								try {

									Request req = null;
									if ((req = cl.getCurrentWriteRequest()) != null) {
										if (TRACK)
											track(req,
													"to be written from write queue");
										// Same codes as reading: -1 on a closed peer and -2 once
										// the request is fully written. Any other code keeps write
										// interest, so the rest goes out on the next writable
										// event.
										if ((code = req
												.writeToStream(keyChannel)) == -1) {
											if (TRACK)
												track(req,
														"client closes while writing");
											Log
													.logInfo(keyChannel
															.socket()
															.getInetAddress()
															+ " closed while writing");
											deleteSocket(keyChannel);
										} else if (code == -2) {
											if (TRACK)
												track(req, "has been written");

											// Write interest is dropped only when
											// resetWriteRequest reports true, so further queued
											// requests keep the key writable.
											if (cl.resetWriteRequest()) {
												if (TRACK)
													track(key, " resetting writeops");

												key.interestOps((SelectionKey.OP_READ));
											}
										}
									} 

									else {
										key.interestOps((SelectionKey.OP_READ));
									}
								} catch (IOException ioe) {
									Log.logDebug(ioe);
									Log
											.logInfo("IOException while writing...");
									key.cancel();
									if (keyChannel != null)
										deleteSocket(keyChannel);
								}
							}

						}
					}

				}

				catch (Exception e) {
					Log.logDebug(e);

				}
			}
		}

		/**
		 * Turns on write interest for the channel and wakes the selector, so the new interest set
		 * counts in the next select rather than after the current timeout.
		 */
		public void hasSomethingToWrite(Object nbsock) {

			add((SocketChannel) nbsock);
			fSelector.wakeup();
		}

		public Packet newPacket() {
			return new NioBufferPacket(false);
		}

		public Packet newPacket(Packet packet) {
			return new NioBufferPacket(packet);
		}

		/**
		 * Synchronized because it can be called off the loop thread. A null selector or channel,
		 * or a channel with no valid key, is ignored.
		 */
		public synchronized void add(SocketChannel item) {
			if (fSelector == null)
				return;
			if (item == null)
				return;
			try {
				SelectionKey k = item.keyFor(fSelector);

				if (k != null && k.isValid()) {
					k.interestOps((SelectionKey.OP_READ | SelectionKey.OP_WRITE));
				}
			} catch (Exception e) {
				Log.logDebug(e);
			}
		}

		private List fList = new LinkedList();

		/**
		 * Defers the close to the loop: the channel is queued under fList's lock and the selector
		 * is woken.
		 */
		private void deleteSocket(SocketChannel ch) {
			synchronized (fList) {
				fList.add(ch);
				fSelector.wakeup();
			}
		}

		@Override
		public void closeClient(Client c) {

		}

		@Override
		public void launch(int initialCapacity, int maxThreads, int maxClients)
				throws IOException {
			// Only installs this object as packet factory; the arguments are unused and no threads
			// start, since run does the work.
			ProtobufRequest.setPacketFactory(this);

		}

		@Override
		public boolean isReaderAlive() {
			// These checks always report alive, as the single loop has no separate reader, writer
			// or accepter threads.
			return true;
		}

		@Override
		public boolean isWriterAlive() {
			return true;
		}

		@Override
		public boolean isAccepterAlive() {
			return true;
		}

	}
}
