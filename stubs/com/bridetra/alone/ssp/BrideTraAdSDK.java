/*
 * Stand-in for the ad service's SDK. It reaches no network and serves no real ads: a banner or video
 * load answers on the main thread a second later, as a download would, other calls answer at once.
 * Banner and native ads are plain labelled views, an interstitial is shown and closed, and a cached
 * video plays to its end and closes when shown.
 */
package com.bridetra.alone.ssp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.InitListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;

import java.util.HashMap;
import java.util.Map;

public class BrideTraAdSDK {

    private static final long LOAD_MILLIS = 1000;
    private static BrideTraAdSDK instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup bannerContainer;
    private final Map<ViewEntity, CallBackListener> videos = new HashMap<ViewEntity, CallBackListener>();

    public static synchronized BrideTraAdSDK getInstance() {
        if (instance == null) {
            instance = new BrideTraAdSDK();
        }
        return instance;
    }

    public void init(Activity activity, InitListener listener) {
        listener.onBack(0, "ok");
    }

    public void showBannerView(final Activity activity, ViewEntity entity, final ViewGroup container,
            final TimeOutListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                container.addView(label(activity, "banner ad", Color.rgb(0, 90, 160)));
                bannerContainer = container;
                listener.onSuccess("banner");
            }
        }, LOAD_MILLIS);
    }

    public void hideBannerView(Activity activity, ViewGroup container) {
        container.removeAllViews();
    }

    public void showBlockView(Activity activity, ViewEntity entity, TimeOutListener listener) {
        listener.onSuccess("interstitial");
        listener.onClick(1);
    }

    public void cacheVideo(Activity activity, final ViewEntity entity, final CallBackListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videos.put(entity, listener);
                listener.onReady();
            }
        }, LOAD_MILLIS);
    }

    public void showVideoImmediate(Activity activity, ViewEntity entity) {
        CallBackListener listener = videos.remove(entity);
        if (listener != null) {
            listener.onComplete();
            listener.onClick(1);
        }
    }

    public void showNativeView(Activity activity, ViewEntity entity, NativeADInfo info, TimeOutListener listener) {
        info.container.addView(label(activity, "native ad", Color.rgb(0, 120, 60)));
        listener.onSuccess("native");
    }

    public void onDestoryBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer = null;
        }
    }

    public void onDestoryBlock() {
    }

    public void onDestoryVideo() {
        videos.clear();
    }

    private static TextView label(Activity activity, String text, int background) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(background);
        return view;
    }
}
