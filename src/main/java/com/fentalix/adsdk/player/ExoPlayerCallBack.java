/*
 * Callback interface through which a player reports a playback error.
 */
package com.fentalix.adsdk.player;

public interface ExoPlayerCallBack {

    /**
     * 播放出错回调
     */
    void onError();
}
