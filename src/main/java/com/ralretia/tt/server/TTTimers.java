/*
 * Adds to the shared timers a repeating task that keeps a newbies table open, and cancels that
 * task on shutdown before the base shutdown runs.
 */
package com.ralretia.tt.server;

import com.ralretia.game.server.Timers;
import com.ralretia.util.FastTimers;

public class TTTimers extends Timers {

    private FastTimers.SubTimer fNewbiesTimer;

    @Override
    public void shutdown()
    {
            if (this.server != null) {
	            FastTimers timers = this.server.getTimer();
	            if (timers != null)
	                    timers.cancel(fNewbiesTimer);
            }
            super.shutdown();
    }

    @Override
    public void init()
    {
    	super.init();
    	
        FastTimers timers = this.server.getTimer();

        // Periodically make sure a newbies table is open
        fNewbiesTimer = timers.create(0, new FastTimers.Task()
        {
            // Each run calls installNewbiesTable, which creates a table only when no newbies table
            // is open; tableService must be a TTTableService, or the cast throws.
            public void execute(long now)
            {
                ((TTTableService) tableService).installNewbiesTable();
            }
            public void release()
            {
            }
        }, 2500, true);
    }
}
