/*
 * Uploads the stored FCM token to the server. onHandleIntent takes the registration path only when
 * the intent has no KEY extra. callGCMRegistration starts UpdateGCMIDTask and then sends the local
 * REGISTRATION_COMPLETE broadcast straight away, before the upload result is known. The task reads
 * the token in onPreExecute and posts it with the ANDROID_ID and the app versionName through
 * OkHttp_Class. In onPostExecute it sets the token-saved flag to true only when the JSON reply has
 * success equal to 1.
 */
package com.evbera.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evbera.json_parser.OkHttp_Class;
import com.evbera.main.Game_Application;
import com.evbera.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String KEY = "key";

    public MyIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String key = intent.getStringExtra(KEY);
        // Any non-null KEY value falls into the empty default and does nothing.
        if(key != null) {
            switch (key) {
                default:
                    break;
            }
        }else{
            callGCMRegistration();
        }
    }

    private void callGCMRegistration()
    {
        // Only exceptions thrown while starting the task reach this catch. Failures inside the
        // task set the flag in onPostExecute.
        try {
            sendRegistrationToServer();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            Game_Application.getInstance().getPrefManager("GameSharedPreferences").setTokenSaved(false);
        }

        // This is broadcast whether or not the upload later succeeds.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer()
    {
        new UpdateGCMIDTask().execute();
    }

    /**
     * Async task to update GCM key to the server
     */
    private class UpdateGCMIDTask extends AsyncTask<Void, Void, JSONObject> {

        private String token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The token is captured on the thread that called execute, before doInBackground runs.
            token = Game_Application.getInstance().getPrefManager("GameSharedPreferences").getFCMToken();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // This stays null if any step throws, and onPostExecute treats null as a failed
            // upload.
            JSONObject json = null;
            String android_id,version;
            PackageInfo pInfo ;
            try {
                android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

               pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
               version = pInfo.versionName;
                Logger.ErrorLog(TAG,"Device ID: "+android_id+" - "+"Version : "+version);

                OkHttp_Class okHttp_class = new OkHttp_Class();
               json = okHttp_class.updateGCMToken(token, android_id,version);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            try {
                if (jsonObject != null) {
                    // getInt throws JSONException when success is missing or not numeric. The
                    // catch below then marks the token as not saved.
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        Logger.ErrorLog(TAG, "Token Updated successfully.");
                        // This is the only path that marks the token as saved.
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").setTokenSaved(true);
                        // fcm key saving here in shared preferences
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveFCMToken(token);
                    } else
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").setTokenSaved(false);
                } else {
                    Game_Application.getInstance().getPrefManager("GameSharedPreferences").setTokenSaved(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Game_Application.getInstance().getPrefManager("GameSharedPreferences").setTokenSaved(false);
                Logger.ErrorLog(TAG, "json parsing error: " + e.getMessage());
            }
        }
    }
}
