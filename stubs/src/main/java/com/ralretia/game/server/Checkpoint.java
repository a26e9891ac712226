/*
 * Stand-in for the framework's Checkpoint: a request to save a table's game as it stands.
 */
package com.ralretia.game.server;

public class Checkpoint {
}
