/*
 * Wraps an ad SDK for the Unity activity behind a lazily created singleton that initialises the
 * SDK and then prepares banner, interstitial, rewarded video and native ad entities. initAd must
 * come first: every other public method returns early until the SDK's init callback sets isInit,
 * and that callback posts a message whose handler runs the four load methods. Each load builds a
 * ViewEntity with an orientation, type and seat id; only the banner and video loads call the SDK,
 * while interstitial and native loads just store an entity for a later show call. Interstitial and
 * video show calls share a single stored AdCallbBack.
 */
package com.ixdaro.AdViewSDK;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.BrideTraAdSDK;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.InitListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.unity3d.player.UnityPlayer;
import com.ixdaro.NativeUtil;

import org.json.JSONObject;

public class AdManager {
    /**
     * Message code that the init callback posts; the handler ignores any other code.
     */
    private static final int MSG_AD_INIT = 110;
    private static AdManager _ins = null;
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AdManager ins(){
        if(_ins == null){
            _ins = new AdManager();
        }
        return _ins;
    }

    /**
     * Set only by the SDK's init callback; every public method except initAd and isVideoReady's
     * return value depends on it being true.
     */
    private boolean isInit = false;
    private Handler mHandler;
    public void initAd() {
        if(isInit){
            return;
        }
        // A no-argument Handler is bound to the looper of the thread calling initAd, so the
        // initial loads run on that thread rather than inside the SDK callback.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_AD_INIT) {
                    loadInterAds();
                    loadBannerAds();
                    loadRewardAds();
                    loadNativeAds();
                }
            }
        };
        // 1 when the screen is taller than it is wide, 2 otherwise, including a square screen; a
        // 1080 by 1920 screen gives 1. It is computed once and reused by every later entity.
        mOrientation = NativeUtil.getScreenHeight(UnityPlayer.currentActivity) > NativeUtil.getScreenWidth(UnityPlayer
                .currentActivity) ? 1 : 2;
        BrideTraAdSDK.getInstance().init(UnityPlayer.currentActivity, new InitListener() {
            @Override
            public void onBack(int i, String s) {
                // Any reply, whatever its code and message, marks the SDK initialised; the flag is
                // set before posting so the loads' own isInit checks pass.
                isInit = true;
                Message msg = Message.obtain();
                msg.what =MSG_AD_INIT;
                mHandler.sendMessage(msg);
            }
        });
    }

    public void onDestroy(){
        if(isInit ){
            BrideTraAdSDK.getInstance().onDestoryBanner();
            BrideTraAdSDK.getInstance().onDestoryBlock();
            BrideTraAdSDK.getInstance().onDestoryVideo();
        }
    }

    private ViewEntity mBannerAd;
    private FrameLayout mBannerView;
    /**
     * Remembers the latest show or hide request so a banner that finishes loading later is shown
     * or kept hidden to match it.
     */
    private boolean isTryShowBanner = false;
    private int mOrientation ;

    public void showBanner(){
        isTryShowBanner = true;
        if(!isInit){
            return;
        }
        // The existing container is reused only when both it and its entity exist; after
        // hideBanner drops the container, the next show loads afresh.
        if(mBannerView != null && mBannerAd != null){
            mBannerView.setVisibility(View.VISIBLE);
        }else{
            loadBannerAds();
        }
    }

    public void hideBanner(){
        isTryShowBanner = false;
        if(!isInit){
            return;
        }
        if(mBannerView != null){
            mBannerView.setVisibility(View.GONE);
            // Detaching and dropping the container makes the next showBanner go through
            // loadBannerAds, which builds and attaches a new one.
            NativeUtil.removeSelfFromParent(mBannerView);
            BrideTraAdSDK.getInstance().hideBannerView(UnityPlayer.currentActivity, mBannerView);
            mBannerView = null;
        }
    }

    private ViewEntity mInterstitialAd;
    private AdCallbBack adCallbBack;
    public void showInter( AdCallbBack a){
        if(!isInit){
            return;
        }
        // Stored before the entity check, so it replaces the callback an earlier show call set,
        // even when nothing is shown now.
        adCallbBack = a;
        if(mInterstitialAd != null){
            // A close code of 1 reports onFinish with an empty object and prepares a new
            // interstitial entity; onSuccess reports onStart.
            BrideTraAdSDK.getInstance().showBlockView(UnityPlayer.currentActivity, mInterstitialAd,new TimeOutListener(){

                @Override
                public void onClick(int i) {
                    // 1: ad closed
                    if (i == 1) {
                        if (adCallbBack != null) {
                            adCallbBack.onFinish(new JSONObject());
                        }
                        loadInterAds();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    if(adCallbBack != null){
                        adCallbBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onFailed(int i) {

                }
            });
        }else{
            // With no entity the call only prepares one; the caller gets no callback and must call
            // again.
            loadInterAds();
        }
    }

    private ViewEntity mVideoAd;
    private boolean isVideoReady = false;
    private boolean isVideoLoading = false;
    public boolean isVideoReady() {
        if(!isInit){
            return false;
        }
        // Asking for readiness also starts a cache when none is ready or loading, so polling drives
        // the loading.
        if(!isVideoReady && !isVideoLoading){
            loadRewardAds();
        }
        return this.isVideoReady;
    }

    public void showVideo(AdCallbBack a){
        if(!isInit){
            return;
        }
        adCallbBack = a;
        // Checks only that an entity exists, which loadRewardAds sets as soon as a cache starts,
        // not isVideoReady; the finish report comes later from the cacheVideo listener.
        if(mVideoAd != null){
            if(adCallbBack != null){
                adCallbBack.onStart(new JSONObject());
            }
            BrideTraAdSDK.getInstance().showVideoImmediate(UnityPlayer.currentActivity, mVideoAd);
        }else{
            loadRewardAds();
        }
    }

    private ViewGroup mNativeView;
    private ViewEntity mNativeAd;
    public void showNative(ViewGroup v) {
        // Stored before the init check, so the container is kept even when the call returns early.
        mNativeView = v;
        if(!isInit){
            return;
        }
        if (mNativeAd == null) {
            // No entity yet: the call only prepares one and shows nothing.
            loadNativeAds();
        } else {
            NativeADInfo info = new NativeADInfo();
            info.container = v;
            BrideTraAdSDK.getInstance().showNativeView(UnityPlayer.currentActivity, mNativeAd, info,new TimeOutListener(){

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(int i) {

                }

                @Override
                public void onClick(int i) {

                }
            });
        }
    }
    public void hideNative(){
        if(!isInit){
            return;
        }
        // The container is detached and forgotten, but the native entity stays set, so a later
        // showNative with a new container reuses it.
        if(mNativeView != null){
            mNativeView.setVisibility(View.GONE);
            NativeUtil.removeSelfFromParent(mNativeView);
            mNativeView = null;
        }
    }



    /**
     * onStart always receives an empty object; onFinish receives an empty object after an
     * interstitial closes and one with Status true after a video completes.
     */
    public interface AdCallbBack {
        void onFinish(JSONObject result);

        void onStart(JSONObject result);
    }

    private void loadBannerAds(){
        if(!isInit){
            return;
        }
        // The container is made once, added to the activity's content at the bottom and hidden
        // until a load succeeds; later loads reuse it while it exists.
        if(mBannerView == null){
            mBannerView = new FrameLayout(UnityPlayer.currentActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            UnityPlayer.currentActivity.addContentView(mBannerView,layoutParams);
            mBannerView.setVisibility(View.GONE);
        }
        // Each load replaces the previous banner entity with a new one.
        mBannerAd = new ViewEntity();
        mBannerAd.setType(0);
        mBannerAd.setPostion(4);//底部
        mBannerAd.setDirection(mOrientation);
        mBannerAd.setSeatId(2052947);
        BrideTraAdSDK.getInstance().showBannerView(UnityPlayer.currentActivity,mBannerAd,mBannerView,new TimeOutListener(){

            @Override
            public void onSuccess(String s) {
                // On success, follow the latest request: showBanner now finds both container and
                // entity and makes it visible; otherwise keep it hidden.
                if(isTryShowBanner){
                    showBanner();
                }else if(mBannerView != null){
                    mBannerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onClick(int i) {
                // 1: ad closed, load the next banner
                if (i == 1) {
                    // The reload reuses the current container if it still exists.
                    loadBannerAds();
                }
            }
        });
    }

    private void loadRewardAds() {
        if(!isInit){
            return;
        }
        // Setting loading before the cache starts stops isVideoReady polls from starting a second
        // cache until onReady or onFailMsg.
        isVideoReady = false;
        isVideoLoading = true;
        mVideoAd = new ViewEntity();
        mVideoAd.setType(4);
        mVideoAd.setDirection(mOrientation);
        mVideoAd.setSeatId(2052949);
        BrideTraAdSDK.getInstance().cacheVideo(UnityPlayer.currentActivity, mVideoAd, new CallBackListener() {
            @Override
            public void onComplete() {
                // Reports completion to whichever callback the most recent showVideo or showInter
                // stored.
                if (adCallbBack != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("Status",true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adCallbBack.onFinish(object);
                }
            }

            @Override
            public void onReady() {
                isVideoLoading = false;
                isVideoReady = true;
            }

            @Override
            public void onClick(int i) {
                // 1: ad closed
                if (i == 1){
                    loadRewardAds();
                }
            }

            @Override
            public void onFailMsg(String s) {
                // Only the loading flag clears and ready stays false, so the next isVideoReady
                // poll starts a new cache.
                isVideoLoading = false;
            }
        });
    }

    private void loadInterAds(){
        if(!isInit){
            return;
        }
        // Builds the entity only; no SDK request is made until showInter passes it to
        // showBlockView.
        mInterstitialAd = new ViewEntity();
        mInterstitialAd.setType(1);
        mInterstitialAd.setDirection(mOrientation);
        mInterstitialAd.setSeatId(2052948);
    }

    private void loadNativeAds(){
        if(!isInit){
            return;
        }
        // Builds the entity only; showNative passes it to the SDK with the caller's container.
        mNativeAd = new ViewEntity();
        mNativeAd.setType(3);
        mNativeAd.setDirection(mOrientation);
        mNativeAd.setSeatId(2052950);
    }

}
