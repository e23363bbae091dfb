// Stand-in for the push messaging service: a started Service that turns the extras of each start
// Intent into a RemoteMessage and hands it to onMessageReceived (on the main thread). A start
// Intent that carries EXTRA_NEW_TOKEN is a new registration token instead: it goes to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String EXTRA_NEW_TOKEN = "new_token";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.hasExtra(EXTRA_NEW_TOKEN)) onNewToken(intent.getStringExtra(EXTRA_NEW_TOKEN));
            else if (intent != null && intent.getExtras() != null) onMessageReceived(new RemoteMessage(intent.getExtras()));
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
