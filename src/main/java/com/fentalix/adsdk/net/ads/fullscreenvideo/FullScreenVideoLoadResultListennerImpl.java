/*
 * Turns the result of an ad request into a FullScreenVideoAd for the app's listener. onSuccess
 * stores the list and builds an ad from its first entry, while onFail and an empty result report
 * onError instead.
 */
package com.fentalix.adsdk.net.ads.fullscreenvideo;

import android.content.Context;

import com.fentalix.adsdk.ads.fullrewardvideo.MobiFullScreenVideoAdListenner;
import com.fentalix.adsdk.net.AdLoadResultListener;
import com.fentalix.adsdk.net.bean.MobiAdEntry;

import java.util.List;

public class FullScreenVideoLoadResultListennerImpl implements AdLoadResultListener {


    private Context mContext;
    private List<MobiAdEntry.MobiAdListEntry> dataEntry;
    private MobiFullScreenVideoAdListenner fullScreenVideoAdListenner;

    public FullScreenVideoLoadResultListennerImpl(Context mContext, MobiFullScreenVideoAdListenner fullScreenVideoAdListenner) {
        this.mContext = mContext;
        this.fullScreenVideoAdListenner = fullScreenVideoAdListenner;
    }

    @Override
    public void onSuccess(List<MobiAdEntry.MobiAdListEntry> entry) {
        this.dataEntry = entry;
        loadAd();
    }

    @Override
    public void onFail(String msg, int errorCode) {
        if (fullScreenVideoAdListenner != null) {
            // The numeric code reaches the app as a string, placed before the message.
            fullScreenVideoAdListenner.onError(String.valueOf(errorCode), msg);

        }
    }

    /**
     * 组装广告
     */

    private void loadAd() {
        try {
            // Only the first entry is used; a null list, an empty list or a null first entry takes
            // the no-data branch.
            if (dataEntry != null && dataEntry.size() > 0 && dataEntry.get(0) != null) {
                FullScreenVideoAd fullScreenVideoAd = new FullScreenVideoAd(mContext, dataEntry.get(0));
                if (fullScreenVideoAdListenner != null) {
                    fullScreenVideoAdListenner.onFullScreenVideoAdLoad(fullScreenVideoAd);
                }
            } else {
                if (fullScreenVideoAdListenner != null) {
                    // No error code applies here, so an empty code goes with the no-data message.
                    fullScreenVideoAdListenner.onError("", "无广告数据返回");
                }
            }

        } catch (Exception e) {
            // Any exception inside, including one thrown by the app's callbacks, is printed and
            // not rethrown.
            e.printStackTrace();
        }
    }
}
