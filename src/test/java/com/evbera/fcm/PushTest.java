/*
 * Robolectric tests of the push path, run against the same preference store through
 * Game_Application. A new token that reaches MyGcmListenerService is handed on to MyIntentService.
 * That upload runs again after a connectivity broadcast, and the local GameServer stores the token
 * under the saved user's id. A data message becomes notification 100 only while a user is saved,
 * the message has no type, the app's process is not in the foreground and notifications are left
 * on. Each step sets the user, process list or flag it needs before pushing.
 */
package com.evbera.fcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.evbera.main.DownloadAsset_Activity;
import com.evbera.main.Game_Application;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.GameServer;

import static com.evbera.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new push token sent when the connection returns, a push message shown. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application supplies the content resolver, the system services and the
     * shadow that queues every started service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the app code reads, so a user saved here is seen by the services
     * under test.
     */
    private final SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");

    @Test
    public void tokenSentWhenConnectionReturns() throws Exception {
        // Local server that records uploaded tokens by user id; the finally block stops it even
        // when an assertion fails.
        GameServer server = GameServer.start();
        try {
            // User id "7" is the key the token is looked up under at the end.
            prefs.saveUserData(new User("7", "Ann", "ann@example.org", ""));
            // A fixed ANDROID_ID, so any device id the upload reads is the same on every run.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
            // The token travels in the extra that FirebaseMessagingService reads for a new token.
            Intent newToken = new Intent().putExtra(FirebaseMessagingService.EXTRA_NEW_TOKEN, "token-1");
            // startCommand makes the service handle the intent at once; it must hand the work to
            // MyIntentService rather than upload the token itself.
            Robolectric.buildService(MyGcmListenerService.class, newToken).create().startCommand(0, 1);
            // getNextStartedService removes the first queued start, so the read at 57 sees only
            // the start caused by the broadcast.
            assertEquals(MyIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // that upload is left undone, as without a connection: the token goes when it returns
            Robolectric.buildActivity(Activity.class).setup();
            // Idling the main looper delivers the connectivity broadcast to registered receivers,
            // which must start MyIntentService again.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MyIntentService.class.getName(), started.getComponent().getClassName());

            // onHandleIntent is called directly, so the upload runs on the test thread with the
            // intent from the restart.
            Robolectric.buildService(MyIntentService.class, started).create().get().onHandleIntent(started);
            // Polls until the saved flag is set, so the server lookup does not race the upload.
            waitFor(prefs::getISTokenSaved);
            assertEquals("token-1", server.tokens.get("7"));
        } finally {
            server.stop();
        }
    }

    /**
     * Sends the extras to MyGcmListenerService and returns notification 100, or null when none was
     * posted. cancelAll runs first, so a notification from an earlier push is never returned.
     */
    private Notification push(Bundle extras) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtras(extras)).create().startCommand(0, 1);
        return shadowOf(manager).getNotification(100);
    }

    @Test
    public void messageBecomesNotificationOnlyWhenItShould() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app count as not running in the foreground.
        shadowOf(am).setProcesses(Collections.emptyList());
        Bundle shown = new Bundle();
        shown.putString("title", "New words");
        shown.putString("body", "A new set is ready");
        Bundle message = new Bundle();
        message.putString("from", "server");
        // The title and body are nested in a "notification" bundle inside the message.
        message.putBundle("notification", shown);

        assertEquals(null, push(message)); // no player signed in
        prefs.saveUserData(new User("7", "Ann", "ann@example.org", ""));
        Notification posted = push(message);
        assertEquals("New words", shadowOf(posted).getContentTitle());
        assertEquals("A new set is ready", shadowOf(posted).getContentText());
        // The tap intent opens DownloadAsset_Activity with isPlay set to true.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DownloadAsset_Activity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("isPlay", false));

        // A copy of the shown message with type "sync" added posts nothing.
        Bundle typed = new Bundle(message);
        typed.putString("type", "sync");
        assertEquals(null, push(typed));

        // A foreground process listing the app's package stops the notification.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo();
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        front.pkgList = new String[]{app.getPackageName()};
        shadowOf(am).setProcesses(Collections.singletonList(front));
        assertEquals(null, push(message));

        // Back in the background, the notification flag alone still blocks posting.
        shadowOf(am).setProcesses(Collections.emptyList());
        prefs.updateNotification(false);
        assertEquals(null, push(message));
    }
}
