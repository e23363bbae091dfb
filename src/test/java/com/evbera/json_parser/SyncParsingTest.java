/*
 * Robolectric tests of OkHttp_Class and of the sync Start_Activity runs against the local
 * GameServer. Words stored on the server are written back into Simple_Game_Table at start. An
 * unreachable server ends in a toast with synchronisation left incomplete. An email containing a
 * plus sign maps to one server-side player. setUp saves user id "1" and sets the data-server flag
 * before each test, so Start_Activity begins with a stored player.
 */
package com.evbera.json_parser;

import android.content.Intent;

import com.evbera.main.Game_Application;
import com.evbera.main.Start_Activity;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import server.GameServer;

import static com.evbera.TestHelpers.sql;
import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How the start menu reads the server's answers about the player's words. */
@RunWith(RobolectricTestRunner.class)
public class SyncParsingTest {

    private final SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");

    @Before
    public void setUp() {
        prefs.saveUserData(new User("1", "Ann", "ann@example.org", ""));
        prefs.synchronisedWithDataServer(true);
    }

    @Test
    public void wordsFromAnotherDeviceAreStoredWithTheirDateAndGuess() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Stores on the server a record for word 2 with its guess, attempt count and last
            // attempt date.
            new OkHttp_Class().saveUserWords("{\"UserWords\":[{\"wordId\":2,\"isGuessed\":true,\"numOfAttempts\":2,"
                    + "\"lastAttemptDate\":\"2026-12-01 10:30:00\"}]}");
            // Deleting the local row means only the sync can bring word 2 back.
            sql("DELETE FROM Simple_Game_Table WHERE WordID = 2");
            Robolectric.buildActivity(Start_Activity.class).setup();
            // The sync runs in the background; wait for its completion flag.
            waitFor(prefs::isSynchronisationComplete);
            // The concatenated columns show the word, 2 correct attempts, guessed 1, synchronised
            // 1 and the server's timestamp kept unchanged.
            assertEquals("BRIDGE|2|1|1|2026-12-01 10:30:00", sql("SELECT WORD || '|' || Correct_Attempt || '|' || Guessed || '|'"
                    + " || IsSynchronised || '|' || Last_Displayed_Time FROM Simple_Game_Table WHERE WordID = 2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerLeavesTheSyncToTheNextStart() throws Exception {
        // Pointing the HTTP proxy at a closed port makes every request fail to connect.
        System.setProperty("http.proxyHost", "127.0.0.1");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort())); // nothing listens there once closed
        }
        try {
            Robolectric.buildActivity(Start_Activity.class).setup();
            // The toast is posted asynchronously, so the test polls for it.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Unable to fetch data. Try again.", ShadowToast.getTextOfLatestToast());
            // The flag stays false, so the next start runs the sync again.
            assertFalse(prefs.isSynchronisationComplete());
        } finally {
            // Cleared so later tests connect directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void emailWithPlusReachesItsOwnPlayerAndLoginSendsNoQuery() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Sign-in extras for email and name, turned into an account as a sign-in result would
            // be.
            Intent typed = new Intent().putExtra("com.google.android.gms.auth.api.signin.EMAIL", "ann+words@example.org")
                    .putExtra("com.google.android.gms.auth.api.signin.NAME", "Ann Lee");
            GoogleSignInAccount account = SignInActivity.API.getSignInResultFromIntent(typed).getSignInAccount();
            // The server answers a successful login with "1".
            assertEquals("1", new OkHttp_Class().loginUser(account).getString("success"));
            assertEquals("/account/NativeExternalLogin", server.requests.get(0)); // email, token and names go in the body only

            // The same player id, now stored with the plus-sign email, for the word calls below.
            prefs.saveUserData(new User("1", "Ann", "ann+words@example.org", ""));
            new OkHttp_Class().saveUserWords("{\"UserWords\":[{\"wordId\":2,\"isGuessed\":true,\"numOfAttempts\":1}]}");
            assertTrue(new OkHttp_Class().getUserWords().getString("data").contains("\"WordId\":2"));
            new OkHttp_Class().getGameWordsNewSet(new ArrayList<>(Arrays.asList("1", "2")));
            // Saving, fetching and asking for a new set all reach one player, who holds sets 1 and
            // 2.
            assertEquals(1, server.players.size());
            assertEquals(Set.of(1, 2), server.players.get(0).sets);
        } finally {
            server.stop();
        }
    }
}
