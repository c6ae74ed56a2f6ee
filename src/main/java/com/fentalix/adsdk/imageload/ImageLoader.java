/*
 * Loads an image by url into an ImageView. The bytes are fetched on MobiSdk.sCachedThreadPool:
 * they are read from MobiSdk.sDiskLruCache when present, or else downloaded and stored there. They
 * are then decoded to a Bitmap, set on the view on the main thread through MAIN_HANDLER, and then
 * the listener runs. with() makes a new loader for each request, and load() must come before
 * into(), which reads the stored url. GifImageLoader uses fetch and MAIN_HANDLER too.
 */
package com.fentalix.adsdk.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fentalix.adsdk.MobiSdk;
import com.fentalix.adsdk.github.kevinsawicki.http.HttpRequest;
import com.jakewharton.disklrucache.DiskLruCache;
import com.fentalix.adsdk.mediaplayer.cache.file.Md5FileNameGenerator;
import com.fentalix.adsdk.utility.HttpUtils;
import com.fentalix.adsdk.utility.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * description ：图片加载。子线程下载（先查磁盘缓存 MobiSdk.sDiskLruCache），主线程设置图片后回调
 */
public class ImageLoader {

    /**
     * A handler on the main looper, shared with GifImageLoader, so views are touched only on the
     * UI thread.
     */
    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private String url;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView imageView) {
        into(imageView, null);
    }

    public void into(final ImageView imageView, final OnFinishListener listener) {
        final String imageUrl = url;
        MobiSdk.sCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = fetch(imageUrl);
                // A failed download and bytes that BitmapFactory cannot decode both yield null and
                // end the load with a log line; the listener is not called then.
                final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    Logger.e("ImageLoader", "load failed: " + imageUrl);
                    return;
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * The bytes at url: from the disk cache when it holds them, else downloaded and kept there.
     * Null when the download fails.
     */
    static byte[] fetch(String url) {
        // The cache key comes from Md5FileNameGenerator, so equal urls share one cache entry.
        String key = new Md5FileNameGenerator().generate(url);
        DiskLruCache cache = MobiSdk.sDiskLruCache;
        HttpRequest request = null;
        try {
            // With no disk cache set in MobiSdk, every call downloads and nothing is stored.
            if (cache != null) {
                DiskLruCache.Snapshot snapshot = cache.get(key);
                if (snapshot != null) {
                    try {
                        // Entry index 0 holds the whole file; the snapshot is closed even if
                        // reading fails.
                        return readAll(snapshot.getInputStream(0));
                    } finally {
                        snapshot.close();
                    }
                }
            }
            request = HttpUtils.get(url);
            // Any status other than 200 counts as a failure and returns null without caching
            // anything.
            if (request.code() != 200) {
                return null;
            }
            byte[] data = readAll(request.getConnection().getInputStream());
            if (cache != null) {
                DiskLruCache.Editor editor = cache.edit(key);
                // DiskLruCache.edit returns null while another edit of the same key is in
                // progress; the bytes are then returned but not cached.
                if (editor != null) {
                    OutputStream out = editor.newOutputStream(0);
                    out.write(data);
                    out.close();
                    editor.commit();
                    cache.flush();
                }
            }
            return data;
        } catch (Exception e) {
            Logger.e("ImageLoader", "fetch " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (request != null) request.disconnect();
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it in every case.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public interface OnFinishListener {
        void onComplete();
    }
}
