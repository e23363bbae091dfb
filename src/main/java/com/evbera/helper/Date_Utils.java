package com.evbera.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates in forms SQLite DATETIME parses: "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" for the current
 * date, in the device's time zone. Locale.US keeps the digits ASCII.
 */
public class Date_Utils {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getDateTime() {
        return getDate(System.currentTimeMillis());
    }

    /**
     * Today at midnight, so a word displayed at any time today is not before it.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String getOneDayBefore() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return getDate(calendar.getTimeInMillis());
    }

    public static String getDate(long milliSeconds) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(milliSeconds);
    }
}
