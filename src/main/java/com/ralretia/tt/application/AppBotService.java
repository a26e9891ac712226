/*
 * Supplies bot classes and bot plumbing for the game server. It keeps a list of bot class names
 * with matching slot values, which a properties file can replace, and instantiates bots by class
 * name through reflection. Bots are wrapped in handlers and client wrappers bound to the server
 * context, so setContext must be called before any of these are created.
 */
package com.ralretia.tt.application;

import com.ralretia.game.Player;
import com.ralretia.game.bot.Bot;
import com.ralretia.game.bot.BotClientWrapper;
import com.ralretia.game.bot.BotClientWrapperImpl;
import com.ralretia.game.bot.BotHandler;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.server.BotService;
import com.ralretia.game.server.ServerContext;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.bot.TTDumbBot;
import com.ralretia.tt.server.TTBotHandler;
import com.ralretia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppBotService implements BotService {
	
  private static final Logger log = LoggerFactory.getLogger(AppBotService.class);

	/**
	 * Built-in bot class names; getBots returns this array until loadRobots runs.
	 */
	private static final String[] fOriginalRobotList = {
		"com.ralretia.tt.bot.TTDumbBot",
		"com.ralretia.tt.bot.TTNebulousBot",
		"com.ralretia.tt.bot.TTDirectBot",
    "com.ralretia.tt.bot.TTDumbBot"
	};
	
	/**
	 * One slot value per default bot, each -1, matched by index to fOriginalRobotList.
	 */
	private static final int[] fOriginalRobotSlotList = {-1, -1, -1, -1};
	
	private String[] fRobotList = fOriginalRobotList;
	private int[] fRobotSlotList = fOriginalRobotSlotList;

  private ServerContext context;
	
	public void loadRobots(File robotsdef)
	{
		// A missing file leaves the current lists unchanged.
		if ((robotsdef == null) || !robotsdef.exists())
			return;
		
		Properties prop = new Properties();
		try
		{
			prop.load(new FileInputStream( robotsdef ));
		}
		catch (IOException ioe)
		{
			// After a read error loading goes on with empty properties, so no bots are found and
			// the lists keep their entries.
			Log.logError("Could not load robots definition (robots.properties) file:");
			Log.logDebug(ioe);
		}
	
		ArrayList<String> bots = new ArrayList<String>();
		int i = 0;
		// Reads robot.0, robot.1 and so on, stopping at the first missing index, so a gap ends the
		// list.
		String robot = prop.getProperty("robot."+i);
		while (robot != null)
		{
			String classname = robot.trim();
			bots.add( classname);
			robot = prop.getProperty("robot."+(++i));	
		}
		
		// Work on copies so the original lists stay intact for resetRobotsList()
		fRobotList = Arrays.copyOf(fRobotList, Math.max(bots.size(), fRobotList.length));
		// The arrays keep at least their current length: loading 2 bots over the 4 defaults
		// replaces the first two names and keeps the last two, and each loaded entry gets slot -1.
		fRobotSlotList = Arrays.copyOf(fRobotSlotList, Math.max(bots.size(), fRobotSlotList.length));
		for (i =0; i < bots.size(); i++)
		{
			fRobotList[i] = bots.get(i);
			fRobotSlotList[i] = -1;		
		}
	}
	
	public void resetRobotsList()
	{
		fRobotList = fOriginalRobotList;
		fRobotSlotList = fOriginalRobotSlotList;
	}

	public String[] getBots() {
		return fRobotList;
	}

	public int[] getBotSlots() {
		return fRobotSlotList;
	}

	public BotHandler createBotHandler(Bot b, BotClientWrapper bcw, int botnb) {
		return new TTBotHandler(context, b, bcw, botnb);
	}

	public Bot createDefaultBot() {
		return new TTDumbBot();
	}
	
	public String botKeyToName(String botName) {
		// Always returns null.
		return null;
	}

	/**
	 * Instantiates the class named by botname through its no-argument constructor; reflection
	 * failures are logged, and when no instance results an IllegalArgumentException carrying the
	 * name is thrown.
	 */
	public Bot createBot(String botname) {
		for (String botName : fRobotList) {
			try {
				return (Bot) Class.forName( botname ).newInstance();
			} catch (InstantiationException e) {
				log.error("Exception caught", e);
			} catch (IllegalAccessException e) {
				log.error("Exception caught", e);
			} catch (ClassNotFoundException e) {
				log.error("Exception caught", e);
			}
		}
		throw new IllegalArgumentException(botname);
	}

  public BotClientWrapper createBotWrapper(Bot b, Player p) {
    BotClientWrapper w = new BotClientWrapperImpl(this.context, b, p);
    return w;
  }

  public BotClientWrapper createBotWrapper(Bot b) {
    return new BotClientWrapperImpl(this.context, b);
  }

  public ServerContext getContext() {
    return context;
  }

  public void setContext(ServerContext context) {
    this.context = context;
  }

  /**
   * No restriction concerning bot access rights.
   */
  public PBGame.AccessRights getBotAccessRights(String botName) {
    return TTAccessRights.getAllGameAccessRights();
  }

}
