/*
 * Test helper that turns the SDK's callback-based load calls into blocking calls. Each factory
 * method makes a new instance and hands MobiSdk a listener. That listener stores either the loaded
 * object in ad or the formatted error in error, and await then polls until one of them is set.
 * Tests call ad() to get the result cast to the type they assign it to.
 */
package com.fentalix.adsdk;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fentalix.adsdk.ads.fullrewardvideo.MobiFullScreenVideoAdListenner;
import com.fentalix.adsdk.ads.interstital.MobiInterstitialAdListener;
import com.fentalix.adsdk.ads.nativeexpress.MobiNativeExpressAdListener;
import com.fentalix.adsdk.ads.rewardvideo.MobiRewardVideoAdListener;
import com.fentalix.adsdk.ads.splash.MobiSplashAdListener;
import com.fentalix.adsdk.net.ads.fullscreenvideo.FullScreenVideoAd;
import com.fentalix.adsdk.net.ads.interstital.InterstitalAd;
import com.fentalix.adsdk.net.ads.nativead.MobiNativeExpressAD;
import com.fentalix.adsdk.net.ads.rewardVideo.RewardVideoAd;
import com.fentalix.adsdk.net.ads.splash.MobiSplashAd;

import java.util.List;

/**
 * Loads one ad kind through MobiSdk as an app does and waits for its listener's answer: the loaded
 * object, or the error as "code: message".
 */
public final class Loads {

    /**
     * Holds whichever result the factory received: a single ad object, or a List of ads from the
     * interstitial and native loaders.
     */
    public Object ad;
    /**
     * Formatted as code, colon, space, message; for example, code 3 and message "no fill" give "3:
     * no fill".
     */
    public String error;

    /**
     * Instances come only from the factory methods, one new instance per load, so results from
     * different loads never mix.
     */
    private Loads() {
    }

    public static Loads splash(Context context, String posid) {
        Loads loads = new Loads();
        // The slot carries the given position id and asks for one ad; every loader builds it the
        // same way.
        MobiSdk.loadMobiSplashAd(context, TestSupport.slot(posid), new MobiSplashAdListener() {
            @Override
            public void onSplashAdLoad(MobiSplashAd splashAd) {
                loads.ad = splashAd;
            }

            @Override
            public void onError(int code, String message) {
                loads.error = code + ": " + message;
            }
        });
        return loads.await();
    }

    public static Loads interstitial(Context context, String posid) {
        Loads loads = new Loads();
        // This listener's error code is a String, unlike the int codes of the splash and native
        // listeners; both are formatted the same way.
        MobiSdk.loadInterstitialAd(context, TestSupport.slot(posid), new MobiInterstitialAdListener() {
            @Override
            public void onError(String code, String message) {
                loads.error = code + ": " + message;
            }

            @Override
            public void onNativeExpressAdLoad(List<InterstitalAd> ads) {
                loads.ad = ads;
            }
        });
        return loads.await();
    }

    public static Loads nativeExpress(Context context, String posid) {
        Loads loads = new Loads();
        MobiSdk.loadMobiNativeExpressAd(context, TestSupport.slot(posid), new MobiNativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loads.error = code + ": " + message;
            }

            @Override
            public void onNativeExpressAdLoad(List<MobiNativeExpressAD> ads) {
                loads.ad = ads;
            }
        });
        return loads.await();
    }

    public static Loads reward(Context context, String posid) {
        Loads loads = new Loads();
        MobiSdk.loadRewardAd(context, TestSupport.slot(posid), new MobiRewardVideoAdListener() {
            @Override
            public void onError(String code, String message) {
                loads.error = code + ": " + message;
            }

            @Override
            public void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd) {
                loads.ad = rewardVideoAd;
            }
        });
        return loads.await();
    }

    public static Loads fullScreen(Context context, String posid) {
        Loads loads = new Loads();
        MobiSdk.loadFullScreenVideoAd(context, TestSupport.slot(posid), new MobiFullScreenVideoAdListenner() {
            @Override
            public void onError(String code, String message) {
                loads.error = code + ": " + message;
            }

            @Override
            public void onFullScreenVideoAdLoad(FullScreenVideoAd fullScreenVideoAd) {
                loads.ad = fullScreenVideoAd;
            }
        });
        return loads.await();
    }

    private Loads await() {
        // Either field ends the wait. TestSupport.waitFor runs the main looper between checks, so
        // callbacks posted there can arrive, and it fails the test after 15 s.
        TestSupport.waitFor("the load's answer", () -> ad != null || error != null);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T ad() {
        // A failed load fails the test here, with the stored error text in the assertion message.
        assertNotNull("no ad, error " + error, ad);
        // The cast is unchecked and erased, so a wrong target type throws ClassCastException at
        // the caller's assignment, not here.
        return (T) ad;
    }
}
