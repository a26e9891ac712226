/*
 * Stand-in for the framework's TableAccessRights: server-wide rules on who may sit at which table, beyond the game's
 * own (map rights, karma, password). This server adds none.
 */
package com.ralretia.game.server;

public class TableAccessRights {
}
