/*
 * Stand-in for the framework's RandomGenerator: where a program's random numbers come from.
 */
package com.ralretia.util;

import java.util.Random;

public interface RandomGenerator {
	Random getGenerator();
}
