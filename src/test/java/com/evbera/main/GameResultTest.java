/*
 * Covers the Result_Fragment that MainActivity shows after each word, and the
 * Settings_Result_Activity game result screen. Game tests drive MainActivity and the timer service
 * through GamePlayTest.deliver and GamePlayTest.waitFor. Result screen tests seed ResultTable with
 * two guessed and two unguessed words, then open the screen with GameResult true. User_Id,
 * SkipCounter, WordsPlayed and demo_game_counter in preferences decide where each screen leads.
 * tearDown destroys the current activity only if a test has not done so, then stops the timer as
 * GamePlayTest does.
 */
package com.evbera.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evbera.TestHelpers.sql;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The result of a word (Result_Fragment) and the game result screen (Settings_Result_Activity). */
@RunWith(RobolectricTestRunner.class)
public class GameResultTest {

    /**
     * Holds either MainActivity or Settings_Result_Activity, depending on the test. resultFragment
     * casts to MainActivity, so it is only called while a game runs.
     */
    private ActivityController<? extends android.app.Activity> controller;
    private android.app.Activity activity;
    private ServiceController<BackgroundIntentService> timer;

    @Before
    public void setUp() {
        prefs().edit().putInt("SimpleGameCurrentWordId", 1).commit(); // APPLE, tiles ERPHQOL / MBZAXPY
        timer = Robolectric.buildService(BackgroundIntentService.class).create();
    }

    @After
    public void tearDown() {
        // Several tests destroy their activity themselves without clearing controller, so
        // isDestroyed guards against a second destroy.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        GamePlayTest.deliver(timer, new Intent().putExtra("key", "pause_stop_timer_task"));
        timer.destroy();
    }

    @Test
    public void lastWordOfSetOpensGameResult() throws Exception {
        // With 19 words already played, the next word is the 20th and last of the set, shown as
        // "20/".
        prefs().edit().putInt("WordsPlayed", 19).commit();
        startGame();
        assertEquals("20/", text(R.id.totalScore));
        activity.findViewById(103).performClick();
        activity.findViewById(107).performClick();
        // Also waits until countdownText has text, so the countdown is running before the labels
        // are read.
        GamePlayTest.waitFor(timer, () -> resultFragment() != null && text(R.id.countdownText).length() > 0);
        assertEquals("Correct! Tap to continue", text(R.id.result_textview) + " " + text(R.id.tap_to_continue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdownText).getVisibility());

        // Tapping the result after the last word closes the fragment and opens the game result
        // screen instead of another word. For this player without a User_Id, demo_game_counter
        // goes from 0 to 1.
        activity.findViewById(R.id.result_fragment_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(resultFragment());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings_Result_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("GameResult", false));
        assertEquals(1, prefs().getInt("demo_game_counter", 0));
    }

