/*
 * A terminal client that logs in to a game server, joins or creates a table and plays a
 * card-and-route game by typed commands. A RequestReader thread parses incoming messages and
 * passes them to incoming(), which prints chat and puts everything else on fReceiptQueue. The main
 * thread takes from that queue through the waitFor methods. RequestWriter numbers and queues
 * outgoing requests so replies can be matched by id. run() moves through login, table choice,
 * waiting for the game and the play loop in that order. The play loop updates the local view from
 * each message, and fState decides what play() asks the user.
 */
package com.ralretia.tt.client;

import com.ralretia.game.Card;
import com.ralretia.game.Player;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.ClientAuthRequest;
import com.ralretia.req.ClientDisconnectRequest;
import com.ralretia.req.ClientTableListRequest;
import com.ralretia.req.ClientTableRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.OK;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.ServerErrorRequest;
import com.ralretia.req.ServerNewPlayerRequest;
import com.ralretia.req.ServerYourTurnRequest;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.map.TTMap;
import com.ralretia.tt.map.TTMapImpl;
import com.ralretia.tt.req.ClaimedRoute;
import com.ralretia.tt.req.DrawnCard;
import com.ralretia.tt.req.GameAction;
import com.ralretia.tt.req.GameState;
import com.ralretia.tt.req.Ticket;
import com.ralretia.util.BlockingQueue;
import com.ralretia.util.Log;
import com.ralretia.util.TBMD5MessageDigest;
import com.ralretia.util.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An example of a text client that logs in, 
 * creates/joins a table, sets itself up and plays.
 */
public class TextClient extends Thread {
	static private final boolean DEBUG = true;
	
	private String fServer;
	private int fPort;
	/**
	 * Next id stamped by RequestWriter.send, starting at 0; waitFor(id) matches replies against
	 * the id given here.
	 */
	private int fRequestID;
	private BlockingQueue fReceiptQueue = new BlockingQueue();		// Received request queue
	private Hashtable fPlayerHash = new Hashtable();				// ID->Player map
	private Vector fPlayer = new Vector(5);
	/**
	 * Index of the local player in fPlayer, equal to the number of players already seated when
	 * joining.
	 */
	private int fMeIndex;
	private TTPlayer fMe;							// Local player
	private int fCurrentPlayerID;					// Current game player ID
	/**
	 * play() acts on 0 (full action menu), 1 (second draw) and 2 (choose tickets); playDraw sets 5
	 * when a face-up loco is taken, which the DrawnCard handler treats as the end of the turn.
	 */
	private int fState;
	/**
	 * Tickets on offer; the indexes the user types when choosing refer to positions in this list.
	 */
	private List<TTTicketCard> fTickets;
	/**
	 * Indexes into fTickets chosen by the user; applied to the hand only when the server confirms
	 * the kept count.
	 */
	private Vector fKept;
	private Card fPlayedCard;
	private RequestWriter fWriter;
	private BufferedReader fCommandLine;
	/**
	 * Face-up cards by position, as color ids for TTTrainCarCard.createCardByColor; a null entry
	 * prints as Empty.
	 */
	private List<Integer> fDrawnCards;
	private TTMap fMap;
	/**
	 * Cards the local player has received in the current draw turn; reset to 0 after the second
	 * card or after a loco.
	 */
	private int fDrawing;
	
	/** Plays from this terminal against the game server at host and port: TextClient host port */
	public static void main(String[] args) {
		// Both arguments are required; parseInt throws on a non-numeric port.
		new TextClient(args[0], Integer.parseInt(args[1])).start();
	}

	public TextClient(String server, int port) {
        try {
			// A failure is only logged, leaving fMap null for the later map calls in run and
			// playClaim.
			fMap = TTMapImpl.newMap("us");			
		} catch (Exception e) {
			Log.logDebug(e);
		}
        

		fServer = server;
		fPort = port;
	}
	
	// Inner class to handle reading the TCP socket
	public class RequestReader extends Thread {
		private boolean fContinue = true;
		private BufferedInputStream fIn;

		public RequestReader(InputStream in) {
			fIn = new BufferedInputStream(in);
		}
		
