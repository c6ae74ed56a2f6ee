/*
 * Callbacks for a playing full-screen video; the start and quarter, half and three-quarter
 * progress hooks default to no-ops, and the rest must be implemented.
 */
package com.fentalix.adsdk.ads.fullrewardvideo;

public interface MobiFullScreenVideoListenner {
    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    //部分激励视频不需要回调
    default void start() {
    }

    default void quarter() {
    }

    default void half() {
    }

    default void threeQuarters() {
    }
    void onSkippedVideo();
}
