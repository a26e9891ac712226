/*
 * Stand-in for the framework's SecureRandomGenerator: java.security.SecureRandom (card shuffles).
 */
package com.ralretia.util;

import java.security.SecureRandom;
import java.util.Random;

public class SecureRandomGenerator implements RandomGenerator {
	private final Random fRandom = new SecureRandom();

	public Random getGenerator() {
		return fRandom;
	}
}
