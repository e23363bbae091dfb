/*
 * Activity that routes the user to one of several fragments in a single container. On Android M
 * and above without storage permission it shows Permission_Fragment, passing the isPlay flag;
 * otherwise it checks the stored user. With no stored user it opens MainActivity and finishes;
 * with one, it fetches words if not yet loaded to the database, shows DownloadAsset_Fragment if
 * assets are not unzipped, or else shows LoginFragment. While the download fragment is present,
 * back presses only show a wait toast, and destroying the activity clears synced data when isPlay
 * was set.
 */
package com.evbera.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evbera.R;
import com.evbera.json_parser.FetchWords;
import com.evbera.preference_manager.SharedPreferences_Manager;

public class DownloadAsset_Activity extends AppCompatActivity {

    private static final String TAG=DownloadAsset_Activity.class.getSimpleName();
    private Toast toast ;
    /**
     * Static, so the value read from the last launch intent is shared by every instance of this
     * activity until set again.
     */
    protected static boolean isPlay=false;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_asset_layout);
        isPlay=getIntent().getBooleanExtra("isPlay",false);
        // initialized toast
        toast= Toast.makeText(this,"Please wait...While task is running...",Toast.LENGTH_SHORT);
        checkExternalStoragePermission();
    }

    private void checkExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Fragment permissionFragment=new Permission_Fragment();
                Bundle b=new Bundle();
                b.putBoolean("isPlay",isPlay);
                permissionFragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.download_asset_container,permissionFragment).
                        commit();
            } else {
                replaceFragment(this);//permission already granted
            }
        } else {
            replaceFragment(this);//pre-marshmallow
        }
    }

    /**
     * Method to replace fragment in container.
     * Checks whether the user is already logged in before continuing.
     * @param context of activity
     */
    public void replaceFragment(Context context){
        //Check if User is already login or not
        checkIsUserLogined(context);
    }

    /**
     * Method to check if user is already login or not
     * If user is not login then start main activity
     * Else show the login fragment in the container
     * @param context of activity
     */
    private void checkIsUserLogined(Context context) {
        SharedPreferences_Manager prefsManager= Game_Application.getInstance().getPrefManager("GameSharedPreferences");
        boolean isLoginKeyAvailable;
        isLoginKeyAvailable = prefsManager.getUser() != null;
        // The stored-user branches run in order: load words to the database, then unzip assets,
        // then log in.
        if(isLoginKeyAvailable) {
            // A stored user first gets the words of the current page, then the words zip.
            if (!prefsManager.isLoadedToDatabase()) {
                new FetchWords(context).new FetchWordsForPlayTask(false, null).execute();
            } else if (!prefsManager.isAssetUnzipped()) {
                Fragment downloadFragment = new DownloadAsset_Fragment();
                Bundle b = new Bundle();
                // Passes whether the asset is already downloaded under the key isUnzipping.
                b.putBoolean("isUnzipping", prefsManager.isAssetDownloaded());
                downloadFragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.download_asset_container, downloadFragment, "download").commit();
            } else {
                replaceLoginFragment(context);
            }
            // Returning here keeps a stored user from falling through to MainActivity.
            return;
        }
        // Finishing means back from MainActivity does not return to this activity.
        startActivity(new Intent(this,MainActivity.class));
        finish();

    }

    /**
     * By not calling super, outState stays empty, so fragments and views are not restored from it
     * after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        if(toast!=null){
            toast.cancel();
        }
        // Synced data is cleared only when the activity was opened with isPlay true.
        if(isPlay){
            SharedPreferences_Manager sharedPreferences_manager =new SharedPreferences_Manager(this,"GameSharedPreferences");
            sharedPreferences_manager.removeSyncedData();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The tag "download" is set only when DownloadAsset_Fragment is added, so back works
        // normally for the permission and login fragments.
        Fragment downloadFragment = getSupportFragmentManager().findFragmentByTag("download");
        if(downloadFragment==null){
            super.onBackPressed();
        }else{
           toast.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    replaceFragment(this);
                } else {
                    Toast.makeText(this,getResources().getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
        }
    }

    /**
     * The context must be an AppCompatActivity; LoginFragment is added only when no fragment
     * tagged login exists, so repeated calls do not add a second one.
     */
    public void replaceLoginFragment(Context context){
        Fragment loginFragment=((AppCompatActivity)context).getSupportFragmentManager().findFragmentByTag("login");
        if(loginFragment==null){
            ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.download_asset_container,new LoginFragment(),"login").commit();
        }
    }
}
