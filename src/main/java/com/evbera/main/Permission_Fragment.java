package com.evbera.main;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

/**
 * Placed by DownloadAsset_Activity while storage permission is missing. It has no view; it asks
 * for the permission through the activity, whose onRequestPermissionsResult (request code 1)
 * continues the flow.
 */
public class Permission_Fragment extends Fragment {

    private static final int STORAGE_PERMISSION_REQUEST = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked once per fragment, not on every resume: the dialog closing resumes the activity.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }
}
