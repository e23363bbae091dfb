/*
 * Drives MainActivity through word 1 with a real BackgroundIntentService instance that the test
 * runs by hand. Service starts that the activity requests are taken from the shadow application
 * and fed to that instance, and its worker looper is then idled. The main looper is idled so that
 * "game_timer_task" tick broadcasts reach the screen. setUp pins the current word id in
 * preferences and creates the service. tearDown destroys the activity, drops queued service starts
 * and sends the pause/stop command. The tests check blanks and tiles by view id, the
 * Result_Fragment, word 1's row in Simple_Game_Table, ResultTable and preference counters.
 */
package com.evbera.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.intent_service.BackgroundIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.evbera.TestHelpers.sql;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playing a word; word 1 (APPLE, tiles ERPHQOL / MBZAXPY) is the word in progress. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    /**
     * Stays null until start() runs. tearDown destroys the activity only when this is set, so a
     * test that destroys its own activity sets it back to null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * One service instance per test. It is created here but never started by the system: every
     * command reaches it through deliver.
     */
    private ServiceController<BackgroundIntentService> timer;

    @Before
    public void setUp() {
        // commit writes synchronously, so word 1 is already the word in progress when any activity
        // reads preferences.
        prefs().edit().putInt("SimpleGameCurrentWordId", 1).commit();
        timer = Robolectric.buildService(BackgroundIntentService.class).create();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the remaining lifecycle steps in the order a device would.
            controller.pause().stop().destroy();
        }
        // Discards service starts still queued, so they cannot be delivered to the next test's
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Sends the same key the game sends when paused, before the service is destroyed.
        deliver(timer, new Intent().putExtra("key", "pause_stop_timer_task"));
        timer.destroy();
    }

    @Test
    public void playRightWord() throws Exception {
        start();
        waitFor(timer, () -> text(R.id.game_timer).length() > 0);
        // The five blanks have view ids 0 to 4. Word 1 begins with A, P and E given at 0, 2 and 4,
        // and blanks 1 and 3 empty, so the joined text is A, empty, P, empty, E.
        assertEquals("A||P||E", text(0) + "|" + text(1) + "|" + text(2) + "|" + text(3) + "|" + text(4));
        // Reads both tile rows left to right. totalScore reads "1/" because this is the first word
        // of the set.
        assertEquals("ERPHQOL MBZAXPY 1/", tiles(R.id.randomone) + " " + tiles(R.id.randomtwo) + " " + text(R.id.totalScore));

        // The test treats tiles as ids 101 upward in row order, so 103 is the P in ERPHQOL. It
        // fills the first empty blank and its tile is hidden.
        activity.findViewById(103).performClick();
        assertEquals("P", text(1));
        assertEquals(View.INVISIBLE, activity.findViewById(103).getVisibility());
        // The seconds shown just before the last tap. The stored completion time must be 30 minus
        // this value, so 27 shown gives "1,1,2,3".
        int shown = Integer.parseInt(text(R.id.game_timer));
        // Tile 107 is the L that fills the last blank and completes APPLE, which brings up the
        // Result_Fragment.
        activity.findViewById(107).performClick();
        waitFor(timer, () -> activity.getSupportFragmentManager().findFragmentByTag("Result_Fragment") != null);

        assertEquals(activity.getString(R.string.correct), text(R.id.result_textview));
        // Guessed 1, shown once, two key strokes (tiles 103 and 107), and the time taken.
        assertEquals("1,1,2," + (30 - shown), word1());
        // The word is added to ResultTable with IsTimeUp 1. The time-up test below expects 0
        // there.
        assertEquals("APPLE|1", sql("SELECT WordsPlayed || '|' || IsTimeUp FROM ResultTable"));
        assertEquals(1, prefs().getInt("WordsPlayed", 0));
        assertEquals(1, prefs().getInt("game_coins", 0));
        // A correct word gives one coin, and the pinned word id is removed from preferences.
        assertFalse(prefs().contains("SimpleGameCurrentWordId"));
    }

    @Test
    public void wrongWordIsKeptAndALetterCanBeDeleted() {
        start();
        // Blank 0 holds a given letter, so the click changes nothing and is not counted.
        activity.findViewById(0).performClick(); // a given letter cannot be cleared
        // E and R fill blanks 1 and 3, the only empty ones.
        activity.findViewById(101).performClick();
        activity.findViewById(102).performClick();
        // The third tile finds no free blank, so it stays visible and adds no key stroke.
        activity.findViewById(103).performClick(); // all blanks full: ignored
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A|E|R", text(0) + "|" + text(1) + "|" + text(3));
        assertEquals(View.VISIBLE, activity.findViewById(103).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Result_Fragment"));
        // Not guessed, not yet shown and no completion time, but both key strokes are counted.
        // ResultTable stays empty because no result was reached.
        assertEquals("0,0,2,", word1());
        assertEquals("0", sql("SELECT COUNT(*) FROM ResultTable"));

        // Tapping a filled blank empties it and shows its tile (101, E) again. Tile 104, H, then
        // takes that blank while R stays in blank 3.
        activity.findViewById(1).performClick();
        assertEquals("", text(1));
        assertEquals(View.VISIBLE, activity.findViewById(101).getVisibility());
        activity.findViewById(104).performClick();
        assertEquals("H|R", text(1) + "|" + text(3));
    }

    @Test
    public void timerTicksThenTimeUp() throws Exception {
        start();
        // A tick broadcast sent straight to the activity sets the displayed seconds without the
        // service.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("game_timer_task").putExtra("timer_value", 25));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25", text(R.id.game_timer));

        // Other services may have been started too, so queued starts are skipped until the first
        // one addressed to BackgroundIntentService, which is the game timer start.
        Intent gameTimer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!gameTimer.getComponent().getClassName().equals(BackgroundIntentService.class.getName())) {
            gameTimer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        deliver(timer, gameTimer.putExtra("timer_value", 2)); // the game's 30 s timer, shortened: ticks 2, 1, 0
        // waitFor idles the main looper so the ticks reach the screen, and passes any further
        // timer command the activity starts to the service.
        waitFor(timer, () -> activity.getSupportFragmentManager().findFragmentByTag("Result_Fragment") != null);

        // After the countdown the timer shows a two-digit value in the red colour.
        assertEquals("01", text(R.id.game_timer));
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) activity.findViewById(R.id.game_timer)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.time_up) + " APPLE", text(R.id.result_textview) + " " + text(R.id.correct_word));
        // On time up the word is left unguessed and counted as shown once, with no key strokes,
        // and the full 30 s is stored as its time.
        assertEquals("0,1,0,30", word1());
        assertEquals("APPLE|0", sql("SELECT WordsPlayed || '|' || IsTimeUp FROM ResultTable"));
        // A time-up adds one to SkipCounter and gives no coin.
        assertEquals(1, prefs().getInt("SkipCounter", 0));
        assertEquals(0, prefs().getInt("game_coins", 0));
    }

    @Test
    public void gameClosesWithoutAPlayableWord() {
        // The game finishes while starting, so (as on a device) it is never resumed.
        sql("UPDATE Simple_Game_Table SET Go = 'ABC' WHERE WordID = 1");
        // The activity is expected to finish during create and start and to show the error toast,
        // with Go for the current word set to 'ABC'.
        ActivityController<MainActivity> broken = Robolectric.buildActivity(MainActivity.class).create().start();
        assertTrue(broken.get().isFinishing());
        assertEquals("Unexpected error occur.", ShadowToast.getTextOfLatestToast());
        broken.stop().destroy();

        // With the pinned id removed and every word marked guessed, no word is left to play.
        prefs().edit().remove("SimpleGameCurrentWordId").commit();
        sql("UPDATE Simple_Game_Table SET Guessed = 1");
        ActivityController<MainActivity> empty = Robolectric.buildActivity(MainActivity.class).create().start();
        assertTrue(empty.get().isFinishing());
        Intent next = shadowOf(empty.get()).getNextStartedActivity();
        // With nothing left, the game finishes and opens NewSetsWord_Activity instead.
        assertEquals(NewSetsWord_Activity.class.getName(), next.getComponent().getClassName());
        // The default is true, so the assertion also fails if the extra is missing.
        assertFalse(next.getBooleanExtra("isSyncAll", true));
        empty.stop().destroy();
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup runs create, start and resume; idling afterwards runs work the activity posted,
        // such as fragment commits.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a command in BackgroundIntentService as Android would, on its worker thread. */
    static void deliver(ServiceController<BackgroundIntentService> timer, Intent intent) {
        // onStartCommand gets start id 1. The work is then run by idling every looper whose thread
        // name contains the service name, which is the service's worker thread.
        timer.get().onStartCommand(intent, 0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().contains("BackgroundIntentService")) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Idles the main looper, handing started timer commands to the service, until condition holds. */
    static void waitFor(ServiceController<BackgroundIntentService> timer, BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 s of wall-clock time, because each round sleeps for real time and waits
        // that need timer ticks can take several seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent started;
            // Drains every queued service start each round. Only timer commands are delivered;
            // starts for other services are dropped.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(BackgroundIntentService.class.getName())) {
                    deliver(timer, started);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A short real-time pause lets background threads post their work before the next
            // idle.
            Thread.sleep(50);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each child of a tile row is a group whose first child is the letter's TextView. The letters
     * are joined with no separator.
     */
    private String tiles(int rowId) {
        ViewGroup row = activity.findViewById(rowId);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            letters.append(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getText());
        }
        return letters.toString();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The file name matches the one the tests pass to the app's
        // preference manager.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GameSharedPreferences", 0);
    }

    /** Guessed, Correct_Attempt (times shown), TotalKeyStrokes, WordCompletionTime of word 1. */
    private String word1() {
        // The four columns are joined with commas in SQL, for example "1,1,2,3" for a word guessed
        // in 3 s.
        return sql("SELECT Guessed || ',' || Correct_Attempt || ',' || TotalKeyStrokes || ',' || WordCompletionTime"
                + " FROM Simple_Game_Table WHERE WordID = 1");
    }

    @Test
    public void aStartedTimerReplacesTheRunningOne() throws Exception {
        // Records every tick broadcast value; -1 would mark a tick without timer_value.
        List<Integer> ticks = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks.add(intent.getIntExtra("timer_value", -1));
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("game_timer_task"));
        try {
            // The same check runs for both start keys.
            for (String key : new String[]{"start_game_timer", "start_result_timer"}) {
                ticks.clear();
                deliver(timer, new Intent().putExtra("key", key).putExtra("timer_value", 30));
                // A 30 s start is followed at once by a 2 s start with the same key. The ticks
                // after the last 2 must be exactly 2, 1, 0, so the 30 s countdown must not go on.
                deliver(timer, new Intent().putExtra("key", key).putExtra("timer_value", 2));
                waitFor(timer, () -> ticks.contains(0));
                // Waits a further 1.5 s so that any tick the replaced countdown still sends would
                // arrive before the check.
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idle();
                // Starts from the first 2, because the first countdown may tick before it is
                // replaced. The key labels a failure.
                assertEquals(key, Arrays.asList(2, 1, 0), ticks.subList(ticks.indexOf(2), ticks.size()));
            }
        } finally {
            // Unregistered in finally, so a failed assertion does not leave the receiver behind
            // for other tests.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        }
    }

    @Test
    public void gameWhoseNextWordFailsClosesAndPauses() throws Exception {
        // Every word except word 1 gets Go 'ABC', so word 1 plays normally but the word after it
        // cannot be prepared.
        sql("UPDATE Simple_Game_Table SET Go = 'ABC' WHERE WordID <> 1");
        start();
        waitFor(timer, () -> text(R.id.game_timer).length() > 0);
        // P and then L complete APPLE, as in playRightWord.
        activity.findViewById(103).performClick();
        activity.findViewById(107).performClick();
        waitFor(timer, () -> activity.getSupportFragmentManager().findFragmentByTag("Result_Fragment") != null);
        activity.findViewById(R.id.result_fragment_layout).performClick(); // on to a word that cannot be built
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("Unexpected error occur.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // This test destroys the finished activity itself, so controller is cleared to keep
        // tearDown from destroying it a second time.
        controller = null;
    }
}