    @Test
    public void pauseResumeAndTimeUpResults() throws Exception {
        startGame();
        // Tapping the timer is expected to send the pause command and show a Paused result with no
        // countdown.
        activity.findViewById(R.id.game_timer).performClick();
        // nextTimerCommand takes the command off the queue, so the test must deliver it itself.
        Intent paused = nextTimerCommand();
        assertEquals("pause_stop_timer_task", paused.getStringExtra("key"));
        GamePlayTest.deliver(timer, paused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paused Tap to resume", text(R.id.result_textview) + " " + text(R.id.tap_to_continue));
        assertEquals(View.GONE, activity.findViewById(R.id.countdownText).getVisibility());

        // The seconds shown while paused. Resuming must restart the game timer from exactly this
        // value, so "24" gives timer_value 24.
        String shown = text(R.id.game_timer);
        activity.findViewById(R.id.result_fragment_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(resultFragment());
        Intent resumed = nextTimerCommand();
        assertEquals("start_game_timer", resumed.getStringExtra("key"));
        assertEquals(Integer.parseInt(shown), resumed.getIntExtra("timer_value", -1));
        GamePlayTest.deliver(timer, resumed);

        // A zero tick ends the word as time up.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("game_timer_task").putExtra("timer_value", 0));
        GamePlayTest.waitFor(timer, () -> resultFragment() != null);
        assertEquals("Time's up! APPLE", text(R.id.result_textview) + " " + text(R.id.correct_word));
        GamePlayTest.waitFor(timer, () -> resultFragment() == null); // counts down 3, 2, 1, then the next word
        // After the countdown the next word opens by itself as the second of the set, and the
        // pinned word id is no longer 1.
        assertEquals("2/", text(R.id.totalScore));
        assertNotEquals(1, prefs().getInt("SimpleGameCurrentWordId", 1));
    }

    @Test
    public void gameResultScreen() throws Exception {
        // ResultTable now holds APPLE and BRIDGE with IsTimeUp 1 and CANDLE and DESERT with 0. The
        // screen lists the IsTimeUp 1 words first, as guessed.
        seedResults();
        startResults();
        assertEquals("You guessed the word 2 Next", header());
        assertEquals(Arrays.asList("APPLE", "BRIDGE"), words());

        // Next switches to the unguessed list and the button becomes Play again.
        activity.findViewById(R.id.next_button).performClick();
        assertEquals("You could not guess the word 2 Play again", header());
        assertEquals(Arrays.asList("CANDLE", "DESERT"), words());
        // Removing an unguessed word deletes it from ResultTable and adds one to RemovedWordCount
        // for word 3. The grid is polled with waitFor until it shrinks.
        row(0).findViewById(R.id.remove_word).performClick();
        GamePlayTest.waitFor(timer, () -> words().size() == 1);
        assertEquals(Arrays.asList("DESERT"), words());
        assertEquals("0|1", sql("SELECT (SELECT COUNT(*) FROM ResultTable WHERE WordID = 3) || '|' || RemovedWordCount FROM Simple_Game_Table WHERE WordID = 3"));

        // The back button returns from the unguessed list to the guessed list.
        activity.findViewById(R.id.result_back_to_home).performClick();
        assertEquals("You guessed the word 2 Next", header());
        activity.findViewById(R.id.next_button).performClick();
        // The first tap opens the unguessed list; the second is Play again. With no User_Id and
        // demo_game_counter still 0, it finishes into MainActivity, empties ResultTable and
        // removes WordsPlayed.
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", sql("SELECT COUNT(*) FROM ResultTable"));
        assertFalse(prefs().contains("WordsPlayed"));
    }

    @Test
    public void leavingResultsDependsOnThePlayer() throws Exception {
        seedResults();
        // A User_Id marks the player as signed in, and SkipCounter starts at 2 so that its removal
        // can be checked.
        prefs().edit().putString("User_Id", "7").putInt("SkipCounter", 2).commit();
        startResults();
        row(0).findViewById(R.id.remove_word).performClick(); // a guessed word cannot be removed
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("APPLE", "BRIDGE"), words());
        // Back from the guessed list sends a signed-in player to NewSetsWord_Activity without a
        // full sync. All four results are kept, but SkipCounter is removed.
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSetsWord_Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isSyncAll", true));
        assertEquals("4", sql("SELECT COUNT(*) FROM ResultTable"));
        assertFalse(prefs().contains("SkipCounter"));
        controller.pause().stop().destroy();

        // a guest after the second demo set, who guessed nothing
        prefs().edit().remove("User_Id").putInt("demo_game_counter", 2).commit();
        // Deleting the IsTimeUp 1 rows leaves only the two unguessed words, so the guessed count
        // is 0.
        sql("DELETE FROM ResultTable WHERE IsTimeUp = 1");
        startResults();
        assertEquals("You guessed the word 0 Next", header());
        // An empty list hides the grid and shows the empty-words icon in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_listview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_words_icon).getVisibility());
        activity.findViewById(R.id.next_button).performClick();
        activity.onBackPressed(); // from the unguessed list back to the guessed one
        assertEquals("You guessed the word 0 Next", header());
        activity.findViewById(R.id.next_button).performClick();
        activity.findViewById(R.id.next_button).performClick();
        // With no User_Id and demo_game_counter at 2, Play again leads to RegisterActivity instead
        // of MainActivity.
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestPlaysBothDemoSetsThenRegisters() throws Exception {
        // Plays two full sets of 20 words as a guest. Each word is ended by a zero tick and its
        // result tapped away.
        for (int set = 1; set <= 2; set++) {
            startGame();
            for (int word = 1; word <= 20; word++) {
                // Each word waits until its timer is shown before forcing time up, so the previous
                // word's countdown is over.
                GamePlayTest.waitFor(timer, () -> text(R.id.game_timer).length() > 0);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("game_timer_task").putExtra("timer_value", 0));
                GamePlayTest.waitFor(timer, () -> resultFragment() != null);
                activity.findViewById(R.id.result_fragment_layout).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent results = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings_Result_Activity.class.getName(), results.getComponent().getClassName());
            controller.pause().stop().destroy();
            // The result screen is built from the exact intent MainActivity started, so its extras
            // are kept.
            controller = Robolectric.buildActivity(Settings_Result_Activity.class, results).setup();
            activity = controller.get();
            activity.findViewById(R.id.next_button).performClick();
            // The first tap opens the unguessed list and this one replays, which counts one more
            // demo set.
            activity.findViewById(R.id.next_button).performClick(); // play again
            controller.pause().stop().destroy();
        }
        // activity still refers to the last result screen, and its recorded next activity is
        // checked after it is destroyed.
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void seedResults() {
        // Values are in ResultTable's column order: WordID, word, IsTimeUp.
        sql("INSERT INTO ResultTable VALUES (1, 'APPLE', 1), (2, 'BRIDGE', 1), (3, 'CANDLE', 0), (4, 'DESERT', 0)");
    }

    private void startGame() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Returns once the first tick has reached the timer view, so the word is in play.
        GamePlayTest.waitFor(timer, () -> text(R.id.game_timer).length() > 0);
    }

    private void startResults() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings_Result_Activity.class)
                .putExtra("GameResult", true).putExtra("IsSimple", false);
        controller = Robolectric.buildActivity(Settings_Result_Activity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.support.v4.app.Fragment resultFragment() {
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("Result_Fragment");
    }

    private String header() {
        shadowOf(Looper.getMainLooper()).idle();
        // Joins the label, the word count and the Next button's text, such as "You guessed the
        // word 2 Next".
        return text(R.id.result_screen_label) + " " + text(R.id.wordsCorrect_Timeup) + " " + text(R.id.next_button);
    }

    private View row(int i) {
        // Children of the grid are only the rows laid out on screen, so index 0 is the first
        // visible row.
        return ((ViewGroup) activity.findViewById(R.id.settings_listview)).getChildAt(i);
    }

    /** The words shown in the result grid. */
    private List<String> words() {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = activity.findViewById(R.id.settings_listview);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without a playedWord view are skipped.
            TextView word = grid.getChildAt(i).findViewById(R.id.playedWord);
            if (word != null) {
                words.add(word.getText().toString());
            }
        }
        return words;
    }

