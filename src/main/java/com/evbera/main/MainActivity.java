/*
 * Hosts the game screen. On creation it holds a dim-screen wake lock and then, based on the stored
 * words-played count, either opens the result screen or installs Game_Fragment. Pausing stops the
 * timer of whichever fragment is present and finishes the activity; destruction releases the lock
 * and stops the background music.
 */
package com.evbera.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evbera.R;
import com.evbera.background_sound.BackgroundMusic_Service;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.Constants;

public class MainActivity extends AppCompatActivity {

    private final static int GameResultRequestCode = 2;

    private FragmentManager fragmentManager;
    protected PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialise the content view
        setContentView(R.layout.game_activity);

        // keep the screen on (dimmed) while the game runs
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Game");
        // Acquired without a timeout and held until onDestroy releases it.
        mWakeLock.acquire();

        // Set here before replaceFragment uses it.
        fragmentManager = getSupportFragmentManager();

        // A fresh start always picks a screen; a restored start does so only when a fragment was
        // saved under "mContent".
        if (savedInstanceState == null) {
            replaceFragment(MainActivity.this);
        } else {
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            if (fragment != null) {
                replaceFragment(MainActivity.this);
            }
        }
    }

    public void replaceFragment(Context context) {
        SharedPreferences_Manager sharedPreferences_manager = new SharedPreferences_Manager(context, "GameSharedPreferences");
        int wordsPlayed = sharedPreferences_manager.getWordsPlayed();

        // The round counts as over only when the count equals WordsLimit exactly. The music is
        // then stopped and the result screen opens with GameResult true, and IsSimple is forwarded
        // from this activity's intent with false as the default. Any other count loads
        // Game_Fragment under the tag that onPause and onBackPressed look up.
        if (wordsPlayed == Constants.WordsLimit) {
            startStopMusicService(true);

            Intent intent = new Intent(context, Settings_Result_Activity.class).putExtra("GameResult", true)
                    .putExtra("IsSimple", getIntent().getBooleanExtra("IsSimple", false));
            context.startActivity(intent);
        } else {
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new Game_Fragment(), "Game_Fragment").commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onPause() {
        super.onPause();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Result_Fragment");
        if (fragment != null) {
            new Result_Fragment().stopTimer();
        }

        fragment = getSupportFragmentManager().findFragmentByTag("Game_Fragment");
        if (fragment != null) {
            new Game_Fragment().stopTimerService(MainActivity.this);
        }

        // Finishing on every pause means that leaving this screen ends the activity, which then
        // runs onDestroy.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does something only while Game_Fragment is present: it clears the round counters,
        // stops the timer and the music, and then goes back as usual. Otherwise the press is
        // ignored.
        Fragment gameFragment = getSupportFragmentManager().findFragmentByTag("Game_Fragment");
        if (gameFragment != null) {
            removeGameResult();
            new Game_Fragment().stopTimerService(MainActivity.this);
            startStopMusicService(true);
            super.onBackPressed();
        }
    }

    public void startStopMusicService(boolean isStop) {
        SharedPreferences_Manager sharedPreferences_manager = new SharedPreferences_Manager(MainActivity.this, "GameSharedPreferences");
        boolean isBackgroundMusicOn = sharedPreferences_manager.isBackgroundMusicOn();
        // When background music is switched off in preferences, the service is neither started nor
        // stopped.
        if (isBackgroundMusicOn) {
            Intent in = new Intent(MainActivity.this, BackgroundMusic_Service.class);
            if (!isStop) {
                startService(in);
            } else {
                stopService(in);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("On Destry", "On dest");
        mWakeLock.release();
        startStopMusicService(true);
        super.onDestroy();
    }

    public void removeGameResult() {
        Game_Application application = Game_Application.getInstance();
        SharedPreferences_Manager sharedPreferences_manager = application.getPrefManager("GameSharedPreferences");
        // The counters are reset only when a stored user exists: the skip counter and the total
        // attempts are emptied.
        if (sharedPreferences_manager.getUser() != null) {
            Log.e("Game Result", "Game Result Removed");
            sharedPreferences_manager = application.getPrefManager("GameSharedPreferences");
            sharedPreferences_manager.emptySkipCounter();
            sharedPreferences_manager.emptyTotalAttempt();
        }
    }
}
