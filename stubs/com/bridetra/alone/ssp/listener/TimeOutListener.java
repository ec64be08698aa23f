/*
 * Stand-in for the ad service SDK's callback of a shown ad; onClick(1) means the ad was closed.
 */
package com.bridetra.alone.ssp.listener;

public interface TimeOutListener {

    void onSuccess(String msg);

    void onFailed(int code);

    void onClick(int code);
}
