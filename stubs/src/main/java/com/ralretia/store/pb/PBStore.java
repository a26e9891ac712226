/*
 * Stand-in for the framework's store messages (PBStore): the currencies of the publisher's store.
 */
package com.ralretia.store.pb;

public final class PBStore {
	private PBStore() {
	}

	public enum Currency { USD, EUR }
}