		/**
		 * The reader keeps feeding the same GameRequest until it is complete, then hands it to
		 * incoming and starts a new one.
		 */
		public void run() {
			while(fContinue) {
				try {
					GameRequest r = new GameRequest();
					int code = 0;
                    // -2 means a full request has been read and -1 means end of stream; any other
                    // code loops to keep reading into r.
                    while((code = r.readFromStream(fIn)) != -2) {
                        if(code == -1) {
                            Log.logDebug("end of reading...");
                            // This is the enclosing TextClient.shutdown, which interrupts the main
                            // thread so its pending waitFor returns null.
                            shutdown();
                            return;
                        }
                    }
					incoming(r);
				} catch (IOException ioe) {
					Log.logDebug(ioe);
					shutdown();
					return;
				}
			}
		}
	}
	
	// Inner class to handle writing the TCP socket
	public class RequestWriter extends Thread {
		private BufferedOutputStream fOut;
		private BlockingQueue fWritingQueue = new BlockingQueue();	// outgoing requests to write
		private boolean fContinue = true;
		
		public RequestWriter(OutputStream in) {
			fOut = new BufferedOutputStream(in);
		}
		
		/**
		 * The interrupt wakes a dequeue blocked in run, which then returns.
		 */
		synchronized public void shutdown() {
			fContinue = false;
			interrupt();
		}

		/**
		 * The id is stamped before queuing, so the caller can read r.id() right after send to wait
		 * for the reply; synchronized keeps ids unique and increasing across threads. If the queue
		 * reports its limit, the request is dropped.
		 */
		synchronized public void send(GameRequest r) {
			r.setId(fRequestID++);
			Log.logDebug("to be sent " + r + " id " + r.id());
			try {
				fWritingQueue.enqueue(r);
			} catch (BlockingQueue.TBLimitReachedException e) {
			}
		}
		
		/**
		 * Writes queued requests in order; a write error is logged and the loop goes on with the
		 * next request.
		 */
		public void run() {
			while(fContinue) {
				GameRequest r = null;
				try {
					r = (GameRequest)fWritingQueue.dequeue();
				} catch (InterruptedException ie) {
					return;
				}
				try {
					r.writeToStream(fOut);
				} catch (IOException ioe) {
					Log.logDebug(ioe);
				}
			}
		}
	}
	
