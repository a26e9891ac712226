/*
 * Stand-in for the framework's DefaultTableAccessRights: the server-wide table rules of a server that adds none
 * to the game's own (the desktop's in-process server).
 */
package com.ralretia.game.server;

public class DefaultTableAccessRights extends TableAccessRights {
}
