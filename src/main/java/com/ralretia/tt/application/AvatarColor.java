/*
 * Turns player color indexes into lowercase avatar names and wraps any index into the five colors.
 */
package com.ralretia.tt.application;

import com.ralretia.game.Player;
import com.ralretia.tt.appcore.TTGame;

public enum AvatarColor
{
	GREEN,
	RED,
	YELLOW,
	BLUE,
	PURPLE
	; 
	
	public static String valueFor(TTGame game, Player player)
	{
		int color = game.getPlayerColor(player);
		// Negative colors fall back to green.
		AvatarColor avatarColor = values()[color>0 ? color : 0];
		return avatarColor.name().toLowerCase();
	}
	
	public static int colorFor(int index)
	{
		return index % values().length;
	}

}
