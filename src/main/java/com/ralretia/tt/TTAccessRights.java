package com.ralretia.tt;

import com.ralretia.game.GameClient;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Which maps a player may play. A player's access rights list the variants he owns, by the maps' short names
 * (us, eu, ch, u1, u2, u3, as); he may play a map only when his rights hold its variant.
 */
public final class TTAccessRights {

	/** The variants of the game, one per map. */
	private static final List<String> VARIANTS = Collections.unmodifiableList(Arrays.asList("us", "eu", "ch", "u1", "u2", "u3", "as"));

	private TTAccessRights() {
	}

	/** The variant a map is played and counted as: its short name, in lower case. */
	public static String mapToVariant(String map) {
		// Trimming and lower-casing in Locale.ENGLISH make " EU " and "eu" one variant, whatever
		// the default locale.
		return map == null ? null : map.trim().toLowerCase(Locale.ENGLISH);
	}

	/** Whether the rights hold the variant (the rights are the same from every program). */
	public static boolean isAllowed(PBGame.AccessRights rights, UserAgentImpl userAgent, String variant) {
		String wanted = mapToVariant(variant);
		// Null rights or a null variant never allow.
		return rights != null && wanted != null && rights.getRightsList().contains(wanted);
	}

	/** Whether the client's player may play the map. */
	public static boolean isAllowed(GameClient client, String map) {
		if (client == null || client.getPlayer() == null)
			return false;
		// A user agent of any other type is passed on as null.
		UserAgentImpl userAgent = client.getUserAgent() instanceof UserAgentImpl ? (UserAgentImpl) client.getUserAgent() : null;
		return isAllowed(client.getPlayer().getAccessRights(), userAgent, map);
	}

	public static boolean isAllowed(PBGame.Player player, UserAgentImpl userAgent, String map) {
		return player != null && isAllowed(player.getRights(), userAgent, map);
	}

	/** Whether the player may play some map. */
	public static boolean anyAllowed(PBGame.Player player) {
		if (player == null)
			return false;
		// Only the known variants are tried; a right to any other name doesn't count here.
		for (String variant : VARIANTS)
			if (isAllowed(player.getRights(), null, variant))
				return true;
		return false;
	}

	/** Whether the client's player may play some map. */
	public static boolean anyAllowed(GameClient client) {
		return client != null && client.getPlayer() != null && anyAllowed(client.getPlayer().toPBPlayer());
	}

	/** The rights to these maps or variants. */
	public static PBGame.AccessRights build(Iterable<String> variants) {
		PBGame.AccessRights.Builder rights = PBGame.AccessRights.newBuilder();
		for (String variant : variants) {
			String right = mapToVariant(variant);
			// Duplicates go once the names are made variants, so "US" and "us" give one right.
			if (right != null && !rights.getRightsList().contains(right))
				rights.addRights(right);
		}
		return rights.build();
	}

	/** The rights to every map, which the code grants its bots. */
	public static PBGame.AccessRights getAllGameAccessRights() {
		return build(VARIANTS);
	}
}
