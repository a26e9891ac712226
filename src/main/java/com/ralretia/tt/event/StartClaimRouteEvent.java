package com.ralretia.tt.event;

/**
 * The player started to claim a route (its cards are on their way to the board).
 */
public class StartClaimRouteEvent extends TTGameEvent {
}
