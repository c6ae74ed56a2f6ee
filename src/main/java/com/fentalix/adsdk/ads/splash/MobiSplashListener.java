/*
 * Callbacks for a splash ad on screen: show, click, skip, time-over, and errors with a string
 * code.
 */
package com.fentalix.adsdk.ads.splash;

import com.fentalix.adsdk.listener.CommonAdListener;

public interface MobiSplashListener extends CommonAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdSkip();

    void onAdTimeOver();

    void onError(String code, String message);
}
