package com.bridetra.platform.single.util;

import android.util.Log;

/**
 * Writes to android.util.Log, with the logger's name as the tag.
 */
public class SdkLogger {

    private final String name;

    private SdkLogger(String name) {
        this.name = name;
    }

    /**
     * Each call makes a new logger, and the name is passed unchanged as the log tag.
     */
    public static SdkLogger getLogger(String name) {
        return new SdkLogger(name);
    }

    public void debug(String msg) {
        Log.d(name, msg);
    }

    public void info(String msg) {
        Log.i(name, msg);
    }
}
