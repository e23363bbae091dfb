// Stand-in for the expansion-file downloader's service interface, as a client reaches it through
// DownloaderServiceMarshaller.CreateProxy.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void setDownloadFlags(int flags);

    /** Starts the download again (in this stand-in: runs the licence check again). */
    void requestContinueDownload();

    /** Registers the messenger of a client stub; the service reports its state to it from now on. */
    void onClientUpdated(Messenger clientMessenger);
}