	public void run() {
		// Request types are registered before the reader starts, so RequestFactory.makeRequest in
		// incoming can convert every message.
		RequestFactory.addRequests("ttrequest.properties");
		Socket socket;
		String line = null;
		try {
			socket = new Socket(fServer, fPort);
			RequestReader reader = new RequestReader(socket.getInputStream());
			fWriter = new RequestWriter(socket.getOutputStream());
			// Both socket threads start before the prompts, so server messages queue up while the
			// user types.
			reader.start();
			fWriter.start();

			BufferedReader cmdline = fCommandLine = new BufferedReader(new InputStreamReader(System.in));

			/*
			 * Authentication phase
			 *
			 */
			String name, pass;
			System.out.print("Enter your name:");
			name = cmdline.readLine();
			System.out.print("Enter your pass:");
			pass = cmdline.readLine();
			// Hash password
			try {
				// The password is sent as the dumped MD5 digest of its ASCII bytes; if the
				// encoding were unsupported, the typed text would be sent unchanged.
				byte[] b = pass.getBytes("US-ASCII");
				TBMD5MessageDigest md5 = new TBMD5MessageDigest();
				byte[] c = md5.digest(b);
				pass = Utilities.dumpRawBytes(c);
			} catch (UnsupportedEncodingException ue) {
				// ignore
			}
			boolean canCreateTable = false;
			// send request
			ClientAuthRequest auth = new ClientAuthRequest(name, pass, null,
					null, UserAgentImpl.Applet,
					"textClient/Downloadable/1.0");
			// waitFor(auth.id()) discards any other request that arrives before the reply with
			// this id.
			fWriter.send(auth);
			// wait for authentication answer
			GameRequest authr = (GameRequest) waitFor(auth.id());
			// Only a ServerErrorRequest counts as failure; any other reply with the matching id is
			// taken as success.
			if (authr instanceof ServerErrorRequest) {
				System.out.println("Login failed");
				return;
			}
			canCreateTable = true;

			/*
			 * CreateTable/JoinTable phase
			 * 
			 */
			GameRequest respo = null;
			boolean notintable = false;
			int table_id = -1;
			// loop until the server says we're at a table... (not an error!)
			while (notintable == false) { 

				// query the table list
				ClientTableListRequest listreq = new ClientTableListRequest();
				fWriter.send(listreq);
				// The next queued request, whatever it is, is cast to the table list, so the
				// server's next message is expected to be that list.
				listreq = (ClientTableListRequest) waitFor();
				if (!canCreateTable) {
					System.out.println("You are a guest - you can't create a table");
				}
				System.out.println("Here is the table list:");
				List<PBGame.Table> v = listreq.getList();
				for (PBGame.Table t : v) {
					System.out.print("--> [" + t.getId() + "]\t" + t.getName()
							+ (t.getPrivate() ? "\tPrivate\t" : "\tPublic\t"));
					for (int i = 0; i < t.getPlayersCount(); i++) {
						System.out.print(t.getPlayers(i) + ", ");
					}
					System.out.println("");
				}
				System.out.println("Enter your table id (nothing to create one):");
				// An empty line creates a table; any other text is parsed as a table id, and a
				// non-number throws out of run to the outer catch.
				String tableid = cmdline.readLine();

				ClientTableRequest table = null;
				if ((tableid.length() == 0) && canCreateTable) {
					// we want to create a table
					System.out.println("Enter table's name: ");
					// The table name and password are read but not used; the request is built from
					// the game data and preferences only.
					cmdline.readLine();
					System.out.println("Enter table's password (nothing for public tables): ");
					cmdline.readLine();

					// set up game parameters
					TTPB.TTGameData ttgamedata = TTPB.TTGameData
							.newBuilder()
							.setMap("us")
							.setMaxPlayer(4)
							.setLurkMode(0)
							.setNotFirst(false)
							.setNoCards(false)
							.setMinPlayer(2)
							.setTalkingBots(false).build();
					PBGame.GameData gamedata = PBGame.GameData.newBuilder()
							.setExtension(TTPB.TTGameData.ttGameData, ttgamedata)
							.build();
					// set up default player preferences
					PBGame.PlayerPreferences playerPreferences = PBGame.PlayerPreferences
							.newBuilder().getDefaultInstanceForType();
					// create a table
					table = new ClientTableRequest(gamedata, playerPreferences);
				} else if ((tableid.length() == 0) && canCreateTable) {
					continue;
				} else {
					// join the requested table!
					table = new ClientTableRequest("table", "", Integer.parseInt(tableid),
							PBGame.PlayerPreferences.getDefaultInstance());
				}
				fWriter.send(table);
				
				// wait for answer of server
				Log.logDebug("waiting for: " + table.id());
				// On an error, or on a reply of another type, notintable stays false and the loop
				// fetches the table list again.
				respo = (GameRequest) waitFor(table.id());
				if (respo instanceof ServerErrorRequest) {
					System.out.println("Got an error - can't join/create table");
				} else {
					if(respo instanceof ClientTableRequest) {
                        // in fact we are in the table
                        ClientTableRequest res = (ClientTableRequest) respo;
                        table_id = res.getTableID();
                        System.out.println("Table: ["
                                        + table_id
                                        + ((tableid.length() == 0) ? "] created "
                                        : "] joined "));
                        List<PBGame.Player> players = res.getPlayers();
                        if (players != null) {
                            System.out.println("Players already in: ");
                            for (PBGame.Player ep : players) {
                                String pname = ep.getName();
                                Player p = new TTPlayer(pname);
                                p.setID(ep.getId());
                                fPlayer.addElement(p);
                                fPlayerHash.put(ep.getId(), p);
                            }
                        }
                        notintable = true;
                        // With two players already seated, the local player gets index 2 and is
                        // appended after them; fPlayer keeps seat order and fPlayerHash gives
                        // lookup by id.
                        fMeIndex = fPlayer.size();
                        fMe = new TTPlayer(name);
                        fMe.setID(res.getPlayerID());
                        fPlayer.addElement(fMe);
                        fPlayerHash.put(fMe.getID(), fMe);
					}
				}
			}

			/*
			 * Waiting for game...
			 * 
			 */
			GameRequest req = null;
			GameState gsr;
			ServerNewPlayerRequest np;
			// wait until the game is ready
			while (true) {
				// Players who join before the start are added in arrival order; the loop ends at
				// the first GameState.
				req = (GameRequest) waitFor();

				if (req instanceof ServerNewPlayerRequest) {
					np = (ServerNewPlayerRequest) req;
					System.out.println("\t" + np.getName() + " is joining ");
					TTPlayer p = new TTPlayer(np.getName());
					p.setID(np.getPlayerID());
					fPlayer.addElement(p);
					fPlayerHash.put(p.getID(), p);
					continue;
				} else if (req instanceof GameState) {
					break;
				} else {
					// I don't know what that is... continue waiting.
					Log.logDebug("unknown req: " + req);
				}
			}
			// that is the game started
			gsr = (GameState) req;
			// reset everything
			fMe.resetHand();
			// Every player, the local one included, is initialized from the map and the starting
			// state.
			for (int i = 0; i < fPlayer.size(); i++) {
				TTPlayer p = (TTPlayer) fPlayer.elementAt(i);
				Log.logDebug("setting: " + p.getName());
                p.set(fMap, gsr);
			}
			fDrawnCards = new ArrayList<Integer>(gsr.getDetails().getDrawnCardList());
			fCurrentPlayerID = gsr.getDetails().getCurrentPlayerId();
			// Offered first tickets are moved out of the hand into fTickets, and fState 2 makes
			// play() ask which to keep.
			if (gsr.getDetails().getFirstTickets()) {
				// the first tickets are offered: keep some of them
				fTickets = new ArrayList<TTTicketCard>(fMe.getTickets());
				fMe.getTickets().clear();
				fState = 2;
				play();
			}

            /*
			 * Start the loop to actually play the game
			 */
			
			boolean ok = false;
			// Each message updates the local view; play() then prompts only if the local player is
			// current, and the branches that continue skip that prompt.
			while (true) {
				System.out.println("before waitFor");
				req = (GameRequest) waitFor();
				System.out.println("req is " + req);
				// null means waitFor was interrupted by shutdown, after end of stream or a
				// disconnect.
				if (req == null) { // interrupted
					fWriter.shutdown();
					return;
				}

				printGameState();

				if (req instanceof ServerYourTurnRequest) {
					ServerYourTurnRequest yt = (ServerYourTurnRequest) req;
					if (yt.getPlayerID() == fMe.getID()) {
						// fState 0 gives the full action menu when play() is called below.
						fState = 0;
						fCurrentPlayerID = fMe.getID();
					} else {
						int id = yt.getPlayerID();
						TTPlayer p = (TTPlayer) fPlayerHash.get(id);
						// Tell the user who is about to play
						System.out.println(p.getName() + " is about to play");
						fCurrentPlayerID = id;				
					}
				} else if (req instanceof DrawnCard) {
					DrawnCard dcard = (DrawnCard) req;
					if (dcard.getPlayerID() == fMe.getID()) {
						// First card: fDrawing goes 0 to 1 and falls through to play(). Second
						// card: it reaches 2, is reset, and the loop waits without prompting.
						fMe.add(dcard.getDrawnCard());
						fDrawing++;
						if(fDrawing == 2) {
							fDrawing = 0;
							continue;
						}
					} else {
						TTPlayer t = findPlayerByID(dcard.getPlayerID());
                        // Another player's draw only adds one card to that player's count through
                        // fill(1).
                        t.fill(1);
						Log.logDebug(t.getName() + " picked " + dcard.getDrawnCard());
					}
					// A non-negative position is a face-up draw whose slot is refilled with the
					// new card id; a negative one leaves the row unchanged.
					if (dcard.getPosition() >= 0) {
						Log.logDebug("new card at " + dcard.getPosition()
								+ " is " + dcard.getDetails().getNewCardId());
						fDrawnCards.set(dcard.getDetails().getPosition(), dcard
								.getDetails().getNewCardId());
					}
					// When drawing a loco, the turn is over
					if ((dcard.getPosition() >= 0 && dcard.getDrawnCard().isLoco())
							|| fState == 5) {
						if (dcard.getPlayerID() == fMe.getID()) {
							fDrawing = 0;
						}
						continue;
					}
				} else if (req instanceof ClaimedRoute) {
					ClaimedRoute cl = (ClaimedRoute) req;
					TTPlayer t = findPlayerByID(cl.getPlayerID());
					// The route id is resolved against the map; the local claim is applied with
					// play() without a prompt, while others are announced and applied with
					// fakeplay.
					TTRoute route = fMap.deserializeRoute(cl.getDetails().getRoute().getId());
					if (t == fMe) {
						t.play(Hand.fromPB(cl.getDetails().getHand(), null), route, null);
						continue;
					} else {
						System.out.println(t.getName() + " claimed " + route);
						t.fakeplay(Hand.fromPB(cl.getDetails().getHand(), null), route);
					}
				} else if (req instanceof Ticket) {
					Ticket tr = (Ticket) req;
					TTPlayer t = findPlayerByID(tr.getPlayerID());
					// A kept count of -1 marks a ticket offer: the local copy goes into fTickets
					// and the fall-through to play() asks for a choice under fState 2.
					if (tr.getDetails().getKeptTicketsCount() == -1) {
						// we've drawn some tickets...
						if (fMe.getID() == tr.getPlayerID()) {
							fTickets = fMap.deserializeTickets(tr.getDetails().getTicketList());
							System.out.println("Tickets received:" + fTickets);
						} else {
							System.out.println(t.getName() + " got 3 tickets");
						}
					} else {
						// We kept some of the tickets.
						if (fMe.getID() == tr.getPlayerID()) {
							// add them back to our pool of tickets
							for (int i = 0; i < fKept.size(); i++) {
								// Typing "0, 2" earlier gives fKept [0, 2], so the first and third
								// offered tickets are added; afterwards both lists are dropped and
								// fState returns to 0.
								int k = ((Integer) fKept.elementAt(i)).intValue();
								fMe.add(fTickets.get(k));
								System.out.println("Keeping: " + fTickets.get(k));
							}
							fKept.clear();
							fKept = null;
							fTickets.clear();
							fTickets = null;
							fState = 0;
							continue;
						} else {
							System.out.println(t.getName() + " kept " + tr.getDetails().getKeptTicketsCount()
											+ " tickets");
							continue; // only while the first tickets are kept: the turns start with a ServerYourTurnRequest
						}
					}
				}
				if (fCurrentPlayerID == fMe.getID()) {
					play();
				}
			}

		} catch (Exception e) {
			Log.logDebug(e);
		}
	}

