/*
 * Robolectric tests run NewSetsWord_Activity against an in-process GameServer and check, through
 * SQL on Simple_Game_Table, what the screen uploads, downloads and stores before it opens
 * MainActivity. setUp grants storage permission and saves a user before each test. To inject a
 * failure, failNextRequestTo swaps the JVM-wide default ProxySelector so that one matching request
 * is sent to a local HTTP server that answers 500. tearDown puts back the saved selector and stops
 * that server. Each server test starts its own GameServer and stops it in finally.
 */
package com.evbera.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.evbera.R;
import com.evbera.model.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.GameServer;

import static com.evbera.TestHelpers.nextStartedActivity;
import static com.evbera.TestHelpers.sql;
import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-set screen uploads the player's words, fetches the set and stores its pictures. */
@RunWith(RobolectricTestRunner.class)
public class NewSetTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured per test instance before any test replaces the default, so tearDown can restore the
     * selector that was in force.
     */
    private final ProxySelector standard = ProxySelector.getDefault();
    /**
     * Stays null unless failNextRequestTo ran, which is why tearDown checks it before stopping.
     */
    private HttpServer broken;

    @Before
    public void setUp() {
        // The third test writes zips under external storage, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveUserData(new User("1", "Ann", "ann@example.org", ""));
    }

    @After
    public void tearDown() {
        // Restoring comes first so later tests never route through a server that is about to stop.
        ProxySelector.setDefault(standard);
        // A delay of 0 stops at once, without waiting for open exchanges.
        if (broken != null) broken.stop(0);
    }

    /** The next request whose address starts with prefix reaches a host that answers a server error. */
    private void failNextRequestTo(String prefix) throws IOException {
        // Port 0 lets the system pick a free port; broken.getAddress() then reports the real one
        // for the Proxy below.
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", x -> {
            x.getResponseHeaders().set("Connection", "close"); // nothing reuses the connection
            // A length of -1 sends no body, so the client sees only the 500 status.
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        broken.start();
        // This makes the routing one-shot: getAndSet(true) returns false only on the first
        // matching lookup, so a retry to the same prefix takes the standard route and succeeds.
        AtomicBoolean failed = new AtomicBoolean();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.toString().startsWith(prefix) && !failed.getAndSet(true)
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, broken.getAddress())) : standard.select(uri);
            }

            // ProxySelector declares this abstract, so it must be overridden; failed connections
            // are neither recorded nor passed on to the standard selector.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Each IS NOT NULL yields 0 or 1, so the sum counts a word's stored images from 0 to 4,
     * returned as text by sql.
     */
    private static String pictures(int wordId) {
        return sql("SELECT (image_one_blob IS NOT NULL) + (image_two_blob IS NOT NULL) + (image_three_blob IS NOT NULL)"
                + " + (image_four_blob IS NOT NULL) FROM Simple_Game_Table WHERE WordID = " + wordId);
    }

    @Test
    public void uploadsFetchesAndStoresPicturesThenPlays() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Marking word 1 guessed and correct turns it into a played word; the asserts below
            // expect it on the server and gone locally.
            sql("UPDATE Simple_Game_Table SET Guessed = 1, Correct_Attempt = 1 WHERE WordID = 1");
            sql("DELETE FROM Simple_Game_Table WHERE WordID > 18"); // this device lacks two words of the set
            // isSyncAll is the extra that SettingsTest sees the unlock flow send.
            Intent intent = new Intent(app, NewSetsWord_Activity.class).putExtra("isSyncAll", true);
            NewSetsWord_Activity activity = Robolectric.buildActivity(NewSetsWord_Activity.class, intent).setup().get();
            Intent next = nextStartedActivity(activity);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(server.players.get(0).words.containsKey(1));
            // Only the two words missing locally are fetched as zips.
            assertTrue(server.requests.contains("/assets/19.zip") && server.requests.contains("/assets/20.zip"));
            // "SUNSET|4" means word 19 was inserted with its word text and all four images.
            assertEquals("SUNSET|4", sql("SELECT WORD || '|' || ((image_one_blob IS NOT NULL) + (image_two_blob IS NOT NULL)"
                    + " + (image_three_blob IS NOT NULL) + (image_four_blob IS NOT NULL)) FROM Simple_Game_Table WHERE WordID = 19"));
            assertEquals("0", sql("SELECT COUNT(*) FROM Simple_Game_Table WHERE WordID = 1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedUploadKeepsThePlayedWordsUntilRetrySendsThem() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Opening the login URL registers Ann with the server, so the only request the
            // activity's upload can fail on is the one routed away.
            new URL("http://api.game-server.example/account/NativeExternalLogin?Email=ann@example.org").openStream().close(); // signed in before
            sql("UPDATE Simple_Game_Table SET Guessed = 1, Correct_Attempt = 1 WHERE WordID = 1");
            failNextRequestTo("http://api.game-server.example/"); // the upload
            Intent intent = new Intent(app, NewSetsWord_Activity.class).putExtra("isSyncAll", true);
            NewSetsWord_Activity activity = Robolectric.buildActivity(NewSetsWord_Activity.class, intent).setup().get();
            View retry = activity.findViewById(R.id.no_internet_connection_layout);
            // Waiting for either outcome keeps the test from hanging; the next assert then
            // requires that the retry view won.
            waitFor(() -> retry.getVisibility() == View.VISIBLE || shadowOf(activity).peekNextStartedActivity() != null);
            assertNull(shadowOf(activity).peekNextStartedActivity());
            // After the failed upload, word 1's row is still kept locally.
            assertEquals("1", sql("SELECT COUNT(*) FROM Simple_Game_Table WHERE WordID = 1"));

            // The one-shot routing is already used up, so this retry's upload reaches GameServer.
            activity.findViewById(R.id.retry_network_button).performClick();
            assertEquals(MainActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
            assertTrue(server.players.get(0).words.containsKey(1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void leftOverZipAndAFailedLastWordKeepTheOtherWordsPictures() throws Exception {
        GameServer server = GameServer.start();
        try {
            new URL("http://api.game-server.example/account/NativeExternalLogin?Email=ann@example.org").openStream().close();
            sql("DELETE FROM Simple_Game_Table WHERE WordID > 17"); // words 18, 19 and 20 are new
            File folder = new File(Environment.getExternalStorageDirectory(), "KitKatGame");
            folder.mkdirs();
            // Fetching the zip from the same asset server means the leftover file is complete.
            try (InputStream in = new URL("http://game-assets.example/assets/18.zip").openStream()) {
                Files.copy(in, new File(folder, "18.zip").toPath()); // left whole by an earlier run
            }
            // Only the first request for word 20's zip fails, so word 20 ends without pictures
            // while words 18 and 19 are checked.
            failNextRequestTo("http://game-assets.example/assets/20.zip");
            // Built with no isSyncAll extra, unlike the first two tests.
            NewSetsWord_Activity activity = Robolectric.buildActivity(NewSetsWord_Activity.class).setup().get();
            assertEquals(MainActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
            assertTrue(server.requests.contains("/assets/19.zip"));
            // "4|4": word 18 got its images from the leftover zip and word 19 from a fresh
            // download, despite word 20 failing.
            assertEquals("4|4", pictures(18) + "|" + pictures(19));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutConnectionOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back before the retry click.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network is how the screen sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewSetsWord_Activity activity = Robolectric.buildActivity(NewSetsWord_Activity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_connection_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_layout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.findViewById(R.id.retry_network_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet_connection_layout).getVisibility());
        // With the network restored, the retry hides the offline layout and shows progress again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_layout).getVisibility());
    }
}
