/*
 * A credentials cache that passes all its constructor arguments to AbstractCredentialsCache and
 * does nothing for initial rights synchronization when a user connects.
 */
package com.ralretia.tt.application;

import com.ralretia.client.ApplicationShutdown;
import com.ralretia.client.ConnectedUser;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.util.Config;

public class DowCredentialsCache extends AbstractCredentialsCache {

	public DowCredentialsCache(Config config, ApplicationShutdown applicationShutdown, UserAgentImpl userAgent, String fullUserAgent) {
		super(config, applicationShutdown, userAgent, fullUserAgent);
	}

	@Override
	public void initialRightsSynchronization(ConnectedUser user) {
	}
}
