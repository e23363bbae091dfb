/*
 * Lists the kinds of game that GameFactory can be asked for.
 */
package com.evbera.game_base;

public enum GameType {

    SIMPLEGAME, CHECKLEARNINGGAME
}
