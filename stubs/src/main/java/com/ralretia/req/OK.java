/*
 * Stand-in for the framework's OK: the server's yes to the request whose id it carries.
 */
package com.ralretia.req;

public class OK extends ProtobufRequest {

	public OK() {
	}
}
