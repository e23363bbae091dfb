package com.evbera.json_parser;

import com.evbera.main.Game_Application;
import com.evbera.main.Start_Activity;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import server.GameServer;

import static com.evbera.TestHelpers.sql;
import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
            new OkHttp_Class().saveUserWords("{\"UserWords\":[{\"wordId\":2,\"isGuessed\":true,\"numOfAttempts\":2,"
                    + "\"lastAttemptDate\":\"2026-12-01 10:30:00\"}]}");
            sql("DELETE FROM Simple_Game_Table WHERE WordID = 2");
            Robolectric.buildActivity(Start_Activity.class).setup();
            waitFor(prefs::isSynchronisationComplete);
            assertEquals("BRIDGE|2|1|1|2026-12-01 10:30:00", sql("SELECT WORD || '|' || Correct_Attempt || '|' || Guessed || '|'"
                    + " || IsSynchronised || '|' || Last_Displayed_Time FROM Simple_Game_Table WHERE WordID = 2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerLeavesTheSyncToTheNextStart() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort())); // nothing listens there once closed
        }
        try {
            Robolectric.buildActivity(Start_Activity.class).setup();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Unable to fetch data. Try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.isSynchronisationComplete());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