	/**
	 * Dispatches on fState. In states 0 and 1 the prompt repeats until a command returns true;
	 * unknown text is ignored.
	 */
	public void play() throws IOException {
		boolean ok = false;
		if (fState == 0) {
			/*
			 * Ask for an action: draw, claim route, get tickets
			 */
			ok = false;
			while (!ok) {
				System.out.println("Play:");
				System.out.print("-> ");
				String play = fCommandLine.readLine();
				if (play.startsWith("draw")) {
					ok = playDraw(play);
				} else if (play.startsWith("claim")) {
					ok = playClaim(play);
				} else if (play.startsWith("tickets")) {
					ok = playTickets(play);
				}
			}
		} else if (fState == 1) {
			/*
			 * Here you already drew a card and you can draw a second one.
			 */
			ok = false;
			while (!ok) {
				System.out.println("Play second draw:");
				System.out.print("-> ");
				String play = fCommandLine.readLine();
				if (play.startsWith("draw")) {
					ok = playDraw(play);
				}
			}
		} else if (fState == 2) {
			/*
			 * Here you're asked which tickets you're keeping
			 */
			System.out.println("Got tickets: " + fTickets);
			System.out.println("Which ones ? ");
			String tickets = fCommandLine.readLine();
			// Comma-separated indexes; non-numeric tokens are skipped, so "0, x, 2" keeps [0, 2]
			// and an empty line sends an empty list.
			StringTokenizer tokenizer = new StringTokenizer(tickets, ",");
			fKept = new Vector();
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim();
				Integer i;
				try {
					i = new Integer(token);
				} catch (NumberFormatException nfe) {
					continue;
				}
				fKept.addElement(i);
			}
			Ticket req = new Ticket(fKept, 0);
			fWriter.send(req);
		}
	}

	/**
	 * Expects "draw N": with 5 face-up cards, "draw 2" sends position 2 and "draw 7" returns false
	 * so play() asks again. A negative N skips the loco check and is sent as is.
	 */
	public boolean playDraw(String line) {
		int nb = 0;
		StringTokenizer tokenizer = new StringTokenizer(line, " ");
		try {
			tokenizer.nextToken();
			nb = Integer.parseInt(tokenizer.nextToken());
		} catch (Exception e) {
			return false;
		}
		if (nb >= fDrawnCards.size()) {
			return false;
		}
		if ( nb >= 0 && TTTrainCarCard.createCardByColor(fDrawnCards.get(nb)).isLoco()) {
			fState = 5;
		}
		GameAction req = new GameAction(fMe.toPBPlayer(), nb);
		fWriter.send(req);
		return true;
	}

	public boolean playClaim(String line) {
		// Claimed routes are removed from a clone, so the map's own list is untouched; the numbers
		// shown index this filtered list, not the map's.
		Vector routes = (Vector) fMap.getRoutes().clone();
		for (int i = 0; i < fPlayer.size(); i++) {
			TTPlayer p = (TTPlayer) fPlayer.elementAt(i);
			List<TTRoute> claimed = p.getRoutes();
			for (int j = 0; j < claimed.size(); j++) {
				TTRoute route = claimed.get(j);
				routes.remove(route);
			}
		}
		System.out.println("choose a route:");
		for (int i = 0; i < routes.size(); i++) {
			TTRoute route = (TTRoute) routes.get(i);
			System.out.println("->" + i + " " + route);
		}
		TTRoute route = null;
		int loco = 0;
		int color = 0;
		try {
			// A non-numeric answer or an index out of range throws, is logged, and returns false
			// so play() asks again.
			int routeidx = Integer.parseInt(fCommandLine.readLine());
			route = (TTRoute) routes.get(routeidx);
			if (fMe.getNbLoco() > 0) {
				System.out.println("How many loco ?");
				loco = Integer.parseInt(fCommandLine.readLine());
			}
			// For a color 9 route the typed name is matched case-insensitively against
			// TTRoute.fColorName and stored as index + 1, so the first name gives 1; no match
			// leaves 0 and the route's own color is passed on.
			if (route.getColor() == 9) {
				System.out.println("Which color ?");
				String colors = fCommandLine.readLine();
				for (int j = 0; j < TTRoute.fColorName.length; j++) {
					if (colors.equalsIgnoreCase(TTRoute.fColorName[j])) {
						color = j + 1;
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.logDebug(e);
			return false;
		}
		Log.logDebug("composeHand: " + color + "," + loco + "," + route);
		Hand h = fMe.getComposedHand((color == 0) ? route.getColor() : color,
				loco, route.getPoints());
		Log.logDebug("composeHand: h="+h);
		// A null hand means the player's cards cannot pay for the route with that color and loco
		// count, so the prompt repeats.
		if (h == null) {
			return false;
		}
		GameAction req = new GameAction(fMe.toPBPlayer(), h.toPBHand(), route.toPB());
		fWriter.send(req);
		return true;
	}

	public boolean playTickets(String line) {
		// fState 2 takes effect when the server's ticket offer arrives: that Ticket falls through
		// to play(), which asks which to keep.
		GameAction req = new GameAction(fMe.toPBPlayer());
		fWriter.send(req);
		fState = 2;
		return true;
	}

	public void shutdown() {
		// A waitFor blocked in the main thread returns null, which ends the play loop.
		interrupt();
	}

	/*
	 * ===================================== UTILITIES =========================================
	 */	
	public void printGameState() {
		System.out.println("==============================================");
		System.out.println("Cards on the table:");
		for (int i = 0; i < fDrawnCards.size(); i++) {
			System.out.print("\t" + i + ": ");
			if (fDrawnCards.get(i) != null) {
				System.out.print(TTTrainCarCard.createCardByColor(fDrawnCards.get(i)).getName());
			} else {
				System.out.print("Empty");
			}
			System.out.println("");
		}
		// fPlayerHash keys are boxed int ids, and get boxes fCurrentPlayerID the same way, so the
		// lookup matches.
		TTPlayer cur = (TTPlayer) fPlayerHash.get(fCurrentPlayerID);
		if (cur != fMe) {
			System.out.println("-->Player's turn: " + cur.getName());
		} else {
			System.out.println("-->It's your turn");
		}
		System.out.println("Socre: " + fMe.getScore() + "\tcars: " + fMe.getNbTrainCar());
		System.out.println("Your cards:");
		int i = 0;
		for (Iterator it = fMe.getHand().iterator(); it.hasNext();) {
			TTTrainCarCard c = (TTTrainCarCard) it.next();
			System.out.print("\t");
			System.out.println(i + ": " + c.getName() + ", ");
			i++;
		}
		System.out.println("Your tickets:");
		i = 0;
		for (Iterator it = fMe.getTickets().iterator(); it.hasNext();) {
			TTTicketCard c = (TTTicketCard) it.next();
			System.out.print("\t");
			System.out.println(i + ": " + c + ", ");
			i++;
		}
		System.out.println("Your routes:");
		i = 0;
		for (Iterator it = fMe.getRoutes().iterator(); it.hasNext();) {
			TTRoute c = (TTRoute) it.next();
			System.out.print("\t");
			System.out.println(i + ": " + c + ", ");
			i++;
		}
	}

	
	public TTPlayer findPlayerByID(int id) {
		return (TTPlayer)fPlayerHash.get(id);
	}
	
	/*
	 * Find a player with the name given in argument
	 * @return the player or null if not found
	 */
	public TTPlayer findPlayerByName(String name) {
		for (int i = 0; i < fPlayer.size(); i++) {
			if (((TTPlayer) fPlayer.elementAt(i)).getName().equals(name)) {
				return (TTPlayer) fPlayer.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Runs on the reader thread; the generic request is converted to its concrete type.
	 * Disconnects and chat are handled at once and never queued, and every other request goes to
	 * the main thread through fReceiptQueue.
	 */
	public void incoming(GameRequest req) throws IOException {
		Log.logDebug("got an incoming request " + req);
		req = (GameRequest) RequestFactory.makeRequest(req);
		Log.logDebug("which is in fact " + req);

		if (req instanceof ClientDisconnectRequest) {
			System.out.println("BOUM - disconnected by client");
			shutdown();
			return;
		}
		if (req instanceof ChatRequest) {
			ChatRequest c = (ChatRequest) req;
			// A message number of -1 means the chat carries text in getChatMsgString instead.
			if (c.getChatMsg() != -1)
				System.out.println("CHAT!! [" + c.getPlayerID() + "] said: "
						+ c.getChatMsg());
			else {
				if (c.getChatMsgString() != null) {
					System.out.println("CHAT!! [" + c.getPlayerID() + "] said: "
							+ c.getChatMsgString());
				}
			}
			return;
		}
		try {
			fReceiptQueue.enqueue(req);
		} catch (BlockingQueue.TBLimitReachedException e) {

		}
	}	
	
	/**
	 * Every dequeued request whose id differs is discarded, not requeued; returns null if
	 * interrupted.
	 */
	public GameRequest waitFor(int id) {
		try {
			while (true) {
				GameRequest req = (GameRequest) fReceiptQueue.dequeue();
				Log.logDebug("got something with " + req.id() + " req: " + req);
				if (req.id() == id)
					return req;
			}
		} catch (InterruptedException ie) {
			return null;
		}
	}

	public GameRequest waitFor() {
		try {
			// Returns the next request whatever its id or type.
			GameRequest req = (GameRequest) fReceiptQueue.dequeue();
			Log.logDebug("got something with " + req.id());
			return req;
		} catch (InterruptedException ie) {
			return null;
		}
	}

	/**
	 * Skips until an OK or error with the given id; a matching error throws a RuntimeException. An
	 * interrupt returns normally, as an OK would, and other requests are discarded.
	 */
	public void waitForOK(int id) {
		try {
			while (true) {
				GameRequest req = (GameRequest) fReceiptQueue.dequeue();
				Log.logDebug("got something with " + req.id());
				if (req instanceof OK) {
					if (req.id() == id)
						return;
				} else if (req instanceof ServerErrorRequest) {
					if (req.id() == id)
						throw new RuntimeException("Error...");
				}
			}
		} catch (InterruptedException ie) {

		}
	}
}
