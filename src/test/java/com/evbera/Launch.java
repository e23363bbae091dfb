/*
 * Runs the app's launch under Robolectric. It starts GameServer, opens DownloadAsset_Activity and
 * follows the activity it starts, then prints that screen, its fragments and, where the game board
 * is present, the letter count and tile letters. The server is stopped in finally even when a step
 * throws.
 */
package com.evbera;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbera.main.DownloadAsset_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** The start command: launches the launcher activity with the game-server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Granting storage access before the build means Permission_Fragment, which is placed
            // only while the permission is missing, never appears.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity first = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
            // Idling runs work posted to the main thread, so the first activity's start request
            // gets recorded.
            shadowOf(Looper.getMainLooper()).idle();
            // The started intent's class is loaded by name and built as a real activity. If
            // nothing was started, getNextStartedActivity gives null and this throws.
            Activity next = Robolectric.buildActivity(
                    Class.forName(shadowOf(first).getNextStartedActivity().getComponent().getClassName())
                            .asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen reached: " + next.getClass().getSimpleName());
            for (Fragment f : ((AppCompatActivity) next).getSupportFragmentManager().getFragments()) {
                System.out.println("Showing: " + f.getClass().getSimpleName());
            }
            // The blanks exist only on a game screen, hence the null check.
            ViewGroup blanks = next.findViewById(R.id.enterWordLayout);
            if (blanks != null) {
                ViewGroup tiles = next.findViewById(R.id.randomone);
                StringBuilder letters = new StringBuilder();
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    // Each tile is a group whose first child is the letter's TextView. Tiles A, B
                    // and C print "ABC".
                    letters.append(((TextView) ((ViewGroup) tiles.getChildAt(i)).getChildAt(0)).getText());
                }
                System.out.println("Word of " + blanks.getChildCount() + " letters, first tiles: " + letters);
            }
        } finally {
            server.stop();
        }
    }
}
