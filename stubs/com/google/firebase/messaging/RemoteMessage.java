// Stand-in for a push message: built from a Bundle of extras. "from" gives getFrom(); a nested
// Bundle under "notification" (its "title" and "body") gives getNotification(); as in the real
// library, getData() holds only the other keys whose values are strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    @SuppressWarnings("deprecation") // Bundle.get: only string values are kept
    public RemoteMessage(Bundle bundle) {
        Bundle extras = bundle == null ? Bundle.EMPTY : bundle;
        from = extras.getString("from");
        Bundle shown = extras.getBundle("notification");
        notification = shown == null ? null : new Notification(shown.getString("title"), shown.getString("body"));
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.equals("from") && value instanceof String) data.put(key, (String) value);
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
