/*
 * Serves as the app-wide singleton, stored in onCreate. At startup it sets up the shared
 * ImageLoader, registers the connectivity receiver and counts resumed activities. It lazily owns
 * the one DatabaseHandler, which is opened on first use. Preference managers and the connectivity
 * check are built fresh on each call.
 */
package com.evbera.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.InternetConnector_Receiver;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

public class Game_Application extends Application {

    private static final String TAG = Game_Application.class.getSimpleName();
    /**
     * This stays null until onCreate has run.
     */
    private static Game_Application mInstance;
    /**
     * Only the lifecycle callbacks below change this counter.
     */
    private static int resumedActivities;
    private DatabaseHandler databaseHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // LoginFragment shows the player's photo through the shared ImageLoader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Android 7 and later hand connectivity changes only to receivers registered at run time.
        registerReceiver(new InternetConnector_Receiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // No activity reports its own state, so visibility is counted from the lifecycle here.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // When activity A opens B, A is paused before B resumes. The count goes 1, 0, 1,
                // so isActivityVisible is briefly false in between.
                resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized Game_Application getInstance() {
        return mInstance;
    }

    /**
     * This is true while at least one activity is between onResume and onPause.
     */
    public static boolean isActivityVisible() {
        return resumedActivities > 0;
    }

    /**
     * The one handler of the app. On first use the bundled GameDatabase.db is copied out of the
     * assets if no database file exists yet, then opened.
     */
    public synchronized DatabaseHandler getDatabaseHandler() {
        // Because the method is synchronized, two threads cannot each create a handler.
        if (databaseHandler == null) {
            databaseHandler = new DatabaseHandler(this);
            try {
                databaseHandler.createDataBase();
                databaseHandler.openDataBase();
            } catch (IOException e) {
                // On failure the handler is still stored and returned, and later calls reuse it
                // without trying again.
                Logger.ErrorLog(TAG, "Database not ready : " + e.getLocalizedMessage());
            }
        }
        return databaseHandler;
    }

    /**
     * Each call builds a new manager over the named preferences file. The music service reads the
     * same "GameSharedPreferences".
     */
    public SharedPreferences_Manager getPrefManager(String name) {
        return new SharedPreferences_Manager(this, name);
    }

    public boolean isInternetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
