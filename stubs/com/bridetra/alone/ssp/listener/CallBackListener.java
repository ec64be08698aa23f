/*
 * Stand-in for the ad service SDK's video callback; onClick(1) means the video was closed.
 */
package com.bridetra.alone.ssp.listener;

public interface CallBackListener {

    void onComplete();

    void onReady();

    void onClick(int code);

    void onFailMsg(String msg);
}
