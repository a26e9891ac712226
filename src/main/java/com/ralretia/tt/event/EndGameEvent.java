package com.ralretia.tt.event;

/**
 * The game is over: the scores are known.
 */
public class EndGameEvent extends TTGameEvent {
}
