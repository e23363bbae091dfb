package com.evbera.helper;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class MarshMallowPermission {

    /**
     * The answer comes back to the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestExternalStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
