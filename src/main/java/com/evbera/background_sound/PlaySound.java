/*
 * Plays a short sound for each game event. Each public method maps its event to a raw resource and
 * passes it to play. No state is kept between calls, so overlapping sounds run on separate
 * players.
 */
package com.evbera.background_sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.evbera.R;

public class PlaySound {

    public void playSoundOnSuccess(Context context) {
        play(context, R.raw.success);
    }

    public void playSoundOnWrong(Context context) {
        play(context, R.raw.wrong);
    }

    public void onTimeUp(Context context) {
        play(context, R.raw.time_up);
    }

    public void onSwipe(Context context) {
        play(context, R.raw.swipe);
    }

    public void playSoundOnTap(Context context) {
        play(context, R.raw.tap);
    }

    public void playSoundOndeleteLetter(Context context) {
        play(context, R.raw.delete_letter);
    }

    public void onLastSec(Context context) {
        play(context, R.raw.last_seconds);
    }

    /**
     * Each sound gets its own player, released once it has finished.
     */
    private void play(Context context, int soundId) {
        // If the resource cannot be prepared, create gives null and the call plays nothing,
        // without an error.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, soundId);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing in the completion callback lets each player free itself once its sound
                // has ended.
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
