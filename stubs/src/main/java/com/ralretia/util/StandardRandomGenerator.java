/*
 * Stand-in for the framework's StandardRandomGenerator: java.util.Random.
 */
package com.ralretia.util;

import java.util.Random;

public class StandardRandomGenerator implements RandomGenerator {
	private final Random fRandom = new Random();

	public Random getGenerator() {
		return fRandom;
	}
}
