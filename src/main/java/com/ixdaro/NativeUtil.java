/*
 * Static view helpers: the screen width and height in pixels from an activity's display metrics,
 * and detaching a view from its parent.
 */
package com.ixdaro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class NativeUtil {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Takes the view out of its parent ViewGroup, if it has one.
     */
    public static void removeSelfFromParent(View view) {
        ViewParent parent = view.getParent();
        // A null parent, or a parent that is not a ViewGroup, fails instanceof, so the view is
        // left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