    private Intent nextTimerCommand() {
        Intent started;
        // Pops queued starts until one addressed to the timer service is found, or returns null
        // when the queue runs out. Starts for other services are dropped.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(BackgroundIntentService.class.getName()));
        return started;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GameSharedPreferences", 0);
    }

    @Test
    public void aWordGoneFromTheGameShowsTheDefaultPicture() throws Exception {
        seedResults();
        // DESERT stays in ResultTable but no longer has a row in Simple_Game_Table.
        sql("DELETE FROM Simple_Game_Table WHERE WordID = 4");
        startResults();
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(Arrays.asList("CANDLE", "DESERT"), words());
        ImageView candle = row(0).findViewById(R.id.word_image);
        // CANDLE still exists in the game, so its row shows a picture other than ic_default.
        assertNotEquals(R.drawable.ic_default, shadowOf(candle.getDrawable()).getCreatedFromResId());

        GridView grid = activity.findViewById(R.id.settings_listview);
        // Passing row(0) as convertView makes the adapter reuse CANDLE's view. It must replace the
        // old picture with ic_default rather than keep it.
        grid.getAdapter().getView(1, row(0), grid); // CANDLE's row recycled for DESERT
        assertEquals(R.drawable.ic_default, shadowOf(candle.getDrawable()).getCreatedFromResId());
    }
}
