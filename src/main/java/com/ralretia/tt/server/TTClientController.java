/*
 * Routes each incoming client request to that client's game logic. The static block registers the
 * protobuf extensions on the shared ProtobufRequest registry when the class loads. process turns a
 * raw request into a built one through RequestFactory and hands GameRequests to the client's
 * dispatch. TTQueueElement lets the base controller treat queue elements of the same client, or of
 * the same table, as the same class.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Client;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.GameClient;
import com.ralretia.game.pb.PBRequest;
import com.ralretia.game.pb.TTPB;
import com.ralretia.game.pb.TTPBRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.Request;
import com.ralretia.req.RequestFactory;
import com.ralretia.server.ClientController;
import com.ralretia.server.ClientFactory;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTClientController extends ClientController {

	private static final Logger log = LoggerFactory.getLogger(TTClientController.class);

	/**
	 * Registration runs once per class load, before any instance exists, so every request parsed
	 * afterwards uses a registry that already holds these extensions.
	 */
	static
	    {
	        registerAllExtensions();
	    }

	private static void registerAllExtensions() {
		PBRequest.registerAllExtensions(ProtobufRequest.getRegistry());
	    TTPB.registerAllExtensions(ProtobufRequest.getRegistry());
	    TTPBRequest.registerAllExtensions( ProtobufRequest.getRegistry() );
	}
	
	public TTClientController(ClientFactory factory) {
		super(factory);
	}

	@Override
	public void process(Client c, Request r) {
        // Pings are left out of debug logging.
        if(!r.isPing()) log.debug("{} processing {} ", c, r);

		try {
			log.trace("{} making request {} ", c, r);
			// Requests whose mustMake is false are rebuilt through RequestFactory, and others pass
			// on unchanged. On IOException the request is logged and dropped, and nothing is
			// dispatched.
			if (!r.mustMake()) {
				r = RequestFactory.makeRequest(r);
			}
			log.trace("{} has been transmogrified in {} ", c, r);
		} catch (IOException ioe) {
			log.error("Got an Exception while transmogrifing request", ioe);
			return;
		}

		if ((c instanceof GameClient) && r instanceof GameRequest) {
			GameRequest req = (GameRequest) r;
			FrameworkGameClient cli = (FrameworkGameClient)c;
			log.trace("{} dispatching {} ", c, r);
			// Exceptions from dispatch are caught and logged with the player string, so one
			// failing request does not escape process.
			try {
			    cli.dispatch(req);
			} catch(Exception e) {
			    log.error("Exception during request processing for: " + cli.getPlayerString() + " with request: " + req, e);
			}
			log.trace("{} dispatched {} ", c, r);
		} else {
			log.warn("{} received impossible request {}", c, r);
		}		
	}
	
	@Override
	protected com.ralretia.server.ClientController.QueueElement createQueueElement() {
		return new TTQueueElement();
	}

	protected class TTQueueElement extends ClientController.QueueElement {

		protected TTQueueElement() {
			TTClientController.this.super();
		}

		/**
		 * A specific implementation of sameclass for TT, used in request queues
		 */
		@Override
		public boolean sameClass(Object o) {
			// Two elements match when they wrap the same client object, or when this client has a
			// table and both clients report the identical table instance. A client without a table
			// matches only itself.
			if (o instanceof TTQueueElement) {
				GameClient oc = (GameClient) ((TTQueueElement) o).c;
				GameClient mc = (GameClient) this.c;
				return oc == mc || (mc.getTableNoSync() != null && mc.getTableNoSync() == oc.getTableNoSync());
			}
			return false;
		}
		
		@Override
		public String getName() {
			// Returns null when the client has no player yet.
			if(((GameClient)this.c).getPlayer()!=null) {
				return ((GameClient)this.c).getPlayer().getName();
			} else {
				return null;
			}
		}
	}

}
