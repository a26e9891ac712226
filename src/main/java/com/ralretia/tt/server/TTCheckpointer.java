/*
 * Saves a TT table's state when the generic checkpointing asks for it. The table writes its own
 * checkpoint first, and the game is then logged to the database.
 */
package com.ralretia.tt.server;

import com.ralretia.game.server.Checkpoint;
import com.ralretia.game.server.Checkpointer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTCheckpointer implements Checkpointer {

    private static final Logger log = LoggerFactory.getLogger(TTCheckpointer.class);

    private final TTTable table;

    public TTCheckpointer(TTTable table) {
        this.table = table;
    }

    public void store(Checkpoint data) {
        try {
            // The Checkpoint argument is not read; the table supplies everything stored. If
            // checkpointing throws, the database write is skipped.
            table.checkpoint();
            // Also store the game in the DB immediately
            table.getServerContext().getTableLogService().logGameDB(table);
        } catch (IOException ioe) {
            // Only the message is logged, not the exception itself.
            log.error("Error: could not store checkpointed data");
        }

    }

}
