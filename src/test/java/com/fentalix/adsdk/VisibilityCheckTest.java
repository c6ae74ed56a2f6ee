/*
 * Drives the SDK's visibility checks under Robolectric. The first test puts a 200 by 100 view on
 * screen, registers it with a UsNativeAd, and uses screen-off and screen-on broadcasts to show
 * that no impression comes while the screen is off and that one comes about five seconds after it
 * is back on. The second test asks ViewVisibleHelper whether a same-sized sibling covers the ad
 * view, first invisible and then visible.
 */
package com.fentalix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentalix.adsdk.visi.UsNativeAd;
import com.fentalix.adsdk.visi.ViewVisibleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisibilityCheckTest {

    @Test
    public void aViewOnScreenReportsItsImpressionAfterTheCheckAndScreenOffPausesTheChecks() throws Exception {
        TestSupport.resetSdk();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        MobiSdk.init(activity);
        View adView = new View(activity);
        activity.setContentView(adView, new ViewGroup.LayoutParams(200, 100));
        controller.start().resume().visible();
        TestSupport.advance(100);
        // The window manager tells the window that the app is visible; Robolectric leaves that out.
        ((ViewRootImpl) adView.getRootView().getParent()).dispatchAppVisibility(true);
        TestSupport.advance(100);
        // A one-element array, because the lambda may only capture an effectively final local but
        // must count its calls.
        int[] impressions = new int[1];
        UsNativeAd usNativeAd = new UsNativeAd();
        usNativeAd.setExposureListener(() -> impressions[0]++);

        usNativeAd.registerViewForInteraction(adView);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.advance(0);
        // Real time, longer than the five-second check the last assertion expects, so a check
        // would have had time to fire had screen-off not paused it.
        Thread.sleep(6500);
        assertEquals("no check while the screen is off", 0, impressions[0]);

        long screenOn = System.currentTimeMillis();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.waitFor("the impression", () -> impressions[0] == 1);
        long waited = System.currentTimeMillis() - screenOn;
        // Rounding to whole seconds accepts waits from 4.5 s up to under 5.5 s: 5200 ms gives 5,
        // while a report at once, say 40 ms, gives 0.
        assertEquals("reported by the five-second check, not at once", 5, Math.round(waited / 1000.0));
    }

    @Test
    public void onlyAVisibleLaterSiblingCoversTheAdView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View adView = new View(activity);
        View overlay = new View(activity);
        root.addView(adView, new FrameLayout.LayoutParams(200, 100));
        // Added second, so the overlay comes after the ad view in the frame and overlaps all of
        // its 200 by 100 bounds.
        root.addView(overlay, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        TestSupport.advance(100);

        overlay.setVisibility(View.INVISIBLE);
        assertFalse("a hidden overlay keeps its bounds but covers nothing", ViewVisibleHelper.isViewCovered(adView));
        overlay.setVisibility(View.VISIBLE);
        assertTrue(ViewVisibleHelper.isViewCovered(adView));
    }
}
