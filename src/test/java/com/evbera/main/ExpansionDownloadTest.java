/*
 * Robolectric tests of the expansion-file path. Cancelling the words zip in DownloadAsset_Fragment
 * swaps in AssetsDownloaderFragment. That fragment's DownloaderService run ends unlicensed, shown
 * through status text, a retry button and an alert. AssetsDownloaderFragment requests
 * WRITE_EXTERNAL_STORAGE once and does not request it again on resume after a denial. The first
 * test wires one DownloaderService instance to both the bind and the started intent, so the state
 * the run reaches is the state the fragment shows.
 */
package com.evbera.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.intent_service.DownloaderService;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.GameServer;

import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cancelling the words zip hands over to the expansion-file download, which ends unlicensed. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {

    @Test
    public void cancelStartsExpansionDownloadWhichFailsUnlicensed() throws Exception {
        GameServer server = GameServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
            // Only a saved player id is needed; user id "7" is arbitrary.
            prefs.saveUserData(new User("7", "Ann", "ann@example.org", ""));
            prefs.addedToDatabase(true); // isAssetUnzipped stays false, so DownloadAsset_Fragment is shown
            // One DownloaderService instance answers both the fragment's bind and its startService, as on a device.
            ServiceController<DownloaderService> service = Robolectric.buildService(DownloaderService.class).create();
            // Any bindService to this component returns the binder of the same service instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class),
                    service.get().onBind(new Intent(app, DownloaderService.class)));

            // The server answers one request at a time (handle is synchronized): holding it keeps the
            // words zip in flight, so the player cancels while it still downloads.
            synchronized (server) {
                DownloadAsset_Activity activity = Robolectric.buildActivity(DownloadAsset_Activity.class).setup().get();
                Fragment download = activity.getSupportFragmentManager().findFragmentByTag("download");
                assertTrue(download instanceof DownloadAsset_Fragment);
                // Clicking cancel on the download fragment triggers the switch; idling the main
                // looper commits it.
                download.getView().findViewById(R.id.cancel_download_asset_button).performClick();
                shadowOf(Looper.getMainLooper()).idle();

                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.download_asset_container);
                assertTrue(shown instanceof AssetsDownloaderFragment);
                // Robolectric lists the bind (onStart) and then the startService (onResume); run the service once.
                List<Intent> started = new ArrayList<>();
                // Drains every queued start into the list.
                for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; ) started.add(in);
                assertEquals(2, started.size());
                // The second start is the DownloaderService start.
                assertEquals(DownloaderService.class.getName(), started.get(1).getComponent().getClassName());
                // Runs onStartCommand once on the bound instance.
                service.withIntent(started.get(1)).startCommand(0, 1);

                View screen = shown.getView();
                TextView status = screen.findViewById(R.id.statusText);
                String unlicensed = activity.getString(R.string.state_failed_unlicensed);
                // The service reports its state asynchronously, so the test polls until the status
                // matches the unlicensed string.
                waitFor(() -> unlicensed.contentEquals(status.getText()));
                // In the failed state retry shows, the dashboard is gone and a warning alert is
                // open.
                assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_retry_download).getVisibility());
                assertEquals(View.GONE, screen.findViewById(R.id.downloaderDashboard).getVisibility());
                AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(warning != null && warning.isShowing());

                // After Ok, retry asks the service again: the button hides, and the refusal brings it back.
                warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(warning.isShowing());
                screen.findViewById(R.id.btn_retry_download).performClick();
                // The click hides retry at once; the refusal delivered on idle shows it again.
                assertEquals(View.GONE, screen.findViewById(R.id.btn_retry_download).getVisibility());
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_retry_download).getVisibility());
                // The status keeps the unlicensed text after the retry.
                assertEquals(unlicensed, status.getText().toString());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void deniedStoragePermissionIsNotAskedAgainOnResume() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AssetsDownloaderFragment.newInstance()).commitNow();
        ShadowActivity.PermissionsRequest asked = shadowOf(host.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // The denial is delivered through the host activity.
        host.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.pause().resume(); // the permission dialog closes
        // assertSame shows no new request was recorded after resume.
        assertSame(asked, shadowOf(host.get()).getLastRequestedPermission());
    }
}
