package com.fentalix.adsdk.ads.interstital;

import com.fentalix.adsdk.listener.CommonAdListener;
import com.fentalix.adsdk.net.ads.interstital.InterstitalAd;

import java.util.List;

/**
 * Implementing this type makes MobiAdLoader request interstitials; a successful load delivers a
 * list.
 */
public interface MobiInterstitialAdListener extends CommonAdListener {
    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param message   错误消息
     */
    void onError(String errorCode, String message);

    /**
     * load成功回调
     *
     * @param interstitalAds 请求成功的广告
     */
    void onNativeExpressAdLoad(List<InterstitalAd> interstitalAds);


}
