/*
 * Stand-in for the framework's ActiveConfiguration: settings operators change while the server runs. This server
 * has none besides the admin commands: the context and the MBean are handed it.
 */
package com.ralretia.game.server;

public class ActiveConfiguration {
}
