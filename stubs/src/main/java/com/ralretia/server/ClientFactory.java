/*
 * Stand-in for the framework's ClientFactory: makes the client of a new connection.
 */
package com.ralretia.server;

import com.ralretia.game.Client;

import java.net.InetAddress;

public interface ClientFactory {

	Client create(InetAddress address, int port, Object sock, Server server);
}
