/*
 * Wraps the private preferences file named PREFS_NAME and writes string and int values with
 * apply().
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one SharedPreferences file.
 */
public class SharedPrefsUtil {

    public static final String PREFS_NAME = "bridetra_single_sdk";
    private final SharedPreferences prefs;

    private SharedPrefsUtil(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefsUtil getInstance(Context context) {
        // Each call builds a new wrapper, but Android gives back the same preferences object for
        // the same name within a process.
        return new SharedPrefsUtil(context);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, Integer value) {
        // The Integer is unboxed, so a null value throws NullPointerException.
        putInt(key, value);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
