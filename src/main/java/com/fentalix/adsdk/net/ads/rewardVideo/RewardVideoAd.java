/*
 * Holds one loaded reward ad and shows it by launching RewardVideoActivity with the entry as the
 * "ENTRY" extra. Before the launch it hands the activity a RewardAdListener through the static
 * setter. That inner listener forwards show, click, close, completion and error to the app's own
 * listener and uploads the matching tracking URLs through MobiApi. The same object also implements
 * MibiDownloadListener, uploading the download start and finish tracks.
 */
package com.fentalix.adsdk.net.ads.rewardVideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fentalix.adsdk.ads.rewardvideo.MobiRewardVideoListener;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.receiver.MibiDownloadListener;
import com.fentalix.adsdk.utility.AdClickUtils;

/**
 * 激励广告类
 */
public class RewardVideoAd {
    private String TAG = "RewardVideoAd";
    private MobiRewardVideoListener rewardVideoListener;
    private Activity mContext;
    private MobiAdEntry.MobiAdListEntry entry;
    private RewardAdListener rewardAdListener;

    public RewardVideoAd(Activity mContext,MobiAdEntry.MobiAdListEntry entry){
        this.mContext = mContext;
        this.entry = entry;
        // Created once here, so repeated shows reuse the same inner listener and click helper.
        rewardAdListener = new RewardAdListener();
    }

    /**
     * The inner listener reads this field at each event, so while it is null the app gets no
     * callbacks, but tracking uploads still happen.
     */
    public void setRewardVideoListener(MobiRewardVideoListener rewardVideoListener) {
        this.rewardVideoListener = rewardVideoListener;
    }


    /**
     * 显示广告
     */
    public void showRewardVideoAd(Activity activity) {


        //跳转界面
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        // NEW_TASK lets the launch work from any context; the extra is added only when an entry
        // exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(entry!=null){
            intent.putExtra("ENTRY",entry);
        }
        if(rewardAdListener != null){
            // The activity keeps this in a static field, so the listener from the most recent show
            // is the one it uses.
            RewardVideoActivity.setListener(rewardAdListener);
        }
        activity.startActivity(intent);
    }

    private class RewardAdListener implements MobiRewardVideoListener, MibiDownloadListener{
        private AdClickUtils adClickUtils = null;


        public RewardAdListener(){
            // Gives the click helper this object, which also implements MibiDownloadListener.
            adClickUtils = new AdClickUtils(this);
        }

        @Override
        public void onAdShow() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onAdShow();
            }

            if(entry!=null){
                MobiApi.uploadTrack(entry.getImp_track());
            }
        }

        @Override
        public void start() {
            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getStart_play());
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onAdVideoBarClick();
            }
            if (entry != null) {
                //点击操作
                adClickUtils.clickAd(entry.getCtype(), entry);
                //clk_track
                MobiApi.uploadTrack(entry.getClk_track());
            }
        }

        @Override
        public void onAdClose() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onAdClose();
            }
        }

        @Override
        public void onVideoComplete() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onVideoComplete();
            }

            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getFinish_play());
            }
        }

        @Override
        public void onVideoError() {
            if(rewardVideoListener!=null){
                rewardVideoListener.onVideoError();
            }
        }

        @Override
        public void quarter() {
            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getFirst_quarter_play());
            }
        }

        @Override
        public void half() {
            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getMid_play());
            }
        }

        @Override
        public void threeQuarters() {
            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getThird_quarter_play());
            }
        }

        @Override
        public void onDownloadFinished(String packageName, Uri uri) {
            if (entry != null) {
                MobiApi.uploadTrack(entry.getFinish_download());

            }
        }

        @Override
        public void onDownloadStart() {
            if (entry != null) {
                MobiApi.uploadTrack(entry.getStart_download());
            }
        }

        @Override
        public void onInstalled(String packageName) {
            // After an install, runs the entry's click action again through the same helper.
            if(entry!=null){
                //点击操作
                adClickUtils.clickAd(entry.getCtype(), entry);
            }
        }
    }

}
