// Stand-in for the downloader's stub: the local end of a Messenger channel, made by the marshallers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    /** Binds to the service (client stubs only; a no-op on the service's stub). */
    void connect(Context context);

    void disconnect(Context context);
}
