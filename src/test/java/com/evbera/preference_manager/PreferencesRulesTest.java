/*
 * Checks SharedPreferences_Manager rules through two managers built on different preference file
 * names, showing that pool counters are stored per file. It also checks the defaults for word pool
 * and average, adding up coins, the two sync flags and clearing everything.
 */
package com.evbera.preference_manager;

import com.evbera.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored state that the game, the sync and the pools rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesRulesTest {

    private final SharedPreferences_Manager game = new SharedPreferences_Manager(RuntimeEnvironment.getApplication(), "GameSharedPreferences");
    private final SharedPreferences_Manager pools = new SharedPreferences_Manager(RuntimeEnvironment.getApplication(), "pool_id_preferences");

    @Test
    public void poolCountersCountDownFromNineAndResetToZero() {
        // An unsaved pool id starts at 9, and each save lowers it by one: 9, 8, 7.
        assertEquals(9, pools.getPoolIDCounter("played_pool_id_counter", 3));
        pools.savePoolIDCounter(3);
        pools.savePoolIDCounter(3);
        assertEquals(7, pools.getPoolIDCounter("played_pool_id_counter", 3));
        assertEquals(9, game.getPoolIDCounter("played_pool_id_counter", 3)); // another file
        pools.resetPoolIdCounter("played_pool_id_counter");
        // After a reset the key reads 0, even for an id that was never saved.
        assertEquals(0, pools.getPoolIDCounter("played_pool_id_counter", 9));
        assertEquals(5, game.getWordPoolId());
        assertEquals(0, game.getUserAverage());
    }

    @Test
    public void userCoinsAndSyncFlags() {
        assertNull(game.getUser());
        game.saveUserData(new User("7", "Ann", "ann@example.org", ""));
        assertEquals("ann@example.org", game.getUser().getUserEmail());

        game.updateGameCoins(2);
        // Coins add up: 2 + 3 = 5.
        game.updateGameCoins(3);
        assertEquals(5, game.getGameCoins());

        game.synchroniseAllWords(true);
        game.synchronisedWithDataServer(true);
        // Removing synced data clears only the data-sync flag; synchronisation-complete stays
        // true.
        game.removeSyncedData();
        assertFalse(game.getIfDataIsSync());
        assertTrue(game.isSynchronisationComplete());

        game.clearPreference();
        assertNull(game.getUser());
        assertEquals(0, game.getGameCoins());
    }
}
