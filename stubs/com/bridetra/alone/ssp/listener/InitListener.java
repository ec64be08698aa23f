/*
 * Stand-in for the ad service SDK's init callback.
 */
package com.bridetra.alone.ssp.listener;

public interface InitListener {

    void onBack(int code, String msg);
}
