// Stand-in for the maker's com.chanel.lib.ExitAdManager: the exit ad never shows.
package com.chanel.lib;

import android.app.Activity;

public class ExitAdManager {
    private static boolean closed;

    public static boolean isClosed() {
        return closed;
    }

    public static void setClosed(boolean closed) {
        ExitAdManager.closed = closed;
    }

    /** Returns whether an exit ad is shown: never. */
    public static boolean showExitAd(Activity activity, int type, String adId, String appName) {
        return false;
    }
}
