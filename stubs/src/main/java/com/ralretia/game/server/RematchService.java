/*
 * Stand-in for the framework's RematchService: a service of the server's context; nothing in this program asks for a rematch.
 */
package com.ralretia.game.server;

public class RematchService {
}
