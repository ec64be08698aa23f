/*
 * Robolectric tests of AdManager's banner, interstitial, video and native calls, run in a real
 * activity set as UnityPlayer.currentActivity. Each test clears the _ins singleton, builds a fresh
 * activity and keeps its content view, where the banner container is looked for as the last child.
 * BrideTraAdSDK posts banner and video loads on the main looper one second later, so they finish
 * only when waitFor advances the clock. Interstitial and video shows call back before they return.
 */
package com.ixdaro.AdViewSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private AdManager ads;
    private ViewGroup content;
    private final List<String> calls = new ArrayList<String>();
    private final AdManager.AdCallbBack callback = new AdManager.AdCallbBack() {
        @Override
        public void onFinish(JSONObject result) {
            calls.add("onFinish " + result);
        }

        @Override
        public void onStart(JSONObject result) {
            calls.add("onStart " + result);
        }
    };

    @Before
    public void startEngine() throws Exception {
        Field ins = AdManager.class.getDeclaredField("_ins");
        ins.setAccessible(true);
        // Clears the AdManager singleton, so the AdManager.ins() call below is made with nothing
        // cached.
        ins.set(null, null);
        // setup() takes the activity through create, start and resume, so its content view exists.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        ads = AdManager.ins();
    }

    private void init() {
        ads.initAd();
        // Five seconds covers the one-second delayed banner and video loads.
        waitFor(Duration.ofSeconds(5));
    }

    /** Lets the main thread run what is due within the given time, such as the SDK's loads. */
    private void waitFor(Duration time) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The banner container that loading pins into the activity, or null. */
    private ViewGroup banner() {
        // Takes the last child of content, so it only finds the banner while no test-made view has
        // been added after it.
        return content.getChildCount() == 0 ? null : (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void initLoadsTheAds() {
        init();
        // After init the banner is loaded but GONE, holding the one label view the SDK adds.
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(1, banner().getChildCount());
        assertTrue(ads.isVideoReady());
    }

    @Test
    public void bannerIsShownAndHidden() {
        init();
        // The banner was already loaded, so it turns visible at once.
        ads.showBanner();
        assertEquals(View.VISIBLE, banner().getVisibility());
        ViewGroup shown = banner();
        ads.hideBanner();
        // hideBanner takes the container out of content, and the SDK empties it, so banner() finds
        // nothing and the old reference has no children.
        assertNull(banner());
        assertEquals(0, shown.getChildCount());
        ads.showBanner();
        waitFor(Duration.ofSeconds(5));
        // Showing again after a hide needs a fresh load, so visibility is checked only after the
        // one-second load has run.
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void bannerHiddenDuringLoadingStaysHidden() {
        ads.showBanner();
        ads.hideBanner();
        init();
        // A show and a hide before init leave nothing pending, so init still ends with a hidden
        // banner.
        assertEquals(View.GONE, banner().getVisibility());
        // After init, a hide that comes while a new load is still running.
        ads.showBanner();
        ads.hideBanner();
        ads.showBanner();
        ads.hideBanner();
        // The loads started by both shows finish during this wait, yet the last hide holds and no
        // banner is left in content.
        waitFor(Duration.ofSeconds(5));
        assertNull(banner());
    }

    @Test
    public void interstitialStartsAndFinishes() {
        init();
        ads.showInter(callback);
        // The SDK's success and click both fire within showInter, giving onStart then onFinish,
        // each with an empty JSON object.
        assertEquals(2, calls.size());
        assertEquals("onStart {}", calls.get(0));
        assertEquals("onFinish {}", calls.get(1));
        ads.showInter(callback);
        // A second show works without any wait or reload.
        assertEquals(4, calls.size());
    }

    @Test
    public void videoFinishesWithStatusTrueAndIsCachedAgain() {
        init();
        assertTrue(ads.isVideoReady());
        ads.showVideo(callback);
        assertEquals("onStart {}", calls.get(0));
        assertEquals("onFinish {\"Status\":true}", calls.get(1));
        // The shown video is used up, so it is no longer ready until the recache finishes during
        // the wait below.
        assertFalse(ads.isVideoReady());
        waitFor(Duration.ofSeconds(5));
        assertTrue(ads.isVideoReady());
    }

    @Test
    public void pollingWhileCachingPlaysTheCachedVideo() {
        init();
        ads.showVideo(callback);
        calls.clear();
        // Polls in 100 ms steps, up to five seconds, until the video recached after the first show
        // is ready.
        for (int i = 0; i < 50 && !ads.isVideoReady(); i++) {
            waitFor(Duration.ofMillis(100));
        }
        ads.showVideo(callback);
        assertEquals(2, calls.size());
        // The second show plays the recached video, giving onStart, then onFinish with Status
        // true.
        assertEquals("onFinish {\"Status\":true}", calls.get(1));
    }

    @Test
    public void nativeAdIsShownInItsContainerAndHidden() {
        init();
        FrameLayout container = new FrameLayout(UnityPlayer.currentActivity);
        content.addView(container);
        ads.showNative(container);
        // showNative adds one ad view into the given container; hideNative then hides the
        // container and takes it out of its parent.
        assertEquals(1, container.getChildCount());
        ads.hideNative();
        assertEquals(View.GONE, container.getVisibility());
        assertNull(container.getParent());
    }

    @Test
    public void onDestroyReleasesTheAds() {
        init();
        ads.showBanner();
        ads.onDestroy();
        assertEquals(0, banner().getChildCount());
        ads.showVideo(callback);
        // After onDestroy the banner container is empty but still in content, and a video show
        // gives exactly one callback.
        assertEquals(1, calls.size());
    }

    @Test
    public void nothingHappensBeforeInit() {
        FrameLayout container = new FrameLayout(UnityPlayer.currentActivity);
        ads.showBanner();
        ads.hideBanner();
        ads.showInter(callback);
        ads.showVideo(callback);
        ads.showNative(container);
        ads.hideNative();
        ads.onDestroy();
        assertFalse(ads.isVideoReady());
        // Every call before initAd is ignored: no callbacks, no banner container, and the native
        // container stays empty and visible.
        assertTrue(calls.isEmpty());
        assertNull(banner());
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
    }
}
