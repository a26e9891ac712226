/*
 * Stand-in for the framework's LegacyRequestClassifier: finds the adapter that turns a request into the old applet
 * protocol's form (see LegacyRequest).
 */
package com.ralretia.req;

public interface LegacyRequestClassifier {

	interface Adapter {

		LegacyRequest toLegacyRequest(GameRequest request);
	}

	Adapter classify(GameRequest request);
}
