/*
 * Stand-in for the framework's InvitationService: a service of the server's context; nothing in this program invites to a table.
 */
package com.ralretia.game.server;

public class InvitationService {
}
