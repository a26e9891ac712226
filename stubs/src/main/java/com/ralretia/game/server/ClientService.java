/*
 * Stand-in for the framework's ClientService: the clients logged in, and the lobby's table list, sent again (a
 * deflated run of length-delimited PBGame.Table) when tables change to the clients in the lobby that asked for it
 * once: on a thread of its own, at most every LIST_DELAY_MS, so that a table's thread never waits for the others.
 */
package com.ralretia.game.server;

import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.GameClient;
import com.ralretia.game.Table;
import com.ralretia.req.ClientCompressedTableListRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientService {

	private static final Logger log = LoggerFactory.getLogger(ClientService.class);

	/** How many tables the server holds at most (the admin command setTablesNb changes it). */
	public static int MAX_TABLES = Integer.MAX_VALUE;

	private static final long LIST_DELAY_MS = 250;

	private final Set<FrameworkGameClient> fRegistered = ConcurrentHashMap.newKeySet();
	private final Set<FrameworkGameClient> fListWatchers = ConcurrentHashMap.newKeySet();
	private final AtomicBoolean fListDue = new AtomicBoolean();
	private final ScheduledExecutorService fLister = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "table-list");
		t.setDaemon(true);
		return t;
	});
	private TableService fTableService;

	public void register(FrameworkGameClient c) {
		fRegistered.add(c);
	}

	public void unregister(FrameworkGameClient c) {
		fRegistered.remove(c);
		fListWatchers.remove(c);
	}

	/** The client asked for the table list: he gets it again when it changes. */
	public void watchTables(FrameworkGameClient c) {
		if (fRegistered.contains(c))
			fListWatchers.add(c);
	}

	public List<FrameworkGameClient> getRegisteredClients() {
		return new ArrayList<FrameworkGameClient>(fRegistered);
	}

	public int getRegisteredClientsNb() {
		return fRegistered.size();
	}

	/** The logged client of a website id, or null. */
	public FrameworkGameClient findClient(int websiteID) {
		for (FrameworkGameClient c : fRegistered)
			if (c.getPlayer() != null && c.getPlayer().getWebsiteID() == websiteID)
				return c;
		return null;
	}

	/** A table changed (null: any): the clients in the lobby get the table list again. */
	public void tableChanged(Table t) {
		if (fTableService == null || !fListDue.compareAndSet(false, true))
			return;
		try {
			fLister.schedule(() -> {
				fListDue.set(false);
				try {
					sendTableList();
				} catch (RuntimeException e) {
					log.error("Could not send the table list", e);
				}
			}, LIST_DELAY_MS, TimeUnit.MILLISECONDS);
		} catch (java.util.concurrent.RejectedExecutionException e) {
			fListDue.set(false);
		}
	}

	public void shutdown() {
		fLister.shutdownNow();
	}

	private void sendTableList() {
		List<Table> tables = fTableService.getTablesList();
		List<GameClient> clients = new ArrayList<GameClient>();
		for (GameClient c : filterClients(new ArrayList<GameClient>(fRegistered)))
			clients.add(c);
		if (clients.isEmpty())
			return;
		List<GameClient> current = new ArrayList<GameClient>();
		for (GameClient c : clients) {
			FrameworkGameClient fc = c.asFrameworkGameClient();
			if (fc != null && fListWatchers.contains(fc) && !fc.isLegacy() && !fc.isLurking() && !isSolo(fc))
				current.add(c);
		}
		if (!current.isEmpty()) {
			ClientCompressedTableListRequest list = new ClientCompressedTableListRequest(
					getCompressedTableList(clients, tables), tables.size(), false);
			for (GameClient c : current)
				c.writeRequest(list.duplicate());
			list.release();
		}
		sendToLegacyClients(tables.size(), false, clients, tables);
	}

	/**
	 * The tables as the lobby lists them: PBGame.Table, each length-delimited, then the logged clients as
	 * PBGame.Client, deflated.
	 */
	public byte[] getCompressedTableList(List<GameClient> clients, Iterable<Table> tables) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			for (Table t : tables)
				t.toPBTable().writeDelimitedTo(out);
			for (GameClient c : clients)
				if (c instanceof AbstractGameClient && c.getPlayer() != null)
					((AbstractGameClient) c).toPBClient().writeDelimitedTo(out);
		} catch (IOException e) {
			log.error("Could not compress the table list", e);
		}
		return bytes.toByteArray();
	}

	/** Whether the client plays alone with bots. */
	public boolean isSolo(FrameworkGameClient c) {
		Table t = c.getTable();
		return t instanceof AbstractTable && ((AbstractTable) t).isSolo();
	}

	/** Sends the table list to the clients of the old protocol among clients; this server knows none. */
	protected void sendToLegacyClients(int nb, boolean open, List<GameClient> clients, List<Table> tables) {
	}

	/** The clients that get the table list. */
	protected Iterable<GameClient> filterClients(Iterable<GameClient> clients) {
		return clients;
	}

	public TableService getTableService() {
		return fTableService;
	}

	public void setTableService(TableService tableService) {
		fTableService = tableService;
	}
}
