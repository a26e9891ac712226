package com.ralretia.tt.bot;

/**
 * Helper for bots; currently empty.
 */
public class BotHelper {

}
