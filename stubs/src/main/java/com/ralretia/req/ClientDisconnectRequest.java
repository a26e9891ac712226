/*
 * Stand-in for the framework's ClientDisconnectRequest: the server closes the client's connection.
 */
package com.ralretia.req;

public class ClientDisconnectRequest extends ProtobufRequest {

	public ClientDisconnectRequest() {
	}
}
