/*
 * Plays a feedback sound for a user action, but only while the game sound setting in the
 * GameSharedPreferences store is on. Each call reads that setting again, creates a new PlaySound
 * and maps the SoundType to one of its methods, with RETAP mapped to the letter-delete sound.
 */
package com.evbera.background_sound;

import android.content.Context;

import com.evbera.preference_manager.SharedPreferences_Manager;

public class PlaySound_OnAction {

    private static final String TAG = "Play Sound Action";

    public static void playSoundOnUserAction(Context context, SoundType soundType) {

        SharedPreferences_Manager gameSharedPreferencesManager = new SharedPreferences_Manager(context, "GameSharedPreferences");

        boolean isGameSoundOn = gameSharedPreferencesManager.isGameSoundOn();
        if (isGameSoundOn) {
            PlaySound ps = new PlaySound();
            // Every SoundType constant has a case, so any action plays a sound when sound is on. A
            // null soundType throws NullPointerException here.
            switch (soundType) {

                case SUCCESS:
                    ps.playSoundOnSuccess(context);
                    break;

                case WRONG:
                    ps.playSoundOnWrong(context);
                    break;

                case TIMEUP:
                    ps.onTimeUp(context);
                    break;

                case SWIPE:
                    ps.onSwipe(context);
                    break;

                case TAP:
                    ps.playSoundOnTap(context);
                    break;

                case RETAP:
                    ps.playSoundOndeleteLetter(context);
                    break;

                case LASTSEC:
                    ps.onLastSec(context);
                    break;
            }
        }
    }
}
