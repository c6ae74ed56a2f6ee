/*
 * Turns the network layer's load result into a splash ad for the caller. On success it keeps the
 * list, wraps its first entry in a MobiSplashAd and hands that wrapper to the caller's listener.
 * An empty or null list and onFail both become onError calls. The container and skip view passed
 * to the constructor are not stored.
 */
package com.fentalix.adsdk.net.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fentalix.adsdk.ads.splash.MobiSplashAdListener;
import com.fentalix.adsdk.net.AdLoadResultListener;
import com.fentalix.adsdk.net.bean.MobiAdEntry;

import java.util.List;

/**
 * 开屏的加载监听器
 */
public class SplashAdLoadResultListenerImpl implements AdLoadResultListener {

    private Context mActivity;
    private MobiSplashAdListener mobiSplashAdListener;
    //传递的广告数据
    private List<MobiAdEntry.MobiAdListEntry> dataEntry;

    /**
     * @param activity
     * @param adContainer         未使用
     * @param skipView            未使用
     * @param commonListener
     */
    public SplashAdLoadResultListenerImpl(Context activity, ViewGroup adContainer, View skipView, MobiSplashAdListener commonListener) {
        this.mActivity = activity;
        this.mobiSplashAdListener = commonListener;
    }

    @Override
    public void onSuccess(List<MobiAdEntry.MobiAdListEntry> dataEntry) {
        this.dataEntry = dataEntry;
        loadAd();
    }

    /**
     * 渲染广告
     */
    private void loadAd() {
        try {
            if (this.dataEntry != null && !this.dataEntry.isEmpty()) {
                //广告包装器
                MobiSplashAd adxSplashAd = new MobiSplashAd(mActivity, this.dataEntry.get(0));
                // Only the first entry is wrapped, and any others are ignored. The wrapper is not
                // rendered until the caller sets its listener.
                mobiSplashAdListener.onSplashAdLoad(adxSplashAd);
            } else {
                if (mobiSplashAdListener != null) {
                    // An empty or null list is reported with code -1.
                    mobiSplashAdListener.onError(-1, "no ad matched");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onFail(String msg, int errorCode) {
        if (mobiSplashAdListener != null) {
            // The error code and message are passed in the reverse order of onFail's own
            // parameters.
            mobiSplashAdListener.onError(errorCode, msg);
        }
    }
}
