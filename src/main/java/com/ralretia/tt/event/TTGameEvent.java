package com.ralretia.tt.event;

/**
 * Something that happened in a game, posted on the game's event bus.
 */
public abstract class TTGameEvent {
}
