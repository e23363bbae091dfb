/*
 * Keeps background music looping for as long as the service runs. Each start command reads the
 * music setting again. The first allowed start creates one looping player, and later starts reuse
 * it. onDestroy stops and releases that player.
 */
package com.evbera.background_sound;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.evbera.R;
import com.evbera.preference_manager.SharedPreferences_Manager;

/**
 * Loops the background music from start until stopService, while the music setting is on.
 */
public class BackgroundMusic_Service extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The setting is read again on every start, so a start after the music is switched off
        // stops the service instead.
        if (!new SharedPreferences_Manager(this, "GameSharedPreferences").isBackgroundMusicOn()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mediaPlayer == null) {
            // create prepares the player synchronously and gives null if the resource cannot be
            // loaded, in which case the service stops itself.
            mediaPlayer = MediaPlayer.create(this, R.raw.background_music);
            if (mediaPlayer == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            mediaPlayer.setLooping(true);
        }
        // A repeated start while the music is playing does not restart the track from the
        // beginning.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // Not sticky: if the process is killed, the service stays down until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
