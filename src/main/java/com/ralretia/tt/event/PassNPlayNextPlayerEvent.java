package com.ralretia.tt.event;

/**
 * In a pass and play game, the next player took the seat.
 */
public class PassNPlayNextPlayerEvent extends TTGameEvent {
}
