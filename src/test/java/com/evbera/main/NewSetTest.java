package com.evbera.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.evbera.R;
import com.evbera.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

import static com.evbera.TestHelpers.nextStartedActivity;
import static com.evbera.TestHelpers.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the new-set screen uploads the player's words, fetches the set and stores its pictures. */
@RunWith(RobolectricTestRunner.class)
public class NewSetTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveUserData(new User("1", "Ann", "ann@example.org", ""));
    }

    @Test
    public void uploadsFetchesAndStoresPicturesThenPlays() throws Exception {
        GameServer server = GameServer.start();
        try {
            sql("UPDATE Simple_Game_Table SET Guessed = 1, Correct_Attempt = 1 WHERE WordID = 1");
            sql("DELETE FROM Simple_Game_Table WHERE WordID > 18"); // this device lacks two words of the set
            Intent intent = new Intent(app, NewSetsWord_Activity.class).putExtra("isSyncAll", true);
            NewSetsWord_Activity activity = Robolectric.buildActivity(NewSetsWord_Activity.class, intent).setup().get();
            Intent next = nextStartedActivity(activity);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(server.players.get(0).words.containsKey(1));
            assertTrue(server.requests.contains("/assets/19.zip") && server.requests.contains("/assets/20.zip"));
            assertEquals("SUNSET|4", sql("SELECT WORD || '|' || ((image_one_blob IS NOT NULL) + (image_two_blob IS NOT NULL)"
                    + " + (image_three_blob IS NOT NULL) + (image_four_blob IS NOT NULL)) FROM Simple_Game_Table WHERE WordID = 19"));
            assertEquals("0", sql("SELECT COUNT(*) FROM Simple_Game_Table WHERE WordID = 1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutConnectionOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NewSetsWord_Activity activity = Robolectric.buildActivity(NewSetsWord_Activity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_connection_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_layout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.findViewById(R.id.retry_network_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_connection_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_layout).getVisibility());
    }
}
