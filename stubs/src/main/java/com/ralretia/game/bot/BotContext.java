/*
 * Stand-in for the framework's BotContext: what a bot plays in (the game's rules engine).
 */
package com.ralretia.game.bot;

public interface BotContext {
}
