package com.ralretia.tt.application;

import java.util.List;

/**
 * Interface that needs to be implemented to interact with the platform user id
 */
public interface PlatformUserInterface {

	String getPlatformUserId();

	boolean platformUserIdIsAnEmail();

	boolean needToResolvePlatformUserId();

	/**
	 * Candidates offered when needToResolvePlatformUserId returns true.
	 */
	List<String> potentialPlatformUserId();

	void setResolvedPlatformUserId(String userId);
}
