/*
 * Checks where the launch activity DownloadAsset_Activity sends a player. Each test first sets the
 * storage permission on the Robolectric application and, where needed, a stored user in
 * "GameSharedPreferences", then builds the activity. With the permission and no user, it is
 * expected to start MainActivity and finish. With a user who is in the database and whose assets
 * are unzipped, it shows LoginFragment. Without the permission, it shows Permission_Fragment and
 * asks for the permission.
 */
package com.evbera.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.evbera.R;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher activity routes by storage permission and stored user. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    /**
     * Fragment commits are posted to the main looper, so the looper is idled first; otherwise
     * findFragmentById could still see an empty container.
     */
    private static Fragment shown(DownloadAsset_Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.download_asset_container);
    }

    @Test
    public void withoutUserOpensTheGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadAsset_Activity activity = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserWithAssetsSeesLoginFragment() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A stored user, the database flag and the unzipped-assets flag are all set, so the
        // activity starts for a user whose assets are already in place.
        SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
        prefs.saveUserData(new User("7", "Ann", "ann@example.org", ""));
        prefs.addedToDatabase(true);
        prefs.updateAssetUnzippedFlag(true);
        DownloadAsset_Activity activity = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void permissionAskedThenDenialToastsAndGrantContinues() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadAsset_Activity activity = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
        assertTrue(shown(activity) instanceof Permission_Fragment);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Clears the activities queued by setup so that the checks after the denial see only what
        // the denial itself started.
        shadowOf(activity).clearNextStartedActivities();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result is handed in directly with request code 1. A denial is expected to show the
        // permission_denied toast and start no activity.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A later grant with the same request code still goes on to MainActivity, so the screen is
        // not stuck after a first denial.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
