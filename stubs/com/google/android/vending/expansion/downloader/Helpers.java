// Stand-in for the downloader's helpers: the text shown for download states, sizes, speed and time.
package com.google.android.vending.expansion.downloader;

import com.evbera.R;

import java.util.Locale;

public class Helpers {

    /** "12.34MB / 56.78MB" for byte counts. */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.getDefault(), "%.2fMB / %.2fMB",
                overallProgress / 1048576f, overallTotal / 1048576f);
    }

    /** Bytes per millisecond, shown as kilobytes per second with two decimals. */
    public static String getSpeedString(float bytesPerMillisecond) {
        // The value is printed unchanged. The library's helper first multiplies by 1000/1024, so
        // the same speed reads a little lower there.
        return String.format(Locale.getDefault(), "%.2f", bytesPerMillisecond);
    }

    /** Milliseconds as h:mm:ss, or m:ss under an hour. */
    public static String getTimeRemaining(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        // Over an hour this shows hours, minutes and seconds, while the library's helper shows
        // only hours and minutes.
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.ROOT, "%d:%02d", m, s);
    }

    /** The app's string resource describing an IDownloaderClient state. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_IDLE: return R.string.state_idle;
            case IDownloaderClient.STATE_FETCHING_URL: return R.string.state_fetching_url;
            case IDownloaderClient.STATE_CONNECTING: return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING: return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED: return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return R.string.state_paused_wifi_disabled_need_cellular_permission;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION: return R.string.state_paused_wifi_unavailable;
            case IDownloaderClient.STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard_unavailable;
            case IDownloaderClient.STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
            case IDownloaderClient.STATE_FAILED: return R.string.state_failed;
            default: return R.string.state_unknown;
        }
    }
}
