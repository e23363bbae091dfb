/*
 * Keeps a context and sets up a GameSharedPreferences manager and a DatabaseHandler for the
 * learning game. The manager and handler are static fields, so each new instance replaces the ones
 * shared by every instance.
 */
package com.evbera.game_base;

import android.content.Context;

import com.evbera.helper.DatabaseHandler;
import com.evbera.model.CurrentGamePlay_Model;
import com.evbera.preference_manager.SharedPreferences_Manager;

public class CheckLearningGame {

    private static final String TAG = "CHECK LEARNING GAME";
    private Context context;
    private static DatabaseHandler db;
    private static SharedPreferences_Manager gameSharedPreferencesManager;
    private static CurrentGamePlay_Model currentGamePlay_model;

    public CheckLearningGame(Context context) {
        this.context = context;
        gameSharedPreferencesManager = new SharedPreferences_Manager(context, "GameSharedPreferences");
        db = new DatabaseHandler(context);
    }
}
