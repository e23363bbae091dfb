/*
 * Posts game notifications and tells whether the app is in the foreground. showNotificationMessage
 * creates the channel on Android 8 and later, wraps the given intent in a PendingIntent and posts
 * under one fixed id. isAppIsInBackground scans the running processes for a foreground one that
 * holds this package.
 */
package com.evbera.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evbera.R;

import java.util.List;

public class NotificationUtils {

    /**
     * From Android 8 on, notifications must name a channel, and this one is created just before
     * posting.
     */
    private static final String CHANNEL_ID = "game_notifications";
    /**
     * Because the id is fixed, each new message replaces the one already shown instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 100;
    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Posts a notification that opens intent when tapped. A timeStamp of 0 shows the current time.
     */
    public void showNotificationMessage(String title, String message, long timeStamp, Intent intent) {
        // A null or empty message posts nothing and creates no channel.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values does nothing, so doing
            // it on every call is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The request code is always 0, so the same PendingIntent is reused. This flag replaces
        // its extras with those of the latest intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the version check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // PendingIntent.getActivity launches intent as an activity when the notification is
        // tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_default)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(timeStamp > 0 ? timeStamp : System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The notification is built only here, after every field is set, and posted under the
        // fixed id.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * True unless one of the app's components runs in a foreground process.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can give null, which is treated as being in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // pkgList holds the packages running in that process. A foreground process that
                // lists this package name means the app is in front.
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
