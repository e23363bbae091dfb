/*
 * Robolectric tests for Start_Activity. With a user and device id set, building the screen should
 * upload the attempted word and set the sync flags. This is checked against GameServer's recorded
 * player words and the local table. A second test clicks play, settings and summary, then builds
 * WordSummary_Activity from the summary intent to check its rows.
 */
package com.evbera.main;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

import static com.evbera.TestHelpers.sql;
import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start menu's word sync and buttons, and the word summary it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

    private final SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");

    @Test
    public void startUploadsAttemptedWordsAndFetchesTheUsersWords() throws Exception {
        GameServer server = GameServer.start();
        try {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
            prefs.saveUserData(new User("1", "Ann", "ann@example.org", ""));
            // Only word 2 gets attempts and a completion time, so it is the one attempted word to
            // upload.
            sql("UPDATE Simple_Game_Table SET Correct_Attempt = 2, WordCompletionTime = '12', TotalKeyStrokes = '6' WHERE WordID = 2");
            Robolectric.buildActivity(Start_Activity.class).setup();
            // The sync runs in the background, so the test polls the flag before asserting.
            waitFor(prefs::isSynchronisationComplete);
            assertTrue(prefs.getIfDataIsSync());
            assertTrue(prefs.isSynchronisationComplete());
            // The uploaded WordCompletionTime of '12' appears on the server as solvedIn 12.
            assertEquals(12, ((Number) server.players.get(0).words.get(2).get("solvedIn")).intValue());
            assertEquals(1, server.players.get(0).words.size());
            // Locally, word 2 ends flagged synchronised and keeps its 2 attempts.
            assertEquals("BRIDGE|1|2", sql("SELECT WORD || '|' || IsSynchronised || '|' || Correct_Attempt FROM Simple_Game_Table WHERE WordID = 2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void buttonsOpenPlaySettingsAndSummary() {
        // Both sync flags are preset and no GameServer runs here, so the test goes straight to the
        // buttons.
        prefs.synchroniseAllWords(true);
        prefs.synchronisedWithDataServer(true);
        sql("UPDATE Simple_Game_Table SET Correct_Attempt = 3, WordCompletionTime = '9' WHERE WordID = 1");
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        start.findViewById(R.id.play).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings_Result_Activity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("GameResult", true));
        start.findViewById(R.id.summary).performClick();
        Intent summary = shadowOf(start).getNextStartedActivity();

        WordSummary_Activity list = Robolectric.buildActivity(WordSummary_Activity.class, summary).setup().get();
        ListView rows = list.findViewById(R.id.word_summary_listview);
        // The summary lists 40 words.
        assertEquals(40, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        // Row 0 shows word 1, APPLE, with the 3 attempts and time 9 set above.
        assertEquals("APPLE 3 9", text(first, R.id.wordId) + " " + text(first, R.id.correctAttempt) + " " + text(first, R.id.completionTime));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
