// Stand-in for a push message: built from a Bundle of extras. "from" gives getFrom(); every other
// key goes into getData() with its value as is (a nested Bundle under "notification" stays a Bundle).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, Object> data = new HashMap<>();

    @SuppressWarnings("deprecation") // Bundle.get: values of any type are kept as they are
    public RemoteMessage(Bundle bundle) {
        Bundle extras = bundle == null ? Bundle.EMPTY : bundle;
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            if (!key.equals("from")) data.put(key, extras.get(key));
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, Object> getData() {
        return Collections.unmodifiableMap(data);
    }
}
