package com.evbera.utils;

import android.content.Context;
import android.content.Intent;

import com.evbera.R;

public class Share_Rate_App_Class {

    /**
     * Opens a chooser to share the app's name and its store link as plain text.
     */
    public static void shareText(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, appName + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, appName));
    }
}
