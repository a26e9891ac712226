/*
 * Stand-in for the framework's ui KarmaUtils: karma (0 to 100, how often a player finishes the games he starts)
 * in categories shown as stars: 0 any, 1 from 50, 2 from 70, 3 from 85, 4 from 95.
 */
package com.ralretia.ui;

import com.ralretia.gamelib.Color;

public class KarmaUtils {
	private static final int[] MINIMUM = { 0, 50, 70, 85, 95 };

	public static int getMinimumKarmaForCategory(int category) {
		return MINIMUM[Math.max(0, Math.min(category, MINIMUM.length - 1))];
	}

	public static int findKarmaCategory(int karma) {
		int c = 0;
		for (int i = 0; i < MINIMUM.length; i++) {
			if (karma >= MINIMUM[i]) {
				c = i;
			}
		}
		return c;
	}

	/** the category's stars */
	public static String getKarmaString(int category) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < category; i++) {
			b.append('\u2605');
		}
		return b.length() == 0 ? "-" : b.toString();
	}

	/** red for low karma, yellow for middling, green for good */
	public static Color getKarmaColor(int karma) {
		int c = findKarmaCategory(karma);
		return c <= 1 ? Color.red : c == 2 ? Color.orange : Color.green;
	}
}
