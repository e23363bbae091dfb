// Stand-in for the downloader's service-side marshaller: carries a client's requests to the
// download service over a Messenger.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    private static final int MSG_REQUEST_CONTINUE = 1;
    private static final int MSG_SET_DOWNLOAD_FLAGS = 2;
    private static final int MSG_CLIENT_UPDATED = 3;

    /** The client's view of the service whose messenger was given to IDownloaderClient.onServiceConnected. */
    public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
        // Only three requests go over this channel. The library's proxy also carries abort, pause
        // and download-status requests to the service.
        return new IDownloaderService() {
            @Override
            public void setDownloadFlags(int flags) {
                send(serviceMessenger, Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
            }

            @Override
            public void requestContinueDownload() {
                send(serviceMessenger, Message.obtain(null, MSG_REQUEST_CONTINUE));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                msg.replyTo = clientMessenger;
                send(serviceMessenger, msg);
            }
        };
    }

    /** The service's stub: hands the clients' requests to service on the main thread. */
    public static IStub CreateStub(IDownloaderService service) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case MSG_REQUEST_CONTINUE: service.requestContinueDownload(); return true;
                case MSG_SET_DOWNLOAD_FLAGS: service.setDownloadFlags(msg.arg1); return true;
                case MSG_CLIENT_UPDATED: service.onClientUpdated(msg.replyTo); return true;
                default: return false;
            }
        }));
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context context) {
            }

            @Override
            public void disconnect(Context context) {
            }
        };
    }

    private static void send(Messenger to, Message msg) {
        try {
            to.send(msg);
        } catch (RemoteException e) {
            Log.w("DownloaderService", "service gone", e);
        }
    }
}
