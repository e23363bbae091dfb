// Stand-in for the expansion-file download service. Every run starts with a licence check, and the
// licence stand-in always refuses: no licensing server is reachable here, and no key or setting gets
// past it. So the service never downloads; it reports STATE_FAILED_UNLICENSED to its client and keeps
// that state for clients that connect later.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public abstract class DownloaderService extends Service implements IDownloaderService {
    private static final String TAG = "DownloaderService";
    private final IStub serviceStub = DownloaderServiceMarshaller.CreateStub(this);
    private IDownloaderClient client;
    private int state = IDownloaderClient.STATE_IDLE;

    /** The app's licensing public key (Base64). */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** Class name of the receiver that restarts the service on an alarm. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return serviceStub.getMessenger().getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void requestContinueDownload() {
        checkLicence();
    }

    @Override
    public void setDownloadFlags(int flags) {
        // nothing is ever downloaded, so the network flags change nothing
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        client = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        if (state != IDownloaderClient.STATE_IDLE) client.onDownloadStateChanged(state);
    }

    /** The licence stand-in: every check is refused. */
    private void checkLicence() {
        Log.w(TAG, "licence check refused for " + getPackageName() + "; nothing will be downloaded");
        state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        if (client != null) client.onDownloadStateChanged(state);
    }
}
