package com.evbera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evbera.main.Game_Application;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for the app's background tasks, and reading its database. */
public final class TestHelpers {

    private TestHelpers() {
    }

    /** Idles the main looper, so that finished background tasks report, until condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 400 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            holds = condition.getAsBoolean();
        }
        assertTrue("timed out", holds);
    }

    /** The next activity that activity starts, once its background tasks have started one. */
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs a query on the app's database and gives the first column of its first row. */
    public static String sql(String query) {
        try (Cursor c = Game_Application.getInstance().getDatabaseHandler().getWritableDatabase().rawQuery(query, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
