/*
 * Starts the game server from main and adds game-specific setup in postInit: request definitions,
 * class associations, the guest game limit and a talking-bots core loaded from the chatbot.dir
 * URL. performArgumentsCommand turns a known command word into an XML-RPC call to the local
 * server, prints the reply and exits the process.
 */
package com.ralretia.tt.server;

import com.ralretia.game.ProgramDTalkingBots;
import com.ralretia.game.TalkingBots;
import com.ralretia.game.server.Engine;
import com.ralretia.game.server.GameServer;
import com.ralretia.req.RequestFactory;
import com.ralretia.tt.TTProtocolVersion;
import com.ralretia.util.AssociativeClassFactory;
import com.ralretia.util.Log;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class TicketToRide extends GameServer {

	private static final String SERVER_NAME = "TicketToRide";
	
	public TicketToRide(String[] args) {
			super(args);
	}
	
	public String getServerName() {
		return SERVER_NAME;
	}

	protected String getHomeProperty() {
		return "tickettoride.home";
	}
	
	protected void setupProtocolVersion() {
		TTProtocolVersion.init();
	}

	protected void postInit() {
		// The guest limit comes from server.max_guest_games and defaults to 4. Both TTEngine casts
		// in this method need the engine singleton to be a TTEngine.
		RequestFactory.addRequests("ttrequest.properties");
		
		// Make sure the AssociativeProperties file is initialized
		AssociativeClassFactory.addAssociativeProperties(new File(getHome() + "class.conf"));
		
		((TTEngine)(TTEngine.getInstance())).setMaxGuestGames(fConfig.getIntProperty("server.max_guest_games", 4));
		
		try {
			TalkingBots core = new ProgramDTalkingBots();
	    	  core.setup(new URL(fConfig.getProperty("chatbot.dir")),
	    			  new URL(fConfig.getProperty("chatbot.dir")+ "/core.xml"),
	    			  fConfig);
	    	  TTEngine ttengine = (TTEngine) (Engine.getInstance());
	    	  ttengine.setTalkingBotsCore(core);
	    	  
	    } catch (MalformedURLException e) {
	    	  // A malformed chatbot.dir URL only prints the stack trace, so startup continues
	    	  // without setting a talking-bots core.
	    	  e.printStackTrace();
	    }
		
	}

	public static void main(String[] args) throws Exception {
		
		TicketToRide server = new TicketToRide(args);
		Log.setLevel(0);
        
        server.setApplicationContextURL("tickettorideServerContext.xml");

        server.start(args);
    }

	/**
	 * Maps a command word to the method name called after the server. prefix; for example, maxgame
	 * becomes server.maxgameguest.
	 */
	private static final Map<String, String> commandToRPCMethod =
			ImmutableMap.<String, String>builder()
			.put("list", "list")
			.put("status", "status")
			.put("clients", "clients")
			.put("tables", "tables")
			.put("msg", "msg")
			.put("maxgame","maxgameguest")
			.put("kill", "kill")
			.put("killt", "killt")
			.put("stats", "getStats").build();
	
	protected boolean performArgumentsCommand(CommandLine line) {
		List<String> argList = line.getArgList();

		if (argList.size() > 0) {
			String command = argList.remove(0);
			
			// Only the first non-option argument is matched. The rest become call parameters, each
			// sent as the string it was typed as, so "maxgame 6" calls server.maxgameguest with
			// the single parameter "6".
			if (commandToRPCMethod.containsKey(command)) {
				int port = fConfig.getIntProperty("jetty.port", 3012);
				
				List<Object> params = new ArrayList<Object>();
				for (String arg: argList) {
					try {
						int i = Integer.valueOf(arg);
						params.add(arg);
					} catch (NumberFormatException nfe) {
						params.add(arg);						
					}
				}

				try {
					XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
					config.setBasicUserName(fConfig.getProperty("user"));
					config.setBasicPassword(fConfig.getProperty("password"));
					// The call goes to the local /xmlrpc endpoint on jetty.port, which defaults to
					// 3012, using basic authentication with the user and password properties.
					config.setServerURL(new URL("http://localhost:" + port + "/xmlrpc"));

					XmlRpcClient client = new XmlRpcClient();
					client.setConfig(config);

					Object result = client.execute("server." + commandToRPCMethod.get(command), params);

					// Arrays and lists print one element per line, maps print key:value lines, and
					// any other result prints through toString.
					if (result.getClass().isArray()) {
						for (Object r:(Object[])(Object[])result) {
							System.out.println(r);
						}
					} else if (result instanceof List) {
						for (Object r:(List)result) {
							System.out.println(r);
						}
					} else if (result instanceof Map) {
						for (Object key:((Map)result).keySet()) {
							System.out.println(key + ":" + ((Map)result).get(key));
						}
					} else {
						System.out.println(result);
					}
				} catch (MalformedURLException mue) {
					log.error("Error in xmlrpc client", mue);
				} catch (XmlRpcException e) {
					log.error("Exception caught", e);
				}

				// The process exits with status 0 after every known command, including one whose
				// call failed.
				System.exit(0);
				return true;
			}
		}
		return false;
	}
}
