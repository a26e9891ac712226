/*
 * Maps a player's colour index in the game to a lowercase colour name from this enum's five
 * values.
 */
package com.ralretia.tt.application;

import com.ralretia.game.Player;
import com.ralretia.tt.applet.TTGame;

/**
 * Describes the available color to represent an avatar
 */
public enum AvatarColor
{
	GREEN,
	RED,
	YELLOW,
	BLUE,
	PURPLE;
	
	public static String valueFor(TTGame game, Player player)
	{
		int color = game.getPlayerColor(player);
		// A colour index of zero or below maps to GREEN at index 0.
		AvatarColor avatarColor = AvatarColor.values()[color > 0 ? color : 0];
		return avatarColor.name().toLowerCase();
	}
}
