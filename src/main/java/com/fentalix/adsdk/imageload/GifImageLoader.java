/*
 * Loads a GIF by url off the main thread and hands the bytes to a GifImageView. with() returns a
 * new loader and load() stores the url. into() runs ImageLoader.fetch on
 * MobiSdk.sCachedThreadPool, so the bytes come from the same disk cache as other images, then
 * posts setGifData and the listener to the main thread.
 */
package com.fentalix.adsdk.imageload;

import android.content.Context;

import com.fentalix.adsdk.MobiSdk;
import com.fentalix.adsdk.utility.Logger;
import com.fentalix.adsdk.widget.GifImageView;

/**
 * description ：GIF加载，下载与缓存同 ImageLoader，把GIF交给 GifImageView 播放
 */
public class GifImageLoader {

    private String url;

    private GifImageLoader() {
    }

    public static GifImageLoader with(Context context) {
        return new GifImageLoader();
    }

    public GifImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final GifImageView gifImageView, final OnFinishListener listener) {
        // The url is copied into a final local so the background task uses the value set at the
        // time into() was called.
        final String gifUrl = url;
        MobiSdk.sCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] data = ImageLoader.fetch(gifUrl);
                // On a failed fetch only a log line is written; the view is left unchanged and the
                // listener is never called.
                if (data == null) {
                    Logger.e("GifImageLoader", "load failed: " + gifUrl);
                    return;
                }
                ImageLoader.MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        gifImageView.setGifData(data);
                        if (listener != null) {
                            listener.onLoadGifComplete();
                        }
                    }
                });
            }
        });
    }

    public interface OnFinishListener {
        void onLoadGifComplete();
    }
}
