/*
 * Stand-in for the framework's BotClientWrapperImpl: the in-process client a bot plays through. What its table sends
 * goes straight to the bot's handler (on the table's thread); what the bot plays comes back through the
 * BotManager and the client controller to dispatch(), as a human's request would.
 */
package com.ralretia.game.bot;

import com.ralretia.game.BuddyList;
import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.server.AbstractTable;
import com.ralretia.game.server.ServerContext;
import com.ralretia.req.ChatRequest;
import com.ralretia.req.GameRequest;
import com.ralretia.req.LegacyRequest;
import com.ralretia.req.Request;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BotClientWrapperImpl implements BotClientWrapper, FrameworkGameClient {

	private static final Logger log = LoggerFactory.getLogger(BotClientWrapperImpl.class);

	private static final int CHAT_DELAY_MS = 1500;

	private final ServerContext fContext;
	private final Bot fBot;
	private final Player fPlayer;
	private final long fConnectionTime = System.currentTimeMillis();
	private BotHandler fHandler;
	private volatile Table fTable;
	private volatile long fLastActivity = System.currentTimeMillis();

	public BotClientWrapperImpl(ServerContext context, Bot bot) {
		this(context, bot, context.getPlayerFactory().create(bot.getName()));
	}

	public BotClientWrapperImpl(ServerContext context, Bot bot, Player player) {
		fContext = context;
		fBot = bot;
		fPlayer = player;
		fPlayer.setClient(this);
	}

	public void setBotHandler(BotHandler handler) {
		fHandler = handler;
	}

	public BotHandler getBotHandler() {
		return fHandler;
	}

	public Bot getBot() {
		return fBot;
	}

	/** What the table sends: to the bot's handler; chat from a human may get an answer. */
	public void writeRequest(Request r) {
		GameRequest req = (GameRequest) r;
		try {
			if (fHandler == null || fTable == null)
				return;
			if (req instanceof ChatRequest)
				answer((ChatRequest) req);
			else
				fHandler.process(req);
		} catch (RuntimeException e) {
			log.error(getPlayerString() + " could not handle " + req, e);
		} finally {
			req.release();
		}
	}

	private void answer(ChatRequest chat) {
		Player from = chat.getFrom();
		String text = chat.getChatMsgString();
		if (from == null || from == fPlayer || text == null || (from.getClient() != null && from.getClient().isBot()))
			return;
		String reply = fHandler.processChat(from.getID(), text);
		if (reply != null && !reply.isEmpty())
			fContext.getBotManager().defer(this, new ChatRequest(fPlayer.getName(), reply, -1), CHAT_DELAY_MS, false);
	}

	/** What the bot plays: to its table. */
	public void dispatch(GameRequest req) {
		Table table = fTable;
		if (!(table instanceof AbstractTable)) {
			req.release();
			return;
		}
		req.setFrom(fPlayer);
		fLastActivity = System.currentTimeMillis();
		synchronized (table) {
			((AbstractTable) table).dispatch(req);
		}
	}

	public void leave(boolean notify, boolean disconnect) {
		Table table = fTable;
		if (table instanceof AbstractTable)
			((AbstractTable) table).playerLeaving(this, notify);
	}

	public Player getPlayer() {
		return fPlayer;
	}

	public UserAgent getUserAgent() {
		return UserAgentImpl.Applet;
	}

	public String getPlayerString() {
		return "[bot " + fPlayer.getName() + "(" + fPlayer.getID() + ")]";
	}

	public Table getTable() {
		return fTable;
	}

	public Table getTableNoSync() {
		return fTable;
	}

	public void setTable(Table table) {
		fTable = table;
	}

	public FrameworkGameClient asFrameworkGameClient() {
		return this;
	}

	public long getLastActivity() {
		return fLastActivity;
	}

	public void setLastActivity(long ms) {
		fLastActivity = ms;
	}

	public boolean isBot() {
		return true;
	}

	public InetAddress getAddress() {
		return InetAddress.getLoopbackAddress();
	}

	public long getConnectionTime() {
		return fConnectionTime;
	}

	public Object getState() {
		return fTable != null ? "bot at " + fTable.getIDString() : "bot";
	}

	public BuddyList getBuddyList() {
		return new BuddyList();
	}

	public boolean isLurking() {
		return false;
	}

	public boolean isLegacy() {
		return false;
	}

	public void writeRequest(LegacyRequest r) {
	}

	@Override
	public String toString() {
		return getPlayerString();
	}
}
