/*
 * Stand-in for the framework's gamelib Game: a game a client plays (the game model implements it).
 */
package com.ralretia.gamelib;

public interface Game {
}
