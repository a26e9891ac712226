/*
 * Sends the compressed table list to legacy-protocol clients and narrows which clients the base
 * service considers. sendToLegacyClients keeps only TTTables whose map name is in a fixed set,
 * compresses that list, wraps it in one legacy request and writes a duplicate of it to each
 * qualifying client. filterClients keeps only clients that are not seated at a table.
 */
package com.ralretia.tt.server;

import com.ralretia.game.FrameworkGameClient;
import com.ralretia.game.GameClient;
import com.ralretia.game.Table;
import com.ralretia.game.server.ClientService;
import com.ralretia.legacy.reqadapter.TTLegacyRequestClassifier;
import com.ralretia.req.ClientCompressedTableListRequest;
import com.ralretia.req.LegacyRequest;
import com.ralretia.req.LegacyRequestClassifier;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTClientService extends ClientService {
    private final static Logger log = LoggerFactory.getLogger(ClientService.class);

    /**
     * Six map names a legacy client accepts. Tables on any other map, and tables that are not
     * TTTables, are left out of the legacy list.
     */
    private static final Set<String> LEGACY_KNOWN_MAP = ImmutableSet.of("us", "eu", "ch", "u1", "u2", "u3", new String[0]);
    
	private final LegacyRequestClassifier fLegacyRequestClassifier = new TTLegacyRequestClassifier();

	protected void sendToLegacyClients(int nb, boolean open, final List<GameClient> clients, List<Table> tables) {
		Iterable<Table> filteredInvalidMaps = Iterables.filter(tables, new Predicate<Table>() {
			@Override
			public boolean apply(Table input) {
				if (input instanceof TTTable) {
					TTTable t = (TTTable) input;
					return LEGACY_KNOWN_MAP.contains(t.gameTable().getMapName());
				}
				return false;
			}

		});
		byte[] compressedList = getCompressedTableList(clients, filteredInvalidMaps);
		ClientCompressedTableListRequest cclr = new ClientCompressedTableListRequest(compressedList, nb, open);
		try {
			// One legacy request is built, and each recipient gets its own duplicate of it. The
			// original is released after the loop, and the compressed-list request is released
			// after the try, even when classification throws IOException.
			LegacyRequest lr = fLegacyRequestClassifier.classify(cclr).toLegacyRequest(cclr);
			if (clients.size() > 0) {
				Iterator<GameClient> it = clients.iterator();
				while (it.hasNext()) {
					FrameworkGameClient cl = it.next().asFrameworkGameClient();
					// A client receives the list only if it is not lurking, not solo and on the
					// legacy protocol.
					if (!cl.isLurking() && !isSolo(cl) && cl.isLegacy()) {
						cl.writeRequest(lr.duplicate());
					}
				}
			}
			lr.release();
			
		} catch (IOException e) {
			log.error("Exception caught", e);
		}
		cclr.release();
	}
	
	@Override
	protected Iterable<GameClient> filterClients(Iterable<GameClient> clients) {
		return Iterables.filter(clients, new Predicate<GameClient>() {
			@Override
			public boolean apply(GameClient input) {
				return input.getTableNoSync() == null;
			}
		});
	}


}
