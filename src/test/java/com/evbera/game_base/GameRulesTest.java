/*
 * Robolectric tests of the simple game's rules. They cover GameFactory, the averages and pool
 * moves of CalculateUserAverage, SimpleGame's word choice against the bundled database and its
 * SharedPreferences, and ImageUtils on empty bytes and a failed download. Methods that draw at
 * random are called 200 times and checked against ranges, since a single call could land anywhere
 * in its band. The word tests rely on the database holding words in pool 1 with WordIDs above 15.
 * They also rely on SimpleGame keeping the current word under SimpleGameCurrentWordId.
 */
package com.evbera.game_base;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbera.helper.Date_Utils;
import com.evbera.main.Game_Application;
import com.evbera.model.GameModel;
import com.evbera.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;

import static com.evbera.TestHelpers.sql;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void factoryBuildsOnlyTheSimpleGame() {
        // Only SIMPLEGAME yields a game; CHECKLEARNINGGAME gives null.
        assertTrue(new GameFactory().GetGame(GameType.SIMPLEGAME, context) instanceof SimpleGame);
        assertNull(new GameFactory().GetGame(GameType.CHECKLEARNINGGAME, context));
    }

    @Test
    public void averageComesFromPoolOrAttempts() {
        for (int i = 0; i < 200; i++) {
            // Pool n maps to a band of averages: pool 1 gives 0 to 9, pool 3 gives 20 to 29, and
            // pool 9 gives 80 to 99.
            assertInRange(CalculateUserAverage.GetUserAverage(1), 0, 9);
            assertInRange(CalculateUserAverage.GetUserAverage(3), 20, 29);
            assertInRange(CalculateUserAverage.GetUserAverage(9), 80, 99);
        }
        // Pools outside 1 to 9, such as 0 or 10, give a fixed 50.
        assertEquals(50, CalculateUserAverage.GetUserAverage(0));
        assertEquals(50, CalculateUserAverage.GetUserAverage(10));

        // The first argument over the second, times 100: 7 over 10 gives 70 and 1 over 3 gives
        // 33.33….
        assertEquals(70.0, CalculateUserAverage.CalculateAverage(7, 10), 0);
        assertEquals(100.0 / 3, CalculateUserAverage.CalculateAverage(1, 3), 1e-9);
        // A zero second argument yields infinity from floating division.
        assertTrue(Double.isInfinite(CalculateUserAverage.CalculateAverage(1, 0)));
    }

    @Test
    public void poolMovesWithTheAverage() {
        for (int i = 0; i < 200; i++) {
            // lower average: down to at most two pools below, never under 1
            assertEquals(1, CalculateUserAverage.GetRandomPoolSetCategory(40, 50, 1));
            assertInRange(CalculateUserAverage.GetRandomPoolSetCategory(40, 50, 2), 1, 2);
            assertInRange(CalculateUserAverage.GetRandomPoolSetCategory(40, 50, 5), 3, 5);
            // same or higher average: stays or one pool up, never over 9
            assertInRange(CalculateUserAverage.GetRandomPoolSetCategory(50, 50, 5), 5, 6);
            // From pool 8 a higher average reaches 8 or 9, and pool 9 stays at 9.
            assertInRange(CalculateUserAverage.GetRandomPoolSetCategory(60, 50, 8), 8, 9);
            assertEquals(9, CalculateUserAverage.GetRandomPoolSetCategory(60, 50, 9));
        }
    }

    @Test
    public void wordIsPickedFromAnyPoolThenResumed() {
        SimpleGame game = new SimpleGame(context);
        GameModel picked = game.getASingleWordToPlay(5); // pool 5 is empty, the words are in pool 1
        assertNotNull(picked);
        assertEquals("1", picked.getWordPoolId());
        // The chosen WordID is saved, so a later game can resume it.
        assertEquals(picked.getWordID(), prefs().getInt("SimpleGameCurrentWordId", 0));
        // Last_Displayed_Time is stamped at the pick, checked by its prefix against today's date.
        String shownAt = sql("SELECT Last_Displayed_Time FROM Simple_Game_Table WHERE WordID = " + picked.getWordID());
        assertTrue(shownAt.startsWith(Date_Utils.getCurrentDate()));

        // A fresh SimpleGame returns the saved word again rather than drawing a new one.
        GameModel resumed = new SimpleGame(context).getASingleWordToPlay(1);
        assertEquals(picked.getWordID(), resumed.getWordID());
        assertEquals(picked.getWord(), resumed.getWord());
    }

    @Test
    public void noWordWhenSavedWordIsGoneOrAllArePlayed() {
        // A saved id that matches no row gives null instead of a fresh draw.
        prefs().edit().putInt("SimpleGameCurrentWordId", 999).commit();
        assertNull(new SimpleGame(context).getASingleWordToPlay(1));

        prefs().edit().remove("SimpleGameCurrentWordId").commit();
        // These three updates leave no playable word: WordIDs 1 to 10 are guessed, 11 to 15 have
        // four correct attempts, and the rest were shown just now.
        sql("UPDATE Simple_Game_Table SET Guessed = 1 WHERE WordID <= 10");
        sql("UPDATE Simple_Game_Table SET Correct_Attempt = 4 WHERE WordID BETWEEN 11 AND 15");
        sql("UPDATE Simple_Game_Table SET Last_Displayed_Time = '" + Date_Utils.getDateTime() + "' WHERE WordID > 15");
        assertNull(new SimpleGame(context).getASingleWordToPlay(1));
        // When no word is found, the saved id is removed.
        assertFalse(prefs().contains("SimpleGameCurrentWordId"));
    }

    private static void assertInRange(int value, int min, int max) {
        assertTrue(value + " not in " + min + ".." + max, value >= min && value <= max);
    }

    private SharedPreferences prefs() {
        // Same file name as the app's preferences; mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences("GameSharedPreferences", 0);
    }


    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes bytes as Android does
    public void failedPictureGivesNoBitmapAndNoBytes() throws Exception {
        // An empty array decodes to a null bitmap.
        assertNull(ImageUtils.convertByteToBitmap(new byte[0]));
        int port;
        // Binding port 0 and closing the socket gives a port that refuses connections. getBytes
        // must throw IOException for it rather than return bytes.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort(); // nothing listens there once closed
        }
        try {
            ImageUtils.getBytes(new URL("http://127.0.0.1:" + port + "/picture.jpg"));
            fail("a failed download gave bytes");
        } catch (IOException expected) {
        }
    }
}
