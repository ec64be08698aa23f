/*
 * Stand-in for the ad service SDK's native ad info: the container the ad is drawn into.
 */
package com.bridetra.alone.ssp.data;

import android.view.ViewGroup;

public class NativeADInfo {

    public ViewGroup container;
}
