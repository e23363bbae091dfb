/*
 * Robolectric tests for RegisterActivity. open() seeds demo_game_counter in the game preferences,
 * builds the activity and drains the main looper, so the login button and first-run work reflect
 * that count. The tests cover unzipping assets and copying the database, the demo play and share
 * intents, unlocking through SignInActivity with a GameServer, and the let's-play button, which
 * opens NewSetsWord_Activity once enough words are guessed.
 */
package com.evbera.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.GameServer;

import static com.evbera.TestHelpers.nextStartedActivity;
import static com.evbera.TestHelpers.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The register screen's demo play, database copy, share, unlock and word check. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private RegisterActivity open(int demoSets) {
        // commit() writes synchronously, so the count is stored before the activity's onCreate can
        // read it.
        app.getSharedPreferences("GameSharedPreferences", 0).edit().putInt("demo_game_counter", demoSets).commit();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Runs tasks the activity posted to the main thread during setup, so the asserts see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String started(RegisterActivity activity) throws InterruptedException {
        Intent next = nextStartedActivity(activity);
        // A chooser intent carries no component, so its action is returned instead; the share
        // click therefore yields ACTION_CHOOSER.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void demoPlayCopiesTheDatabaseAndShares() throws Exception {
        // With one demo set played, the login button is expected to be hidden.
        RegisterActivity activity = open(1);
        assertTrue(prefs.isAssetUnzipped());
        assertTrue(new File(app.getApplicationInfo().dataDir + "/databases/GameDatabase.db").length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.loginBtn).getVisibility());
        activity.findViewById(R.id.demo_play_button).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
        activity.findViewById(R.id.share_with_friends_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(activity));
    }

    @Test
    public void afterTwoDemoSetsUnlockSignsInAndSyncs() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Gives the device id a known value before any server call.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
            // After two demo sets with no saved user, the button reads unlock.
            RegisterActivity activity = open(2);
            assertEquals(activity.getString(R.string.unlock), ((TextView) activity.findViewById(R.id.loginBtn)).getText().toString());
            // Reuses SettingsTest's helper, clicking the login button instead of the settings next
            // button.
            SettingsTest.signIn(activity, R.id.loginBtn, "bob@example.org", "Bob");
            assertEquals(NewSetsWord_Activity.class.getName(), started(activity));
            assertEquals("bob@example.org", prefs.getUser().getUserEmail());
            assertTrue(prefs.isSynchronisationComplete());
            // The coin label reads 0 after the sync completes.
            assertEquals("Coins : 0", ((TextView) activity.findViewById(R.id.total_game_coins)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void letsPlayChecksForEnoughWords() throws Exception {
        prefs.saveUserData(new User("1", "Ann", "ann@example.org", ""));
        // A saved user plus two demo sets makes the same button read let_play.
        RegisterActivity activity = open(2);
        assertEquals(activity.getString(R.string.let_play), ((TextView) activity.findViewById(R.id.loginBtn)).getText().toString());
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));

        // With words up to 21 marked guessed, the same click opens NewSetsWord_Activity instead of
        // MainActivity.
        sql("UPDATE Simple_Game_Table SET Guessed = 1 WHERE WordID <= 21");
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals(NewSetsWord_Activity.class.getName(), started(activity));
    }
}
