/*
 * Callbacks for a splash ad request: the loaded ad object on success, or an int code and message.
 */
package com.fentalix.adsdk.ads.splash;

import com.fentalix.adsdk.listener.CommonAdListener;
import com.fentalix.adsdk.net.ads.splash.MobiSplashAd;

public interface MobiSplashAdListener extends CommonAdListener {

    //成功的回调，开屏广告对象
    void onSplashAdLoad(MobiSplashAd splashAd);

    //失败的回调
    void onError(int code, String message);


}
