package com.fentalix.adsdk.ads.fullrewardvideo;

import com.fentalix.adsdk.listener.CommonAdListener;
import com.fentalix.adsdk.net.ads.fullscreenvideo.FullScreenVideoAd;

/**
 * Implementing this type makes MobiAdLoader take the full-screen video path, which is checked
 * last.
 */
public interface MobiFullScreenVideoAdListenner extends CommonAdListener {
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
     * @param fullScreenVideoAd 请求成功的广告
     */
    void onFullScreenVideoAdLoad(FullScreenVideoAd fullScreenVideoAd);


}
