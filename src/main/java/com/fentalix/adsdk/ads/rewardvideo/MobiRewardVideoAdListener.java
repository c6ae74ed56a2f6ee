/*
 * Callbacks for a reward video ad request: onError carries a string code and message, and
 * onRewardVideoAdLoad delivers the loaded ad.
 */
package com.fentalix.adsdk.ads.rewardvideo;

import com.fentalix.adsdk.listener.CommonAdListener;
import com.fentalix.adsdk.net.ads.rewardVideo.RewardVideoAd;

public interface MobiRewardVideoAdListener extends CommonAdListener {
    // 网络请求错误时回调
    void onError(String code, String message);

    // 激励广告加载成功回调
    void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd);
}
