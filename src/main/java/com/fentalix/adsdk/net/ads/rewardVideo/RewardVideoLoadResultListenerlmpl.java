/*
 * Turns an ad load result into a reward ad for the app. On success the first entry is wrapped in a
 * RewardVideoAd and delivered through onRewardVideoAdLoad. A null or empty list, or a null first
 * entry, goes to onError with an empty code, and a load failure goes to onError with its numeric
 * code as a string.
 */
package com.fentalix.adsdk.net.ads.rewardVideo;

import android.app.Activity;
import android.content.Context;

import com.fentalix.adsdk.ads.rewardvideo.MobiRewardVideoAdListener;
import com.fentalix.adsdk.net.AdLoadResultListener;
import com.fentalix.adsdk.net.bean.MobiAdEntry;

import java.util.List;

/**
 * 激励视频广告加载回调
 */
public class RewardVideoLoadResultListenerlmpl implements AdLoadResultListener {
    private Activity mContext;
    private MobiRewardVideoAdListener rewardVideoAdListener;
    private List<MobiAdEntry.MobiAdListEntry> dataEntry;

    public RewardVideoLoadResultListenerlmpl(Context mContext, MobiRewardVideoAdListener rewardVideoAdListener) {
        // The context is cast to Activity, so it must be one; any other context throws here.
        this.mContext = (Activity) mContext;
        this.rewardVideoAdListener = rewardVideoAdListener;
    }

    @Override
    public void onSuccess(List<MobiAdEntry.MobiAdListEntry> entry) {
        this.dataEntry = entry;
        loadAd();
    }

    @Override
    public void onFail(String msg, int errorCode) {
        if (rewardVideoAdListener != null) {
            rewardVideoAdListener.onError(String.valueOf(errorCode), msg);
        }
    }

    private void loadAd() {
        try {
            // Only the first entry is used, and any others are ignored.
            if (dataEntry != null && dataEntry.size() > 0 && dataEntry.get(0) != null) {
                RewardVideoAd rewardVideoAd = new RewardVideoAd(mContext, dataEntry.get(0));
                if (rewardVideoAdListener != null) {
                    rewardVideoAdListener.onRewardVideoAdLoad(rewardVideoAd);
                }
            } else {
                if (rewardVideoAdListener != null) {
                    rewardVideoAdListener.onError("", "无广告数据返回");
                }
            }
        } catch (Exception e) {
            // Exceptions, including any thrown by the app's listener, are printed and swallowed.
            e.printStackTrace();
        }
    }
}
