/*
 * Stand-in for the framework's BotAction: a move a bot chose or saw.
 */
package com.ralretia.game.bot;

public interface BotAction {
}
