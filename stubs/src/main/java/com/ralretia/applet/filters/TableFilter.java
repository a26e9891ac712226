/*
 * Stand-in for the framework's TableFilter: decides whether a table is kept in a lobby table list.
 */
package com.ralretia.applet.filters;

import com.ralretia.game.pb.PBGame;

public interface TableFilter {

	boolean keep(PBGame.Table table);
}
