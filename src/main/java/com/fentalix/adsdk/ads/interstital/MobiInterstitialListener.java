/*
 * Callbacks for a shown interstitial ad: template render result, exposure, click and dismissal;
 * none has a default, so all five must be implemented.
 */
package com.fentalix.adsdk.ads.interstital;

import com.fentalix.adsdk.listener.CommonAdListener;

public interface MobiInterstitialListener extends CommonAdListener {
    /**
     * 广告关闭时的回调
     */
    void onAdDismiss();

    /**
     * 广告被点击时的回调
     */
    void onAdClicked();

    /**
     * 广告曝光时的回调
     */
    void onAdShow();

    /**
     * 模板广告渲染失败的回调
     */
    void onRenderFail();

    /**
     * 模板广告渲染成功的回调
     */
    void onRenderSuccess();

}
