// Stand-in for the downloader's client-side marshaller: starts the download service, and carries
// state and progress from the service to a client over a Messenger.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int LVL_CHECK_REQUIRED = 1;
    private static final int MSG_STATE = 10;
    private static final int MSG_PROGRESS = 11;

    /**
     * Starts serviceClass, which checks the licence before any download, so the answer is never
     * NO_DOWNLOAD_REQUIRED. The PendingIntent (for a notification) is not used: no notification is
     * posted. NameNotFoundException is declared for callers that catch it; it is not thrown.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return start(context, serviceClass);
    }

    /** As above, for callers holding an Intent (e.g. an alarm receiver); the Intent is not used. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return start(context, serviceClass);
    }

    private static int start(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    /** A stub that hands the service's messages to client on the main thread; connect binds serviceClass. */
    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == MSG_STATE) {
                client.onDownloadStateChanged(msg.arg1);
            } else if (msg.what == MSG_PROGRESS) {
                Bundle b = msg.getData();
                client.onDownloadProgress(new DownloadProgressInfo(b.getLong("total"), b.getLong("progress"),
                        b.getLong("timeRemaining"), b.getFloat("speed")));
            } else {
                return false;
            }
            return true;
        }));
        return new IStub() {
            private Context boundContext;
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context context) {
                if (boundContext == null
                        && context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE)) {
                    boundContext = context;
                }
            }

            @Override
            public void disconnect(Context context) {
                if (boundContext != null) {
                    boundContext.unbindService(connection);
                    boundContext = null;
                }
            }
        };
    }

    /** The service's view of a client whose stub messenger is clientMessenger. */
    public static IDownloaderClient CreateProxy(Messenger clientMessenger) {
        return new IDownloaderClient() {
            @Override
            public void onServiceConnected(Messenger m) {
                // a client learns of the service through its own binding
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                send(clientMessenger, Message.obtain(null, MSG_STATE, newState, 0));
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                Message msg = Message.obtain(null, MSG_PROGRESS);
                Bundle b = msg.getData();
                b.putLong("total", progress.mOverallTotal);
                b.putLong("progress", progress.mOverallProgress);
                b.putLong("timeRemaining", progress.mTimeRemaining);
                b.putFloat("speed", progress.mCurrentSpeed);
                send(clientMessenger, msg);
            }
        };
    }

    private static void send(Messenger to, Message msg) {
        try {
            to.send(msg);
        } catch (RemoteException e) {
            Log.w("DownloaderClient", "client gone", e);
        }
    }
}
