/*
 * Runs admin and monitoring calls that arrive over XML-RPC as "server.<name>" and returns a
 * string, map, vector or Boolean.TRUE. Each call copies its parameters and reads HTTP basic
 * credentials. It strips the prefix, answers "getStats" at once and then verifies the credentials
 * before choosing an operation by name. The client controller, server and services are looked up
 * as Spring beans on every request. The credential database is also rebuilt from configuration on
 * every check.
 */
package com.ralretia.tt.server.xmlrpc;

import com.ralretia.game.Client;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.GameClient;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.bot.BotFactory;
import com.ralretia.game.server.ClientService;
import com.ralretia.game.server.Engine;
import com.ralretia.game.server.TableService;
import com.ralretia.server.ClientController;
import com.ralretia.server.Server;
import com.ralretia.tt.server.TTEngine;
import com.ralretia.util.Config;
import com.ralretia.util.Credential;
import com.ralretia.util.CredentialDatabase;
import com.ralretia.util.DebugProperties;
import com.ralretia.util.Log;
import com.ralretia.util.PropertyFileCredentialDatabase;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class Handler implements XmlRpcHandler {
	
	private static final Logger log = LoggerFactory.getLogger(Handler.class);
	
	 /**
	  * Pattern year.month.day hours:minutes:seconds, used only by "clients" to render each
	  * client's connection time.
	  */
	 private static final SimpleDateFormat dateStyle = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");  

	/**
	 * Source of every bean this handler uses; beans are fetched by name per request, never cached
	 * here.
	 */
	private ApplicationContext context;
	
	public Handler(ApplicationContext context) {
		this.context = context;
	}

	/**
	 * Works through the request in a fixed order: copy parameters, check the prefix, answer
	 * getStats, verify credentials, then run one branch of the if-chain; names that match nothing
	 * throw.
	 */
	@Override
	public Object execute(XmlRpcRequest request) throws XmlRpcException {
		
		String method = request.getMethodName();
		List<Object> params = Lists.newArrayList();
		
		// The parameters are copied into a list so that later branches can index, size and iterate
		// them.
		for (int i = 0; i < request.getParameterCount(); i++) {
			params.add(request.getParameter(i));
	    }
		
		// auth check
		XmlRpcHttpRequestConfig config = (XmlRpcHttpRequestConfig)request.getConfig();
		// The cast assumes HTTP transport; user and password come from the basic-auth header and
		// feed verify below.
		String user = config.getBasicUserName();
		String pass = config.getBasicPassword();
				
		log.info("Got a request: {}", method);
		
		ClientController clientController = (ClientController) context.getBean("client-controller");
		Server server = (Server) context.getBean("server");
			
		boolean isad = false;
		
		// Default reply for branches that set nothing else, such as "msg", "kill" or
		// "setTablesNb".
		Object result = Boolean.TRUE;
		
		// Names without the prefix are rejected before any credential check; "server.kill" becomes
		// "kill" below.
		if (!method.startsWith("server.")) {
			throw new XmlRpcException("no such method");
		}
		
		method = method.substring("server.".length());
		
		
		// Handled before verify, so this call needs no user or password.
		if (method.equals("getStats")) {
			Map<String, Integer> h = new HashMap<>();
	        
	          int fullt = ((TableService)context.getBean("tableService", TableService.class)).getFullTablesNb();
	          
	          // "waiting" and "registered.nbclients" are both filled from getRegisteredClientsNb.
	          h.put("waiting", new Integer(((ClientService)context.getBean("clientService", ClientService.class)).getRegisteredClientsNb()));
	          h.put("fulltables", new Integer(fullt));
	          h.put("tables", new Integer(((TableService)context.getBean("tableService", TableService.class)).nbTables()));
	          h.put("nbclients", new Integer(clientController.nbClients()));
	          h.put("registered.nbclients", new Integer(((ClientService)context.getBean("clientService", ClientService.class)).getRegisteredClientsNb()));
	          // JVM memory figures in bytes, narrowed to int.
	          h.put("freemem", new Integer((int)Runtime.getRuntime().freeMemory()));
	          h.put("totalmem", new Integer((int)Runtime.getRuntime().totalMemory()));
	          h.put("maxmem", new Integer((int)Runtime.getRuntime().maxMemory()));
	          
	          Hashtable t = new Hashtable<>();
	          // getPoolStats fills a raw Hashtable that is merged last, so any key it shares with
	          // the entries above replaces them.
	          clientController.getPoolStats(t);
	        h.putAll(t);
	        return h;
		}

		
		// A failed check throws "access denied", so every branch below runs only for verified
		// users.
		if (verify(user, pass)) {
			isad = true;
			log.info(user + " is asking for " + method);
			Log.logInfo(user + " is granted access for " + method);
		} else {
			isad = false;
			throw new XmlRpcException("access denied");
		}
				
		if (isad) {
			// Only the first parameter is logged and broadcast; extra ones are ignored and an
			// empty call does nothing.
			if (method.equals("msg")) {
	        	if (params.size() > 0) {
	        		Log.logInfo("Administrator message: " + (String)params.get(0));
	        		clientController.broadcastMessage((String)params.get(0));
	        	}
	        }else if (method.equals("debug")) {
	        	// With no parameters, lists every debug property as "key = value" lines; otherwise
	        	// each parameter sets one property.
	        	if (params.size() == 0) {
	        		StringBuffer buf = new StringBuffer();
	        		Enumeration e = DebugProperties.propertyNames();
	        		while (e.hasMoreElements()) {
	        			String k = (String)e.nextElement();
	        			buf.append(k).append(" = ").append(DebugProperties.getProperty(k)).append("\n");
	        		}
	        		result = buf.toString();
	        	} else {
	        		Iterator it = params.iterator();
	        		while (it.hasNext()) {
	        			String debuginfo = (String)it.next();
	        			// Splits at the first '=' and trims both sides, so " level = 3 " sets
	        			// "level" to "3"; entries without '=' or starting with it are skipped.
	        			if (debuginfo.indexOf('=') > 0) {
	        				String key = debuginfo.substring(0, debuginfo.indexOf('='));
	        				String val = debuginfo.substring(debuginfo.indexOf('=') + 1, debuginfo.length());
	        				key = key.trim();
	        				val = val.trim();
	        				DebugProperties.setProperty(key, val);
	        			}
	        		}  
	        	}
	        } else if (method.equals("kill")) {
	            // Each parameter is a website ID; "42" closes every client whose player has
	            // website ID 42, and a non-numeric entry throws NumberFormatException.
	            ArrayList kill = new ArrayList<>();
	            Iterator it = params.iterator();
	            while (it.hasNext()) {
	                String killinfo = (String)it.next();
	                int clid = Integer.parseInt(killinfo);
	                Collection cl = clientController.getStaticClients();
	                for (Iterator itxl = cl.iterator(); itxl.hasNext(); ) {
	                	GameClient client = (GameClient) itxl.next();
	                    if (client.getPlayer() != null && client.getPlayer().getWebsiteID() == clid)
	                      kill.add(client);
	                }
	        }
	          
	          // Clients are closed only after all IDs have been matched against the client
	          // collection.
	          for (int i = 0; i < kill.size(); i++)
	            server.closeClient((Client)kill.get(i));
	        } else if (method.equals("list")) {
	          Vector<String> clients = new Vector<>();
	
	        } else if (method.equals("setTablesNb")) {
	        	if (params != null && params.size() > 0) {
	        		// Only the first parameter is read; -1 becomes Integer.MAX_VALUE and any other
	        		// value is stored as is in the static ClientService.MAX_TABLES.
	        		int tablesnb = Integer.parseInt((String)params.get(0));
	        		// -1 lifts the limit
	        		ClientService.MAX_TABLES = (tablesnb == -1) ? Integer.MAX_VALUE : tablesnb;
	        	}
	          } else if (method.equals("killt")) {
	            // For each table ID, closes the client of every player at that table and then
	            // removes the table from the service, all while holding the table's lock.
	            Iterator it = params.iterator();
	            while (it.hasNext()) {
	                String killinfo = (String)it.next();
	                int tid = Integer.parseInt(killinfo);
	                Table t = ((TableService)context.getBean("tableService", TableService.class)).getTable(tid);
	                synchronized(t) {
	                	// The warning is logged only for tables whose ID is not -1.
	                	if ((t != null) && (t.getTableID() != -1)) {
		                  Log.logWarning("Killing table: " + t.getTableID());
		                }
		                List ps = t.getPlayers();
		                for (int i = 0; i < ps.size(); i++) {
		                  Player p = (Player)ps.get(i);
		                  server.closeClient((Client)p.getClient());
		                }

		                ((TableService)context.getBean("tableService", TableService.class)).removeTable(tid);
	                }
	            }
			} else if (method.equals("bot")) {
	        	// With a parameter, sets the bot availability to that number; without one, returns
	        	// the current availability.
	        	if (params != null && params.size() > 0) {
	        		int botnb = Integer.parseInt((String)params.get(0));
	        		Log.logDebug("botnb: "+ botnb);
	        		((BotFactory)context.getBean("botFactory", BotFactory.class)).setAvailability(botnb);  
	        	} else {
	        		result = ((BotFactory)context.getBean("botFactory", BotFactory.class)).botsAvailability();
	        	}
	        } else if (method.equals("status")) {
	        	 
	        } else if (method.equals("maxgameguest")) {
		        // Without parameters, returns a text line with the current guest game limit;
		        // otherwise only the first parameter is parsed and set. Engine's instance must be
		        // a TTEngine.
		        if (params.size() == 0) {
		      		StringBuffer buf = new StringBuffer();
		
		      		buf.append("Max Games for Guests: ").append(((TTEngine)Engine.getInstance()).getMaxGuestGames()).append("\n");
		      		
		      		result = buf.toString();
		      	} else {
		      		Iterator it = params.iterator();
		      		if (it.hasNext()) {
		    			String game = (String)it.next();
		    			int count = Integer.parseInt(game);
		    			Log.logInfo("Max Games for Guests is now: " + count);
		    			((TTEngine)Engine.getInstance()).setMaxGuestGames(count);
		    		} 
		      	}
			} else if (method.equals("track")) {
				 if (params.size() == 0) {
		      		StringBuffer buf = new StringBuffer();
		      		
		      		result = buf.toString();
		      	}
			} else if (method.equals("clients")) {
	          // Builds one line per connected client: address, player name or "not logged", state,
	          // then the table name or "in table view", and the connection time.
	          Map cl = clientController.getClients();
	          Vector clients = new Vector<>();
	          for (Iterator it = cl.values().iterator(); it.hasNext(); ) {
	        	FrameworkGameClient client = (FrameworkGameClient)it.next();
	            Table table = null;
	            String name = (client.getPlayer() != null) ? client.getPlayer().getName() : "not logged";
	            String connDate = dateStyle.format(new Date(client.getConnectionTime()));
	            if ((table = client.getTable()) != null) 
	              clients.add(client.getAddress().toString() + " -> [" + name + "] S=" + client.getState() + " t=" + table.getName() + " c= " + connDate);
	            else
	              clients.add(client.getAddress().toString() + " -> [" + name + "] S=" + client.getState() + " in table view c=" + connDate);
	          }
	          result = clients;
	        } else if (method.equals("tables")) {
	          // One line per table; a table with ID 3, name "Blue" and players a and b gives "[3]
	          // -> [Blue ] AS=<status> AP=<accept> [a, b, ] S=<state>".
	          List tableList = ((TableService)context.getBean("tableService", TableService.class)).getTablesList();
	          Vector tables = new Vector<>();
	          for (Iterator it = tableList.iterator(); it.hasNext(); ) {
	            Table t = (Table)it.next();
	            StringBuffer buf = new StringBuffer();
	            buf.append("[").append(t.getID()).append("] -> [").append(t.getName()).append(" ] AS=").append(t.getAccessStatus());
	            buf.append(" AP=").append(t.acceptPlayers()).append(" [");
	            List p = t.getPlayers();
	
	            Iterator plit = p.iterator();
	            while (plit.hasNext()) {
	              Player pl = (Player)plit.next();
	
	              buf.append(pl.getName()).append(", ");
	            }
	
	            buf.append("] S=").append(t.getState());
	
	            tables.add(buf.toString());
	          }
	          result = tables;
	        } else {
	          // Any name left after the prefix that matches no branch throws, wrapping a
	          // NoSuchMethodException.
	          throw new XmlRpcException("unknown method", new NoSuchMethodException(method + " does not exist..."));
	        }
		}
		
		return result;
	}

	
	/**
	 * Builds a credential of the configured type from the user and the password bytes in the
	 * platform charset. It looks up the stored credential by ID and returns true only if one
	 * exists and matches. Lookup exceptions are logged and give false. A null password fails at
	 * getBytes, before the try block.
	 */
	private boolean verify(String user, String password) {
		Credential credential = Credential.createInstance(((Config) context.getBean("config", Config.class)).getProperty("credential.type"));
		credential.setID(user);
		credential.setSecret(password.getBytes());
		
		try {
			Credential localCredential = getDB().getCredential(credential.getID());
			return ((localCredential != null) && (localCredential.match(credential)));
		} catch (Exception e) {
			log.error("Credential issue: ", e);
			return false;
		}
	}
	
	/**
	 * Creates a new property-file database from "credential.db" and "credential.type" on each
	 * call, so both settings are read again for every request.
	 */
	private CredentialDatabase getDB() throws Exception {
		Config config = (Config) context.getBean("config", Config.class);

		return new PropertyFileCredentialDatabase(config.getProperty("credential.db"), config.getProperty("credential.type"));
	}

}
