/*
 * Runs one-second countdowns for the game and for the result screen. Each intent's KEY extra picks
 * a start or stop action, and start actions take their seconds from TIMER_VALUE. Each tick sends
 * the remaining seconds as a local broadcast, and the game countdown also plays warning and
 * time-up sounds. The two Timer objects are static, so a stop intent handled after onHandleIntent
 * has returned can still cancel a countdown started earlier.
 */
package com.evbera.intent_service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evbera.background_sound.PlaySound_OnAction;
import com.evbera.background_sound.SoundType;
import com.evbera.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundIntentService extends IntentService {

    private static final String TAG = BackgroundIntentService.class.getSimpleName();
    public static final String KEY = "key";
    public static final String START_GAME_TIMER = "start_game_timer";
    public static final String START_RESULT_TIMER = "start_result_timer";
    public static final String PAUSE_STOP_TIMER_TASK = "pause_stop_timer_task";
    public static final String STOP_RESULT_TIMER_TASK = "stop_result_timer_task";
    public static final String TIMER_VALUE = "timer_value";
    public static final String IS_RESULT_TIMER = "is_result_timer";
    /**
     * Static so they outlive the handled intent. Each keeps its last Timer even after it is
     * cancelled.
     */
    private static Timer timer, resultTimer;


    public BackgroundIntentService(String name) {
        super(name);

    }

    /**
     * IntentService is created by the system through this no-arg constructor. TAG names its worker
     * thread.
     */
    public BackgroundIntentService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        String key = intent.getStringExtra(KEY);
        // Every intent must carry KEY, because a switch on a null String throws
        // NullPointerException.
        switch (key) {
            case START_GAME_TIMER:
                // A missing TIMER_VALUE gives 0, so the countdown broadcasts 0 on its first tick
                // and stops at once.
                int timeCounter = intent.getIntExtra(TIMER_VALUE, 0);
                Logger.ErrorLog(TAG, "Get STart Timer :" + timeCounter);
                startTimer(timeCounter);
                break;
            case START_RESULT_TIMER:
                int timeCounters = intent.getIntExtra(TIMER_VALUE, 0);
                Logger.ErrorLog(TAG, "Get STart Timer :" + timeCounters);
                startResultTimer(timeCounters);
                break;
            case PAUSE_STOP_TIMER_TASK:
                stopTimer();
                break;
            case STOP_RESULT_TIMER_TASK:
                stopResultTimer();
                break;
            default:
                Logger.ErrorLog(TAG, "Default");
        }
    }


    /**
     * To start the timer based on game play
     * @param timeCounter
     */
    public synchronized void startTimer(int timeCounter) {
        // The previous game timer is cancelled before it is replaced. Otherwise its thread would
        // keep ticking alongside the new one.
        stopTimer();
        timer = new Timer();
        SkipTimerTask skipTimerTask = new SkipTimerTask(timeCounter);
        // Delay 0 and period 1000 ms, so the first tick is immediate. With 3, the values 3, 2, 1
        // go out at 0 s, 1 s and 2 s, and 0 goes out at 3 s as the countdown stops.
        timer.scheduleAtFixedRate(skipTimerTask, 0, 1000);
    }

    /**
     * To start the timer based on result fragment
     * @param timeCounter
     */
    public synchronized void startResultTimer(int timeCounter) {
        stopResultTimer();
        resultTimer = new Timer();
        SkipResultTimerTask skipTimerTask = new SkipResultTimerTask(timeCounter);
        resultTimer.scheduleAtFixedRate(skipTimerTask, 0, 1000);
    }


    /**
     * To stop the timer
     */
    private void stopTimer() {
        // Timer.cancel may be called repeatedly. Scheduled tasks stop, but a tick already running
        // finishes.
        if (timer != null)
            timer.cancel();
    }

    /**
     * To stop the result Timer
     */
    private void stopResultTimer() {
        if (resultTimer != null)
            resultTimer.cancel();
    }


    /**
     * Game timer task
     */
    private class SkipTimerTask extends TimerTask {
        /**
         * Owned by this task alone and changed only in run, which the Timer calls on its single
         * thread.
         */
        private int timeCounter = 0;

        SkipTimerTask(int timeCounter) {
            this.timeCounter = timeCounter;
        }

        @Override
        public void run() {
            // Cancel the game timer first so no further ticks follow. Then play TIMEUP and
            // broadcast 0 as the final value.
            if (timeCounter == 0) {
                stopTimer();
                PlaySound_OnAction.playSoundOnUserAction(getApplicationContext(), SoundType.TIMEUP);
                sendTimerProgress(timeCounter);
            } else {
                // LASTSEC plays for values 9 down to 1, but not for 0, which gets TIMEUP instead.
                if (timeCounter < 10)
                    PlaySound_OnAction.playSoundOnUserAction(getApplicationContext(), SoundType.LASTSEC);
                sendTimerProgress(timeCounter);
                // The counter drops after the broadcast, so the first value sent is the starting
                // count.
                timeCounter--;
            }
        }


        private void sendTimerProgress(int timeCounter) {
            // LocalBroadcastManager delivers only to receivers registered in this process.
            Intent messageSent = new Intent(IntentService_Config.GAME_TIMER_TASK);
            messageSent.putExtra(IntentService_Config.TIMER_VALUE, timeCounter);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageSent);
        }
    }

    /**
     * Result timer task
     */
    private class SkipResultTimerTask extends TimerTask {

        private int timeCounter = 0;

        SkipResultTimerTask(int timeCounter) {
            this.timeCounter = timeCounter;
        }

        @Override
        public void run() {
            // Same countdown as the game task but without sounds. 0 is broadcast once after the
            // result timer is cancelled.
            if (timeCounter == 0) {
                stopResultTimer();
                sendTimerProgress(timeCounter);
            } else {
                sendTimerProgress(timeCounter);
                timeCounter--;
            }
        }


        private void sendTimerProgress(int timeCounter) {
            // It uses the same GAME_TIMER_TASK action as the game countdown, so a receiver cannot
            // tell the two apart by action.
            Intent messageSent = new Intent(IntentService_Config.GAME_TIMER_TASK);
            messageSent.putExtra(IntentService_Config.TIMER_VALUE, timeCounter);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageSent);
        }
    }
}
