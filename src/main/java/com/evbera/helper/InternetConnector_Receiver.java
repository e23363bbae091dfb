/*
 * Handles a broadcast that re-sends the saved FCM token. It acts only while the app reports a
 * visible activity and an active network is connected, and only if preferences say the token has
 * not been saved yet. It then starts MyIntentService with the stored token in the "token" extra.
 */
package com.evbera.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evbera.fcm.MyIntentService;
import com.evbera.main.Game_Application;
import com.evbera.utils.Logger;

public class InternetConnector_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Gate on visibility first so no connectivity or preference work happens while the app
            // is in the background.
            boolean isVisible = Game_Application.isActivityVisible();
            Logger.ErrorLog("Activity is Visible ", "Is activity visible : " + isVisible);
            if (isVisible) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no active network, so that case
                // is skipped along with a network that is not connected.
                if (networkInfo != null && networkInfo.isConnected()) {
                    boolean iSTokenSaved = Game_Application.getInstance().getPrefManager("GameSharedPreferences")
                            .getISTokenSaved();
                    if (!iSTokenSaved) {
                        //refresh token
                        Intent gcmIntent = new Intent(context, MyIntentService.class);
                        // The token comes from the same "GameSharedPreferences" store as the saved
                        // flag.
                        gcmIntent.putExtra("token", Game_Application.getInstance().getPrefManager("GameSharedPreferences")
                                .getFCMToken());
                        context.startService(gcmIntent);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so onReceive never throws.
            e.printStackTrace();
        }
    }
}
