/*
 * Stand-in for the framework's TTLegacyRequestClassifier: the adapter from Ticket to Ride's requests to the old
 * applet protocol. No client speaks that protocol any more (a LegacyRequest is written as the request it was made
 * from), so every request has the one adapter.
 */
package com.ralretia.legacy.reqadapter;

import com.ralretia.req.GameRequest;
import com.ralretia.req.LegacyRequest;
import com.ralretia.req.LegacyRequestClassifier;

public class TTLegacyRequestClassifier implements LegacyRequestClassifier {

	private static final Adapter fAdapter = new Adapter() {
		public LegacyRequest toLegacyRequest(GameRequest request) {
			return new LegacyRequest(request.duplicate());
		}
	};

	public Adapter classify(GameRequest request) {
		return fAdapter;
	}
}
