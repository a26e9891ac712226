/*
 * Runs a number of scripted game-client bots over non-blocking sockets that all share one selector
 * thread. The first BotClient built opens the static selector, starts ClientSelect on its own
 * thread and then builds the other bots. Each bot connects and registers itself as its key's
 * attachment. ClientSelect finishes each connection, wraps the channel in a TTClient and passes
 * every complete incoming request to that bot's incoming method. incoming moves the bot through
 * login, table join and play by sending replies, and replies during play are scheduled on
 * ClientSelect's timers so they run on the selector thread after a random delay.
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
import com.ralretia.req.ClientStartGameRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.NioBufferPacket;
import com.ralretia.req.OK;
import com.ralretia.req.Packet;
import com.ralretia.req.PacketFactory;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.Request;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.req.ServerNewPlayerRequest;
import com.ralretia.req.ServerYourTurnRequest;
import com.ralretia.server.Server;
import com.ralretia.tt.req.DrawnCard;
import com.ralretia.tt.req.GameAction;
import com.ralretia.tt.req.GameState;
import com.ralretia.tt.req.Ticket;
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

public class BotClient 
{
	
	/**
	 * Connection states held in fState; incoming checks them to pick its reply, starting at OVER
	 * and moving through LOGIN and TABLE to PLAYING.
	 */
	private static final int OVER = 0;
	private static final int LOGIN = 1;
	private static final int TABLE = 2;
	private static final int WAITING = 3;
	private static final int PLAYING = 4;
	private static final int CHATTING = 5;
	private static final int DISCO = 6;

	private int fState = OVER;
	private int fRoundnb = 0;

	
	private static final String CLASSNAME = "BotClient";

    private static final boolean DEBUG = false;
    private static final int debuglevel = 0;

	/**
	 * When true, the write path in ClientSelect logs each request as it is taken from the queue,
	 * fully written, or cut off by a peer that closed.
	 */
	public static boolean TRACK = false;

	private static void debug(String msg) {
        Log.logDebug((CLASSNAME), msg);
    }

    private static void debug(Throwable error) {
        Log.logDebug(CLASSNAME, error);
    }

	private static void track(SocketChannel socket, String msg) {
		Log.logDebug("BotClient: [" + socket.socket().getInetAddress() + "] " +msg );
	}

	private static void track(SelectionKey socket, String msg) {
		Log.logDebug("BotClient: [" + ((SocketChannel)socket.channel()).socket().getInetAddress() + "] " +msg );
	}

	private static void track(Request request, String msg) {
		Log.logDebug("BotClient: [" + request.toString() + "] " +msg );
	}


	/**
	 * Maps player ID to Player, alongside fPlayer, which keeps join order with this bot added
	 * after the players already at the table.
	 */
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
	 * Shared by every bot but set only by the bot numbered 0, so that bot must be built before any
	 * other.
	 */
	private static ClientSelect fSelect;
	private static Selector fSelector;

	private SocketChannel fChannel;

	private	int table_id;
	

	private Random rnd = new Random();

	private TTPlayerFactory factory = new TTPlayerFactory();

	
	/** Logs that many bots in to the game server at host and port, each playing its games: BotClient host port count */
	public static void main(String[] args) throws IOException {
		new BotClient(Integer.parseInt(args[2]), args[0], Integer.parseInt(args[1]), 0);
	}

	/**
	 * botnb 0 marks the first bot, which sets up the engine, the allocator, the selector and its
	 * thread, then builds bots 1 to nbBots-1 with nbBots 0 so they start no more bots; for
	 * example, nbBots 3 gives bots 0, 1 and 2, each with its own channel.
	 */
	public BotClient(int nbBots, String server, int port, int botnb) throws IOException
	{
		fNbBots = nbBots;
		fServer = server;
		fPort = port;
		fBotNumber = botnb;

		RequestFactory.addRequests("ttrequest.properties");
		if (fBotNumber == 0) {
			TTEngine.setup();
			SlabAllocator.getInstance().initialize();

			
			fSelector=Selector.open();
			fSelect = new ClientSelect();
			Thread t = new Thread(fSelect);
			t.start();
		}
		// Runs after the selector is opened, because each bot built here registers its channel
		// with that selector in its own constructor.
		for (int i=1;i<fNbBots;i++) {
			new BotClient(0, server, port, i);
		}

        InetSocketAddress socketAddress = new InetSocketAddress(fServer, fPort);
        fChannel = SocketChannel.open();
        fChannel.configureBlocking(false);
        fChannel.connect(socketAddress);
        // The attachment is how ClientSelect routes connect and read events back to this bot;
        // OP_CONNECT fires once the non-blocking connect can be finished.
        fChannel.register(fSelector,SelectionKey.OP_CONNECT | SelectionKey.OP_READ, this);
	}

	private Client fClient;

	/**
	 * Called on the selector thread once the connection completes; besides storing the client, it
	 * schedules a repeating task on the shared timers that sends a NetworkPingRequest stamped with
	 * the current time.
	 */
	public void setClient(Client cl)
	{
		fClient = cl;
		// keep-alive ping every 15 seconds
		fSelect.fTimers.create(0, new FastTimers.Task() {
			public void release() { }
			public void execute(long check) {
				long fLastTimestamp = System.currentTimeMillis();
				Log.logDebug("--> sending ping: " + fLastTimestamp);
				if(fClient != null) {
					fClient.writeRequest(new NetworkPingRequest(fLastTimestamp));
				}
			}
		},15000L, true);
	}

	public Client getClient()
	{
		return fClient;
	}	    

	/**
	 * Handles one request, or null right after connecting; the raw request is turned into its
	 * typed form by RequestFactory, then tested against fState branch by branch, so a call that
	 * does not return early can match more than one branch. Exceptions from these branches are
	 * logged and dropped.
	 */
	public void incoming(Request request) throws IOException 
	{
		int spin = 0;
		GameRequest req = null;
		GameRequest r = null;
		if (request != null) 
			r = (GameRequest) RequestFactory.makeRequest(request);
		// A disconnect notice sends a new table request with the same game settings used after
		// login and puts the bot back in TABLE.
		if (r instanceof ClientDisconnectRequest) {
			System.out.println("BOUM - disconnected by client");
			TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(4).setLurkMode(0).setNotFirst(false).setNoCards(false).setMinPlayer(2).setTalkingBots(false).build();
			PBGame.GameData gamedata = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData, ttgamedata).build();
			PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences.newBuilder().getDefaultInstanceForType();
			ClientTableRequest t = new ClientTableRequest(gamedata, playerPreferences);
			fClient.writeRequest(t);
			fState = TABLE;
			return;
		}
		// Chat is ignored in every state.
		if(r instanceof ChatRequest) {
			return;
		}
		try {

			// A null request while OVER means the connection just opened: log in as bot<N>, e.g.
			// bot2 for bot number 2, with the MD5 digest of that name, rendered by
			// Utilities.dumpRawBytes, as the password.
			if ((fState == OVER) && (r== null) ) {
				fName = "bot" + fBotNumber;
				String pass = fName;
				// US-ASCII is a charset every standard Java platform must support, so the empty
				// catch is not expected to run.
				try
				{
					byte b[] = pass.getBytes("US-ASCII");
					TBMD5MessageDigest md5 = new TBMD5MessageDigest();
					byte c[] = md5.digest(b);
					pass = Utilities.dumpRawBytes(c);
				}
				catch (java.io.UnsupportedEncodingException ue)
				{
				}
				ClientAuthRequest auth = new ClientAuthRequest(fName, pass, UserAgentImpl.Applet, "botClient/Downloadable/1.0");
				fClient.writeRequest(auth);
				fState = LOGIN;
			}
			if ((fState == LOGIN) && ((r instanceof ServerErrorRequest))) {
					System.out.println(fBotNumber + ": Login failed");
					return;
			} 
			// Login accepted: ask for a table on map "us" for 2 to 4 players and wait in TABLE for
			// the answer.
			if ((fState == LOGIN) && ((r instanceof OK))) {				
				System.out.println(fBotNumber + ": Login succesfull");
				TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(4).setLurkMode(0).setNotFirst(false).setNoCards(false).setMinPlayer(2).setTalkingBots(false).build();
				PBGame.GameData gamedata = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData, ttgamedata).build();
				PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences.newBuilder().getDefaultInstanceForType();
				ClientTableRequest t = new ClientTableRequest(gamedata, playerPreferences);
				fClient.writeRequest(t);
				fState = TABLE;
				return;
			} 
			// A table list gets a chat message in reply; the bot stays in TABLE.
			if ((fState == TABLE) && (r instanceof ClientCompressedTableListRequest)) {			
				ChatRequest ty = new ChatRequest("bot", "Abracadbra Strertjnfd fdmlgpor fd:jg rpofdgjl lkfjg porejk:f g", -1);
				fClient.writeRequest(ty);
				return;
			}
			// A table error gets a chat message and a retry of the same table request, without
			// changing state.
			if ((fState == TABLE) && ((r instanceof ServerErrorRequest))) {
				System.out.println(fBotNumber + ": Got an error - can't join/create table");
				ChatRequest ty = new ChatRequest("bot", "Abracadbra Strertjnfd fdmlgpor fd:jg rpofdgjl lkfjg porejk:f g", -1);
				fClient.writeRequest(ty);
				TTPB.TTGameData ttgamedata = TTPB.TTGameData.newBuilder().setMap("us").setMaxPlayer(4).setLurkMode(0).setNotFirst(false).setNoCards(false).setMinPlayer(2).setTalkingBots(false).build();
				PBGame.GameData gamedata = PBGame.GameData.newBuilder().setExtension(TTPB.TTGameData.ttGameData, ttgamedata).build();
				PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences.newBuilder().getDefaultInstanceForType();
				ClientTableRequest t = new ClientTableRequest(gamedata, playerPreferences);
				fClient.writeRequest(t);
				return;
			}
			// Table joined: store the table ID, add each listed player, then add this bot with the
			// ID from the response and ask the server to start the game.
			if ((fState == TABLE) && (r instanceof ClientTableRequest)) {
				ClientTableRequest res = (ClientTableRequest) r;
				String pname;
				table_id = res.getTableID();
				List<PBGame.Player> players = res.getPlayers();
				if(players != null) {
					for(PBGame.Player player: players) {
						pname = player.getName();
						int id = player.getId();
						Player p = factory.create(pname);
						p.setID(id);
						fPlayer.addElement(p);
						fPlayerHash.put(id, p);
					}
				}				
				
				// Taken before fMe is added, so it is fMe's index in fPlayer; with two players
				// already listed it is 2.
				fMeIndex = fPlayer.size();
				fMe = factory.create(fLogin);
				fMe.setID(res.getPlayerID());
				fPlayer.addElement(fMe);
				fPlayerHash.put(fMe.getID(), fMe);
				
				
				fState = PLAYING;
				ClientStartGameRequest requ = new ClientStartGameRequest();					
				fClient.writeRequest(requ);
				return;
			}
			// Every GameState schedules a one-shot task that sends a Ticket keeping indices 0 and
			// 1; the delay rnd.nextInt(2000) + 1000 lies between 1000 and 2999, in the same unit
			// as the 15000 ping period.
			if ((fState == PLAYING) && (r instanceof GameState)) {
				fSelect.fTimers.create(0, new FastTimers.Task() {
					public void release() { }
					public void execute(long check) {
						Vector kept = new Vector();
						kept.add(Integer.valueOf(0));
						kept.add(Integer.valueOf(1));
						Ticket requ = new Ticket(kept,0);
						fClient.writeRequest(requ);
					}
				}, rnd.nextInt(2000) + 1000, false);
			}		
			// Acts only when the turn belongs to this bot, sending a GameAction with its own
			// player and -1 after a random delay.
			if ((fState == PLAYING) && (r instanceof ServerYourTurnRequest)) {								
				ServerYourTurnRequest yt = (ServerYourTurnRequest)r;
				if(yt.getPlayerID() == fMe.getID()) {
					fSelect.fTimers.create(0, new FastTimers.Task() {
						public void release() { }
						public void execute(long check) {
							Log.logDebug("bot" + fBotNumber + " got card");
							GameAction trequ = new GameAction(fMe.toPBPlayer(), -1);
							fClient.writeRequest(trequ);					
						}
					}, rnd.nextInt(2000) + 1000, false);
				}
			}
			// A card drawn by this bot gets the same delayed GameAction reply as its turn.
			if ((fState == PLAYING) && (r instanceof DrawnCard)) {								
				DrawnCard dcard = (DrawnCard)r;
				if(dcard.getPlayerID() == fMe.getID()) {
					fSelect.fTimers.create(0, new FastTimers.Task() {
						public void release() { }
						public void execute(long check) {
							Log.logDebug("bot" + fBotNumber + " got card");
							GameAction trequ = new GameAction(fMe.toPBPlayer(), -1);
							fClient.writeRequest(trequ);					
						}
					}, rnd.nextInt(2000) + 1000, false);
				}
			}
			// A ticket message with a kept count of -1 that names this bot gets a delayed Ticket
			// keeping indices 0 and 1.
			if ((fState == PLAYING) && (r instanceof Ticket)) {
				Ticket tr = (Ticket) r;
				if (tr.getDetails().getKeptTicketsCount() == -1) {
					if(fMe.getID() == tr.getPlayerID()) {

						fSelect.fTimers.create(0, new FastTimers.Task() {
							public void release() { }
							public void execute(long check) {
								Log.logDebug("bot" + fBotNumber + " kept");

								Vector kept = new Vector();
								kept.add(Integer.valueOf(0));
								kept.add(Integer.valueOf(1));
								Ticket requ = new Ticket(kept,0);
								fClient.writeRequest(requ);
							}
						}, rnd.nextInt(2000) + 1000, false);
					}
				}
			}

			
			// In WAITING, a newcomer is added to both player collections and greeted with a chat
			// message.
			if ((fState == WAITING) && ((r instanceof ServerNewPlayerRequest))) {
				Player p = factory.create(((ServerNewPlayerRequest) r).getName());
				p.setID(((ServerNewPlayerRequest) r).getPlayerID());
				fPlayer.addElement(p);
				fPlayerHash.put(p.getID(), p);
				
				ChatRequest ty = new ChatRequest("bot", "Abracadbra Strertjnfd fdmlgpor fd:jg rpofdgjl lkfjg porejk:f g", -1);
				fClient.writeRequest(ty);
			} 
			
		}
		catch(Exception e) {
			Log.logDebug(e);
		}
		
	}
	
	/**
	 * Looks up fNextPlayerID in fPlayerHash; returns true only when that player is known and holds
	 * exactly one card, and false for an unknown ID.
	 */
	private boolean isNextOneCard() {
		Player p = (Player)fPlayerHash.get(fNextPlayerID);
		if (p != null) {
			if (p.nbCards() == 1) {
			}
			return (p.nbCards() == 1);
		}
		return false;
	}
	
	public void shutdown() {
	}


	/**
	 * The single selector loop for all bots; it is also the Server the TTClient objects report to
	 * and the packet factory for protobuf requests.
	 */
	public class ClientSelect extends Server implements Runnable, PacketFactory {
		private boolean fContinue = true;
		public FastTimers fTimers = new FastTimers();

		/**
		 * Each pass waits on the selector, runs due timers, closes queued channels, then handles
		 * connect, read and write events for every ready key.
		 */
		public void run() {
			ProtobufRequest.setPacketFactory(this);
			long now = System.currentTimeMillis();
			while (fContinue) { 
				try 
				{
					// Wait until the next timer is due, or 50 when the timers give no positive
					// timeout.
					long timeout = fTimers.timeout(now);
					int r = 0;
					if(timeout > 0) {
						r = fSelector.select(timeout);
					} else 
						r = fSelector.select(50);
					now = System.currentTimeMillis();
					// Timers, including the pings and the delayed bot replies, run on this thread
					// on every pass, before any ready keys.
					fTimers.run(now);
					if (r > 0) 
					{
						// Channels queued by deleteSocket are closed here under the list's lock,
						// only on passes where select reported ready keys.
						synchronized(fList) {
							if(fList.size() > 0) {
								Iterator it = fList.listIterator();
								while(it.hasNext()) {
									SocketChannel ch = (SocketChannel) it.next();
									try {
										Log.logInfo("Closing for: " + ch.socket().getInetAddress());
										ch.close();
									} catch(IOException ioe) {
										Log.logDebug(ioe);
									}
									it.remove();
								}
							}
						}
						Set readyKeys = fSelector.selectedKeys();
						Iterator readyItor = readyKeys.iterator();
				      
						while (readyItor.hasNext()) 
						{
				         
							SelectionKey key = (SelectionKey)readyItor.next();
							// Removed from the selected set so the same event is not handled again
							// after the next select.
							readyItor.remove();
							SocketChannel keyChannel = (SocketChannel)key.channel();
							// Connect event: finish the connection, give the bot its TTClient, and
							// call incoming with null so the bot sends its login.
							if (key.isConnectable()) {
								if (keyChannel.isConnectionPending())
								            keyChannel.finishConnect();
								
								Client cl = new TTClient(keyChannel.socket().getInetAddress(), keyChannel.socket().getPort(), keyChannel, this);
								BotClient bcl = (BotClient) key.attachment();
								bcl.setClient(cl);
								bcl.incoming(null);
							}
							else if (key.isReadable()) 
							{
								BotClient bcl = (BotClient) key.attachment();
								Client cl = bcl.getClient();
								int code = 0;

								try 
								{
									// -2: a complete request was read, -1: peer disconnected
									if ((code = cl.readRequest(keyChannel)) == -2) 
									{
										// Other read codes mean only part of a request has
										// arrived; the key stays registered and reading resumes on
										// a later pass.
										Request rr = cl.getNextReadRequest();
										bcl.incoming(rr);
									}
									else if (code == -1)
									{

										deleteSocket(keyChannel);

									}	
								}
								catch(IOException ioe) 
								{
									Log.logInfo("IOException while reading...");
									Log.logDebug(ioe);
									key.cancel();
									if (keyChannel != null) {
										deleteSocket(keyChannel);
									}
								}
							}
							else if (key.isWritable()) 
							{
								BotClient bcl = (BotClient) key.attachment();
								Client cl = bcl.getClient();
								int code = 0;
								try 
								{     
									Request req = null;
									if ((req=cl.getCurrentWriteRequest()) !=null) 
									{				
										if (TRACK) {
											track(req, "to be written from write queue");
										}

										// -1 means the peer closed and -2 means the request was
										// fully written; any other code leaves write interest on
										// so the rest goes out on a later pass.
										if ((code = req.writeToStream(keyChannel)) == -1) 
										{
											if (TRACK) {
												track(req, "client closes while writing");
											}
											Log.logInfo(keyChannel.socket().getInetAddress() + " closed while writing");
											deleteSocket(keyChannel);
										}
										else if (code == -2)
										{
											if (TRACK) {
												track(req, "has been written");
											}
											// True means nothing more is queued for this client,
											// so write interest is dropped to stop further write
											// events.
											if (cl.resetWriteRequest())
											{
												if (TRACK) {
													track(key, " resetting writeops");
												}
												
												key.interestOps(SelectionKey.OP_READ); 
											}
										}
									}
									else 
									{
										// No request is queued, so write interest is turned off
										// and the selector stops reporting this key as writable.
										key.interestOps(SelectionKey.OP_READ);
									} 
						        }
						        catch(IOException ioe) 
						        {
									Log.logDebug(ioe);
									Log.logInfo("IOException while writing...");
									key.cancel();
									if (keyChannel != null) {
										deleteSocket(keyChannel);
									}
								}
							}
						}
					}
				}
				catch(Exception e) {
					Log.logDebug(e);
				}
			}
		}

		/**
		 * Called when a client queues a request: turns on write interest and wakes the selector so
		 * a blocked select sees the change.
		 */
		public void hasSomethingToWrite(Object nbsock)
		{
			add((SocketChannel) nbsock);

			fSelector.wakeup();
		}

		public Packet newPacket()
		{
			return new NioBufferPacket(false);
		}

		public Packet newPacket(Packet packet)
		{
			return new NioBufferPacket(packet);
		}


		/**
		 * Ignores a missing selector or channel and any channel whose key is absent or no longer
		 * valid, such as one already cancelled.
		 */
		public synchronized void add(SocketChannel item)
		{
			if (fSelector == null)
				return;

			if (item == null)
				return;

			try
			{
				SelectionKey k = item.keyFor(fSelector);
				if (k != null && k.isValid())
				{
					k.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
			}
			catch(Exception e) {
				Log.logDebug(e);
			}
		}
		
		
		/**
		 * Channels waiting to be closed, guarded by their own lock; closing is put off until the
		 * next pass of run that has ready keys.
		 */
		private List fList = new LinkedList();
		
		private void deleteSocket(SocketChannel ch) {
			synchronized(fList) {
				fList.add(ch);
				fSelector.wakeup();
			}
		}
		

		/**
		 * Only installs this object as the packet factory, the same step run takes when it starts.
		 */
		public void launch(int initialCapacity, int maxThreads, int maxClients) throws IOException
		{
			ProtobufRequest.setPacketFactory(this);
		}
	    
		/**
		 * The liveness checks for reader, writer and accepter always report true.
		 */
		public boolean isReaderAlive()
		{
			return true;
		}
		
		public boolean isWriterAlive()
		{
			return true;
		}
		
		public boolean isAccepterAlive()
		{
			return true;
		}
		
		@Override
		public void closeClient(Client client) {
		}
	}

}
