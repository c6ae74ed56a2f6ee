/*
 * Turns an ad slot and a typed listener into an ad config request. The slot's code ID, count and
 * express view size are copied into a fresh MobiAdConfig, the listener's interface picks a
 * matching result-listener implementation, and MobiApi.getAdConfigs receives the config together
 * with that result listener.
 */
package com.fentalix.adsdk.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fentalix.adsdk.ads.fullrewardvideo.MobiFullScreenVideoAdListenner;
import com.fentalix.adsdk.ads.interstital.MobiInterstitialAdListener;
import com.fentalix.adsdk.ads.nativeexpress.MobiNativeExpressAdListener;
import com.fentalix.adsdk.ads.rewardvideo.MobiRewardVideoAdListener;
import com.fentalix.adsdk.ads.splash.MobiSplashAdListener;
import com.fentalix.adsdk.listener.CommonAdListener;
import com.fentalix.adsdk.net.AdLoadResultListener;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.ads.fullscreenvideo.FullScreenVideoLoadResultListennerImpl;
import com.fentalix.adsdk.net.ads.interstital.InterstitalAdLoadResultListenerlmpl;
import com.fentalix.adsdk.net.ads.nativead.NativeExpressAdLoadResultListenerImpl;
import com.fentalix.adsdk.net.ads.rewardVideo.RewardVideoLoadResultListenerlmpl;
import com.fentalix.adsdk.net.ads.splash.SplashAdLoadResultListenerImpl;
import com.fentalix.adsdk.net.bean.MobiAdConfig;
import com.fentalix.adsdk.utility.Logger;

public class MobiAdLoader {
    private static String TAG = "MobiAdLoader";

    /**
     * mobiAdSlot is read before the try block, so a null slot throws to the caller. A null context
     * skips the request without any callback. The instanceof checks run in a fixed order, so a
     * listener implementing several of these interfaces takes the first match; one that is both
     * splash and native express is handled as splash. Exceptions inside the try are printed and
     * swallowed, and this method passes them to no listener.
     */
    public static void loadAd(Context context, MobiAdSlot mobiAdSlot, ViewGroup sky_ll, View root_view, CommonAdListener commonAdListener) {
        AdLoadResultListener listener = null;
        MobiAdConfig mobiAdConfig = new MobiAdConfig();
        mobiAdConfig.setCodeId(mobiAdSlot.getCodeId());
        mobiAdConfig.setAdCount(mobiAdSlot.getAdCount());
        mobiAdConfig.setExpressViewAcceptedHeight(mobiAdSlot.getExpressViewAcceptedHeight());
        mobiAdConfig.setExpressViewAcceptedWidth(mobiAdSlot.getExpressViewAcceptedWidth());
        try{
            if (context != null) {
                if (commonAdListener instanceof MobiSplashAdListener) {
                    Logger.e(TAG, "loadAd===开屏广告");
                    // sky_ll and root_view reach only the splash implementation; every other
                    // branch ignores them.
                    listener = new SplashAdLoadResultListenerImpl(context, sky_ll, root_view, (MobiSplashAdListener) commonAdListener);
                    mobiAdConfig.setAdType(MobiAdConfig.AdType.SPLASH_AD);
                } else if (commonAdListener instanceof MobiNativeExpressAdListener) {
                    Logger.e(TAG, "loadAd===信息流模版广告");
                    listener = new NativeExpressAdLoadResultListenerImpl(context, (MobiNativeExpressAdListener) commonAdListener);
                    mobiAdConfig.setAdType(MobiAdConfig.AdType.NATIVE_EXPRESS_AD);
                } else if (commonAdListener instanceof MobiInterstitialAdListener) {
                    Logger.e(TAG, "loadAd===插屏广告");
                    listener = new InterstitalAdLoadResultListenerlmpl(context, (MobiInterstitialAdListener) commonAdListener);
                    mobiAdConfig.setAdType(MobiAdConfig.AdType.INTERSTITIAL_AD);
                } else if (commonAdListener instanceof MobiRewardVideoAdListener) {
                    Logger.e(TAG, "loadAd===激励视频广告");
                    listener = new RewardVideoLoadResultListenerlmpl(context, (MobiRewardVideoAdListener) commonAdListener);
                } else if (commonAdListener instanceof MobiFullScreenVideoAdListenner) {
                    Logger.e(TAG, "loadAd===全屏视频广告");
                    listener = new FullScreenVideoLoadResultListennerImpl(context, (MobiFullScreenVideoAdListenner) commonAdListener);
                }
                // Called with whichever result listener the branches above chose, along with the
                // filled config.
                MobiApi.getAdConfigs(context, mobiAdConfig, listener);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
