/*
 * Drives the expansion file download through the Play expansion downloader library and shows its
 * progress. onCreate builds a client stub tied to DownloaderService; onStart connects it and
 * onStop disconnects it, and once connected onServiceConnected gives the service this client's
 * messenger so that state and progress callbacks arrive here. Each resume checks write storage
 * permission, may delete an old expansion file, and asks the library to start the service, binding
 * the progress views only when a download is needed. State callbacks update the status text and
 * dashboard, resume over cellular by themselves, and on failure show a retry button and a warning
 * dialog.
 */
package com.evbera.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.evbera.R;
import com.evbera.intent_service.DownloaderService;

import java.io.File;

public class AssetsDownloaderFragment extends  Fragment implements IDownloaderClient, ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    private static final String LOG_TAG = "LVLDownloader";
    private static final String TAG = "AssetsDownFragment";
    /**
     * Request code sent by checkPermissionAndStartDownload and matched in
     * onRequestPermissionsResult; any other code is ignored there.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 3419;
    private ProgressBar mPB;
    private boolean mStatePaused;
    /**
     * Last state shown; it starts at 0, and setState rewrites the status text only when a
     * different state arrives.
     */
    private int mState;
    private boolean mDeleteExpansionFile;
    private String mExpansionFilePath;
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private View mDashboard;
    private Button mRetry;
    private String installer;
    /**
     * Set only by the dialog's Ok button, so the warning comes back on later failures until the
     * user presses Ok.
     */
    private boolean warningDisplayed;
    /**
     * Once true, later resumes stop calling requestPermissions and do nothing until the permission
     * is granted in settings.
     */
    private boolean permissionDenied;
    /**
     * Captured in onResume so the completion branch can still finish the activity when getActivity
     * returns null.
     */
    private Context mContext;
    /**
     * Makes the completion handling run once, even if STATE_COMPLETED is reported again after a
     * reconnect.
     */
    private boolean stateCompleteCalled;
    private Long internalFreeMemory;
    private Long externalFreeMemory;
    private boolean cardMounted;
    private View layout;
    AlertDialog alertDialog;


    /**
     * mStatusText is bound by initializeDownloadUI, so state changes are only shown after
     * startDownloadService found a download to run.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    public AssetsDownloaderFragment() {
        stateCompleteCalled = false;
    }

    /**
     * No arguments are set, so onCreate leaves the delete flag false and no old expansion file is
     * removed.
     */
    public static AssetsDownloaderFragment newInstance() {
        AssetsDownloaderFragment fragment = new AssetsDownloaderFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With delete_expansion true, the file at expansion_location is deleted once
            // permission is held and before the service starts.
            mDeleteExpansionFile = getArguments().getBoolean("delete_expansion");
            mExpansionFilePath = getArguments().getString("expansion_location");
        }

        // Create a new download client stub
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DownloaderService.class);
        try {
            // The installer package name is kept only for crash report keys; a failed lookup is
            // logged and leaves it null.
            installer = getActivity().getPackageManager().getInstallerPackageName(getActivity().getPackageName());
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_assests_downloader, container, false);
        mRetry = layout.findViewById(R.id.btn_retry_download);
        mRetry.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onStart() {
        // Connecting here and disconnecting in onStop limits the service callbacks to the time the
        // fragment is visible.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(getActivity());
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download starts from onResume, so returning from the permission dialog or settings
        // retries it.
        checkPermissionAndStartDownload();
        mContext =getActivity();
        // Any exception from setting these crash keys is logged and does not stop the resume.
        try {
            Crashlytics.setString("app_installer",installer == null ? "null" : installer);
            Crashlytics.setLong("free_internal_space",internalFreeMemory);
            Crashlytics.setLong("free_external_space",externalFreeMemory);
            Crashlytics.setBool("card_mounted",cardMounted);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(getActivity());
        }
        super.onStop();
    }



    private void initializeDownloadUI() {
        // These views must be bound before any progress callback, because onDownloadProgress and
        // setState write to them without null checks.
        mPB = layout.findViewById(R.id.progressBar);
        mStatusText = layout.findViewById(R.id.statusText);
        mProgressFraction = layout.findViewById(R.id.progressAsFraction);
        mProgressPercent = layout.findViewById(R.id.progressAsPercentage);
        mAverageSpeed = layout.findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = layout.findViewById(R.id.progressTimeRemaining);
        mDashboard = layout.findViewById(R.id.downloaderDashboard);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(
                getString(R.string.time_remaining,
                        Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Byte counts are shifted right by 8, that is divided by 256, so large totals fit the int
        // range of ProgressBar; for example 1,000,000,000 bytes gives a max of 3,906,250.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Multiplying before dividing keeps whole percent precision in long arithmetic; 250 of
        // 1000 bytes gives 250 * 100 / 1000 = 25%.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }


    @Override
    public void onServiceConnected(Messenger m) {
        // The proxy sends commands to the service, and registering this client's messenger routes
        // its state and progress messages back to this fragment.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }


    @Override
    public void onDownloadStateChanged(int newState) {
        setState(newState);
        // Cases that leave this true keep the dashboard visible; the failure and cellular cases
        // hide it.
        boolean showDashboard = true;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                Crashlytics.log( "IN_STATE_IDLE");
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                Crashlytics.log( "IN_STATE_CONNECTING");
                break;
            case IDownloaderClient.STATE_DOWNLOADING:              {
                showDashboard = true;
                Crashlytics.log( "IN_STATE_DOWNLOADING");
            }
            break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED: {
                // On failure the dashboard is hidden and the retry button shown; pressing it calls
                // requestContinueDownload and hides the button again.
                showDashboard = false;
                mRetry.setVisibility(View.VISIBLE);
                showWarning();
                Crashlytics.log( "IN_STATE_FAILED_UNLICENSED,IN_STATE_FAILED");
            }
            break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                Crashlytics.log( "IN_STATE_PAUSED_BY_REQUEST");
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                mRetry.setVisibility(View.VISIBLE);
                Crashlytics.log( "IN_STATE_PAUSED_ROAMING,IN_STATE_PAUSED_SDCARD_UNAVAILABLE,");
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION: {
                showDashboard = false;
                // Cellular use is allowed without asking the user, and the paused download is
                // resumed at once.
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                Crashlytics.log( "IN_STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,IN_STATE_PAUSED_NEED_CELLULAR_PERMISSION");
            }
            break;
            case IDownloaderClient.STATE_COMPLETED:           {
                // This case returns early, so the dashboard visibility below is left as it was.
                mPB.setIndeterminate(false);
                if (!stateCompleteCalled){
                    try {
                        // With no attached activity, the activity saved in mContext is finished
                        // instead; a failing cast or null is caught and logged with both values.
                        if(getActivity()!=null) {
                            Crashlytics.log("database installation started by assets downloader fragment");
                        }else {
                            ((FragmentActivity) mContext).finish();
                        }
                    }catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.setString("mContext",mContext == null ? "null" : mContext.toString());
                        Crashlytics.setString("getActivity",getActivity() == null ? "null" : getActivity().toString());
                    }
                }
                stateCompleteCalled=true;
                Crashlytics.log( "IN_STATE_COMPLETED");
                return;
            }
            default:
                showDashboard = true;
                Crashlytics.log("default");
        }


        // The dashboard's visibility is only set when it differs from the current value.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION:
                // An empty result array means the request was interrupted, which neither starts
                // the download nor marks the permission as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mDeleteExpansionFile) {
                        File mediaFile = new File(mExpansionFilePath);
                        if (mediaFile.exists()) {
                            // The flag is cleared only when the file was found, so a missing file
                            // is checked again on the next grant or resume.
                            mediaFile.delete();
                            mDeleteExpansionFile = false;
                        }
                    }
                    startDownloadService();
                } else {
                    // A denial is not asked again on each resume of this fragment.
                    permissionDenied = grantResults.length > 0;
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses the warning so it is not left on screen after the fragment leaves its
        // activity.
        if(alertDialog!=null &&alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_retry_download:
                // Needs mRemoteService, which is only set after onServiceConnected has run.
                mRemoteService.requestContinueDownload();
                mRetry.setVisibility(View.GONE);
                break;
        }
    }

    private void startDownloadService() {
        try {
            Intent launchIntent = getActivity().getIntent();
            // The notification intent reopens the host activity with the same action and
            // categories as its launch intent; NEW_TASK with CLEAR_TOP brings back an existing
            // instance instead of stacking a new one.
            Intent intentToLaunchThisActivityFromNotification = new Intent(getActivity(), this.getActivity().getClass());
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0,
                    intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            // The library decides whether a download is needed and starts the service if so; only
            // then are the progress views bound.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(getActivity(), pendingIntent, DownloaderService.class);
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                initializeDownloadUI();
            } else {
                Crashlytics.log("expansion files are already downloaded");
                getActivity();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
    }


    public interface OnDatabaseDownloadListener {
        void onDatabaseDownload(boolean isDatabaseDownloaded);
    }

    private void showWarning(){
        if(!warningDisplayed){
            String [] items={"App not downloaded from play store.","Play store app is not installed.","Not logged into Play store app."};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog cannot be cancelled, so Ok is the way to close it, and the dialog is kept
            // so onDetach can dismiss it.
            builder.setCancelable(false)
                    .setTitle("Downloading resources may fail if")
                    .setItems(items,null)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            warningDisplayed = true;
                        }
                    });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Runs on every resume. On API 23 and above, WRITE_EXTERNAL_STORAGE is checked at run time and
     * asked for until the user denies it.
     * Below 23 it is granted at install, so the download starts directly. Any exception is logged,
     * not thrown.
     */
    private void checkPermissionAndStartDownload(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    if (mDeleteExpansionFile) {
                        File mediaFile = new File(mExpansionFilePath);
                        if (mediaFile.exists()) {
                            mediaFile.delete();
                            mDeleteExpansionFile = false;
                        }
                    }
                    startDownloadService();
                } else if (!permissionDenied) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_PERMISSION);
                }
            } else {
                if (mDeleteExpansionFile) {
                    File mediaFile = new File(mExpansionFilePath);
                    if (mediaFile.exists()) {
                        mediaFile.delete();
                        mDeleteExpansionFile = false;
                    }
                }
                startDownloadService();
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }

    }
}
