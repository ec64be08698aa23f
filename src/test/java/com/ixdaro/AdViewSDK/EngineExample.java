/*
 * Drives AdManager as a game engine would, from one test method that prints each visible result
 * instead of asserting it. It sets UnityPlayer.currentActivity before the ads are used, then
 * advances the main looper so the delayed loads finish. It then shows and hides each kind of ad in
 * turn and ends with onDestroy.
 */
package com.ixdaro.AdViewSDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's part, run by Robolectric: sets the activity, inits the ads and calls each public
 * method of AdManager, printing what comes back. Started by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    private static String describe(ViewGroup group) {
        // A null group prints "none". Otherwise the group's visibility is followed by each child's
        // text, which needs every child to be a TextView, as the SDK's ad labels are.
        if (group == null) {
            return "none";
        }
        StringBuilder text = new StringBuilder(group.getVisibility() == View.VISIBLE ? "visible" : "hidden");
        for (int i = 0; i < group.getChildCount(); i++) {
            text.append(", showing \"").append(((TextView) group.getChildAt(i)).getText()).append('"');
        }
        return text.toString();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before AdManager is first used, as AdManagerTest also does.
        UnityPlayer.currentActivity = activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        AdManager ads = AdManager.ins();
        AdManager.AdCallbBack callback = new AdManager.AdCallbBack() {
            @Override
            public void onFinish(JSONObject result) {
                System.out.println("  callback onFinish " + result);
            }

            @Override
            public void onStart(JSONObject result) {
                System.out.println("  callback onStart " + result);
            }
        };

        ads.initAd();
        // The engine's main thread runs on while the SDK loads the ads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ads.showBanner();
        // The banner container is content's only child at this point, so index 0 finds it.
        ViewGroup banner = (ViewGroup) content.getChildAt(0);
        System.out.println("showBanner: banner " + describe(banner));
        ads.hideBanner();
        // Prints the emptied banner and whether it is still attached; AdManagerTest expects
        // hideBanner to detach it.
        System.out.println("hideBanner: banner " + describe(banner) + ", in the activity: " + (banner.getParent() != null));
        System.out.println("showInter:");
        // Both callback lines print within this call, before the isVideoReady line.
        ads.showInter(callback);
        System.out.println("isVideoReady: " + ads.isVideoReady());
        System.out.println("showVideo:");
        // Plays the video cached during init, so onFinish carries Status true.
        ads.showVideo(callback);
        FrameLayout container = new FrameLayout(activity);
        // The banner was already removed, so the native container becomes content's only child.
        content.addView(container);
        ads.showNative(container);
        System.out.println("showNative: container " + describe(container));
        ads.hideNative();
        System.out.println("hideNative: container " + describe(container) + ", in the activity: "
                + (container.getParent() != null));
        // Ends the run by releasing the ads, as an activity's destroy would.
        ads.onDestroy();
        System.out.println("onDestroy: done");
    }
}
