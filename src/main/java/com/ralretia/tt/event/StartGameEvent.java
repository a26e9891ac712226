package com.ralretia.tt.event;

/**
 * The game started: the players, their cards and the face-up cards are known.
 */
public class StartGameEvent extends TTGameEvent {
}
