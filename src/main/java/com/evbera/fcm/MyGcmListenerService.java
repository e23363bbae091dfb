/*
 * Handles Firebase Cloud Messaging callbacks. A new token is stored in GameSharedPreferences,
 * marked as not yet sent, and MyIntentService is started to upload it. An incoming message is
 * dropped when no user is stored. Messages with a "type" data key take the data branch. Other
 * messages show their notification payload only when the notification setting is on and
 * NotificationUtils.isAppIsInBackground returns true. The posted notification opens
 * DownloadAsset_Activity with isPlay set to true.
 */
package com.evbera.fcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evbera.main.DownloadAsset_Activity;
import com.evbera.main.Game_Application;
import com.evbera.utils.Logger;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    private static final String Fetch_Location = "Fetch location";

    private NotificationUtils notificationUtils;

    /**
     * Called when a new token is issued: it is saved as not yet sent, and MyIntentService sends it.
     */
    @Override
    public void onNewToken(String token) {
        Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveFCMToken(token);
        // The token is saved before the flag is cleared, because UpdateGCMIDTask reads the stored
        // token when it starts.
        Game_Application.getInstance().getPrefManager("GameSharedPreferences").setTokenSaved(false);
        // The intent has no KEY extra, so MyIntentService takes its registration branch.
        startService(new Intent(this, MyIntentService.class));
    }

    /**
     * Called when message is received.
     *
     * @param message RemoteMessage containing data and message payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();

        String messageBody;
        String messageTitle;

        Logger.ErrorLog(TAG, "From: " + from);
        Logger.ErrorLog(TAG, "Bundle: " + data.toString());

        // A null user means no one is logged in, so nothing is shown for this message.
        if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() == null) {
            Logger.ErrorLog(TAG, "user is not logged in, skipping push notification");
            return;
        }

        // Messages that carry a type key never reach the notification path, whatever the
        // notification setting is.
        if (data.containsKey("type")) {
                String syncDate = (String) data.get("sync_date");
        } else {

            // notification settings check in sharedPreferences
            if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").isNotificationOn()) {
                RemoteMessage.Notification notification = message.getNotification();
                // A message without a notification part shows nothing, even when notifications are
                // on.
                if (notification != null) {
                    messageBody = notification.getBody();
                    messageTitle = notification.getTitle();
                    sendNotification(messageBody, messageTitle);
                }
            } else {
                Logger.ErrorLog(TAG, "Notification is Off");
            }

        }
    }


    private void sendNotification(String messageBody, String messageTitle) {
        // The notification is posted only when this check returns true. Otherwise only a log line
        // is written.
        if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            Logger.ErrorLog(TAG, "App Is in Foreground");
            pushNotification(messageBody, messageTitle);
        } else {
            Logger.ErrorLog(TAG, "App Is in background");
        }
    }

    /**
     * Pops a notification that opens DownloadAsset_Activity
     *
     * @param messageBody
     * @param messageTitle
     */
    private void pushNotification(String messageBody, String messageTitle) {
        Intent resultIntent = new Intent(getApplicationContext(), DownloadAsset_Activity.class);
        resultIntent.putExtra("isPlay", true);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        // A timestamp of 0 is passed on to NotificationUtils.
        showNotificationMessage(getApplicationContext(), messageTitle, messageBody, 0, resultIntent);

    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String messageTitle, String messageBody, long timeStamp, Intent intent) {
        // A new NotificationUtils is created on each call and kept in the field.
        notificationUtils = new NotificationUtils(context);
        // setFlags replaces the flags added in pushNotification, so the final intent carries only
        // NEW_TASK and CLEAR_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(messageTitle, messageBody, timeStamp, intent);
    }
}
