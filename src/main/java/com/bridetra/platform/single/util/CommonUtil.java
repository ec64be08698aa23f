package com.bridetra.platform.single.util;

public class CommonUtil {

    /**
     * The current time as the decimal text of the epoch milliseconds.
     */
    public static String getRefreshTime() {
        // A time of 1700000000000 ms gives "1700000000000".
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The per-channel version key, "<package>_<channel>".
     */
    public static String buildAmountVersionKey(String pkgName, String channel) {
        // Package com.example and channel hfb give "com.example_hfb".
        return pkgName + "_" + channel;
    }
}
