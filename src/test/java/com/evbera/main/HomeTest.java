/*
 * Tests the signed-in player's home, LoginFragment, reached through DownloadAsset_Activity. The
 * first test runs a local GameServer and stores a user with an avatar link plus a word guessed
 * elsewhere. It then waits for the preference manager's sync flag and checks coins, avatar, the
 * removed word and where each button leads. The second test checks that leaving home right after
 * tapping play still opens MainActivity. Both use the app's preference manager for
 * "GameSharedPreferences".
 */
package com.evbera.main;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.json_parser.OkHttp_Class;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;

import static com.evbera.TestHelpers.nextStartedActivity;
import static com.evbera.TestHelpers.sql;
import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in player's home: avatar, coins and words synced, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The same preferences file the activities read, reached through the application singleton.
     */
    private final SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");

    @Test
    public void homeSyncsCoinsAndWordsAndLeadsOn() throws Exception {
        GameServer server = GameServer.start();
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // other tests.
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            prefs.saveUserData(new User("1", "Ann", "ann@example.org", "http://game-assets.example/ann.png"));
            prefs.addedToDatabase(true);
            prefs.updateAssetUnzippedFlag(true);
            // Marking every word above 20 guessed leaves only the first set of 20 to play.
            sql("UPDATE Simple_Game_Table SET Guessed = 1 WHERE WordID > 20"); // the second demo set
            // Word 3 was guessed on another device.
            new OkHttp_Class().saveUserWords("{\"UserWords\":[{\"wordId\":3,\"isGuessed\":true,\"numOfAttempts\":1}]}");

            DownloadAsset_Activity activity = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
            // The sync runs in the background, so the test polls isSynchronisationComplete before
            // reading the home screen.
            waitFor(prefs::isSynchronisationComplete);
            Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.download_asset_container);
            assertTrue(home instanceof LoginFragment);
            assertEquals("1", ((TextView) activity.findViewById(R.id.total_game_coins)).getText().toString());
            assertNotNull(((ImageView) activity.findViewById(R.id.avtar_image)).getDrawable());
            // After the sync, the word guessed elsewhere is gone from Simple_Game_Table.
            assertEquals("0", sql("SELECT COUNT(*) FROM Simple_Game_Table WHERE WordID = 3"));

            activity.findViewById(R.id.lets_play_button).performClick(); // 19 words left: fetch a new set
            Intent next = nextStartedActivity(activity);
            assertEquals(NewSetsWord_Activity.class.getName(), next.getComponent().getClassName());
            assertFalse(next.getBooleanExtra("isSyncAll", true));
            activity.findViewById(R.id.avtar_image).performClick();
            assertEquals(WordSummary_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.game_setting_button).performClick();
            assertEquals(Settings_Result_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.share_with_friends_button).performClick();
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
            activity.findViewById(R.id.logout_button).performClick();
            // Logout removes the stored user and finishes home.
            assertNull(prefs.getUser());
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void homeLeftWhileCountingWordsStillOpensTheNextScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.saveUserData(new User("1", "Ann", "ann@example.org", ""));
        prefs.addedToDatabase(true);
        prefs.updateAssetUnzippedFlag(true);
        // Marked as synchronised up front; this test runs without a GameServer.
        prefs.synchroniseAllWords(true);
        ActivityController<DownloadAsset_Activity> home = Robolectric.buildActivity(DownloadAsset_Activity.class).setup();
        home.get().findViewById(R.id.lets_play_button).performClick();
        home.pause().stop().destroy(); // the player leaves before the count is in
        // The start is read from the destroyed activity. The next screen is still expected, here
        // MainActivity, because no words were marked guessed.
        assertEquals(MainActivity.class.getName(), nextStartedActivity(home.get()).getComponent().getClassName());
    }
}
