/*
 * Stand-in for the framework's ClientStartGameRequest: the table's creator starts the game.
 */
package com.ralretia.req;

public class ClientStartGameRequest extends ProtobufRequest {

	public ClientStartGameRequest() {
	}
}
