/*
 * Robolectric tests of DownloadAsset_Activity against the local GameServer, with
 * WRITE_EXTERNAL_STORAGE granted because pictures go to external storage. With a saved player, the
 * first run fetches words into the database and finishes. The intent it starts runs a second
 * instance, which downloads and unzips the words zip and then shows LoginFragment. A zip flagged
 * as downloaded but absent clears both asset flags. Fetched words keep 14-character Go values that
 * MainActivity lays out. Each test stops the server in its finally block.
 */
package com.evbera.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evbera.R;
import com.evbera.dialog.DownloadAsset_Dialog;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.view.ViewGroup;

import java.io.File;

import server.GameServer;

import static com.evbera.TestHelpers.sql;
import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stored player's first run fetches the words, downloads and unzips their pictures. */
@RunWith(RobolectricTestRunner.class)
public class AssetDownloadTest {

    @Test
    public void firstRunFetchesWordsUnzipsPicturesAndReachesHome() throws Exception {
        GameServer server = GameServer.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
            prefs.saveUserData(new User("1", "Ann", "ann@example.org", ""));
            // The first instance loads the words and finishes; the intent it starts runs the
            // second instance.
            DownloadAsset_Activity first = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
            waitFor(first::isFinishing);
            assertTrue(prefs.isLoadedToDatabase());
            Intent again = shadowOf(first).getNextStartedActivity();

            // Declared here and assigned once inside the block, so the lambda at 530 can capture
            // it.
            DownloadAsset_Activity activity;
            // The server answers one request at a time: holding it keeps the words zip in flight.
            synchronized (server) {
                activity = Robolectric.buildActivity(DownloadAsset_Activity.class, again).setup().get();
                Fragment download = activity.getSupportFragmentManager().findFragmentByTag("download");
                // The download fragment, found by its "download" tag, shows a tutorial pager with
                // at least one page.
                assertTrue(((ViewPager) download.getView().findViewById(R.id.app_tutorial_view_pager)).getAdapter().getCount() > 0);
                activity.onBackPressed(); // waits for the download
                // The back press does not close the activity while the zip is still in flight.
                assertFalse(activity.isFinishing());
            }

            // Once the server lock is released, the download ends and the container switches to
            // LoginFragment.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.download_asset_container) instanceof LoginFragment);
            assertTrue(prefs.isAssetUnzipped() && prefs.isSynchronisationComplete());
            File pictures = new File(Environment.getExternalStorageDirectory(), "KitKatGame");
            // Two of the unzipped pictures are non-empty files under KitKatGame.
            assertTrue(new File(pictures, "Apple1.jpg").length() > 0 && new File(pictures, "Turtle4.jpg").length() > 0);

            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog left showing is DownloadAsset_Dialog.
            assertTrue(dialog instanceof DownloadAsset_Dialog);
            dialog.findViewById(R.id.cancel_download_asset_button).performClick(); // download all assets
            File allPictures = new File(Environment.getExternalStorageDirectory(), "KitkatGame/WordsImages");
            // The fetch is asynchronous; wait for a picture in WordsImages, then check the server
            // log and that the dialog closed.
            waitFor(() -> new File(allPictures, "Apple1.jpg").exists());
            assertTrue(server.requests.contains("/content/images/WordsImages.zip"));
            assertFalse(dialog.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void missingWordsZipIsNotTakenAsUnzipped() throws Exception {
        GameServer server = GameServer.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
            prefs.saveUserData(new User("1", "Ann", "ann@example.org", ""));
            // Words are marked as already loaded, so the activity goes straight to the asset step.
            prefs.addedToDatabase(true);
            prefs.updateAssetDownloadedFlag(true); // downloaded before, but its zip is gone
            DownloadAsset_Activity activity = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
            // Without a zip the activity still reaches LoginFragment.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.download_asset_container) instanceof LoginFragment);
            assertFalse(prefs.isAssetUnzipped());
            assertFalse(prefs.isAssetDownloaded()); // the next start downloads it again
        } finally {
            server.stop();
        }
    }

    @Test
    public void fetchedWordsKeepTheirTilesAndPlay() throws Exception {
        GameServer server = GameServer.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveUserData(new User("1", "Ann", "ann@example.org", ""));
            sql("DELETE FROM Simple_Game_Table"); // only the fetched words are left to play
            DownloadAsset_Activity first = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
            waitFor(first::isFinishing);
            // COUNT gives 20 fetched rows, and SUM over the boolean LENGTH(Go) <> 14 gives 0, so
            // every Go value has 14 characters.
            assertEquals("20|0", sql("SELECT COUNT(*) || '|' || SUM(LENGTH(Go) <> 14) FROM Simple_Game_Table"));

            ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
            // The game screen lays out seven children in randomone.
            assertEquals(7, ((ViewGroup) game.get().findViewById(R.id.randomone)).getChildCount());
            assertFalse(game.get().isFinishing());
            game.pause().stop().destroy(); // its timer receiver would outlive the test
        } finally {
            server.stop();
        }
    }
}
