/*
 * Builds a SimpleGame for SIMPLEGAME. Any other GameType returns null.
 */
package com.evbera.game_base;

import android.content.Context;

public class GameFactory {

    public GameBase GetGame(GameType gameType, Context context) {
        GameBase game = null;
        switch (gameType) {

            case SIMPLEGAME:
                game = new SimpleGame(context);
        }
        return game;
    }
}
