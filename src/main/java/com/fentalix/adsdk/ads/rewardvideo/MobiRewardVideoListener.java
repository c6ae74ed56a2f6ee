package com.fentalix.adsdk.ads.rewardvideo;

public interface MobiRewardVideoListener {

    //广告播放开始时回调
    default void start(){}

    //广告播放到视频1/4处时回调
    default void quarter(){}

    //广告播放到视频1/2处时回调
    default void half(){}

    //广告播放到视频3/4处时回调
    default void threeQuarters(){}


    //广告播放完成时回调
    void onVideoComplete();

    // 广告播放错误时回调
    void onVideoError();

    // 广告开始时回调
    void onAdShow();

    // 广告点击回调
    void onAdVideoBarClick();

    // 广告关闭回调
    void onAdClose();

}
