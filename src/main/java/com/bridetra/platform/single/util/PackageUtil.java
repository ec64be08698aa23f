/*
 * Returns the package name of the given Context.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

public class PackageUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
