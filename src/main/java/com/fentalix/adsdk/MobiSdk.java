/*
 * Sets up shared SDK state once and offers static entry points for loading ads. init stores the
 * application context, opens the image disk cache, calls ReceiverUtils.regist and checkOaidSdks,
 * and creates the video proxy cache server. The executors and the disk cache are public static
 * fields shared across the SDK. Each load method only forwards to MobiAdLoader, which picks the ad
 * type from the listener's interface.
 */
package com.fentalix.adsdk;

import android.content.Context;

import com.fentalix.adsdk.ads.MobiAdLoader;
import com.fentalix.adsdk.ads.MobiAdSlot;
import com.fentalix.adsdk.ads.fullrewardvideo.MobiFullScreenVideoAdListenner;
import com.fentalix.adsdk.ads.interstital.MobiInterstitialAdListener;
import com.fentalix.adsdk.ads.nativeexpress.MobiNativeExpressAdListener;
import com.fentalix.adsdk.ads.rewardvideo.MobiRewardVideoAdListener;
import com.fentalix.adsdk.ads.splash.MobiSplashAdListener;
import com.fentalix.adsdk.imageload.DownloadUtils;
import com.jakewharton.disklrucache.DiskLruCache;
import com.fentalix.adsdk.mediaplayer.cache.HttpProxyCacheServer;
import com.fentalix.adsdk.utility.ProxyIIdentifierListenr;
import com.fentalix.adsdk.visi.ReceiverUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 该类用于初始化SDK
 */
public class MobiSdk {
    private static boolean isInited = false;
    /**
     * Holds the application context, not the caller's, so this static field keeps no Activity
     * alive; it is null until init runs.
     */
    public static Context sContext;
    /**
     * Built like Executors.newCachedThreadPool: the SynchronousQueue holds no tasks, so each
     * submission goes to an idle thread or a new one with no practical thread limit, and idle
     * threads end after 60 seconds.
     */
    public static ExecutorService sCachedThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
    /**
     * Runs tasks one at a time in submission order.
     */
    public static ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private static HttpProxyCacheServer proxy;
    public static DiskLruCache sDiskLruCache;

    private static boolean isInited() {
        return isInited;
    }


    /**
     * Only the first call has effect; later calls, even with another context, do nothing. sContext
     * must be set first because initDiskLruCache and ReceiverUtils.regist both read it.
     */
    public static void init(final Context context) {
        if (!isInited()) {
            sContext = context.getApplicationContext();
            initDiskLruCache();
            ReceiverUtils.regist(sContext);
            isInited = true;
            ProxyIIdentifierListenr.checkOaidSdks(sContext);
            proxy = newProxy(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static HttpProxyCacheServer getProxy() {
        return proxy;
    }

    private static HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer(context);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Tries the two class names in order and returns the first that loads; a failure is swallowed
     * and the next name tried, and null comes back if neither loads.
     */
    private static Class getIIdentifierListenerClass() {
        Class listenerClass;
        try {
            listenerClass =
                    Class.forName("com.bun.supplier.IIdentifierListener");
            if (listenerClass != null) {
                return listenerClass;
            }

        } catch (Exception exception) {
        }
        try {
            listenerClass =
                    Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            if (listenerClass != null) {
                return listenerClass;
            }

        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Double-checked locking on MobiSdk.class lets one thread open the cache. External files
     * storage is used when getExternalStorageType returns 0 or more, else the private app dir;
     * both end in mobi/image. The size limit is 128 * 1024 * 1024 = 134,217,728 bytes, with one
     * value per entry. Any exception is swallowed and the field stays null.
     */
    private static void initDiskLruCache() {
        if (sDiskLruCache == null) {
            synchronized (MobiSdk.class) {
                if (sDiskLruCache == null) {
                    try {
                        File diskCacheDir;
                        if (DownloadUtils.getExternalStorageType(sContext) >= 0) {
                            diskCacheDir = new File(sContext.getExternalFilesDir("mobi"), "image");
                        } else {
                            diskCacheDir = new File(sContext.getDir("mobi", Context.MODE_PRIVATE), "image");
                        }
                        sDiskLruCache = DiskLruCache.open(diskCacheDir, 0, 1, 128 * 1024 * 1024);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * The null container and root view are used only by the splash branch of MobiAdLoader; the
     * listener type alone selects that branch.
     */
    public static void loadMobiSplashAd(Context context, MobiAdSlot mobiAdSlot, MobiSplashAdListener splashAdListener) {
        MobiAdLoader.loadAd(context, mobiAdSlot, null, null, splashAdListener);
    }

    public static void loadInterstitialAd(Context context, MobiAdSlot mobiAdSlot, MobiInterstitialAdListener mobiInterstitialAdListener) {
        MobiAdLoader.loadAd(context, mobiAdSlot, null, null, mobiInterstitialAdListener);
    }

    public static void loadRewardAd(Context context, MobiAdSlot mobiAdSlot, MobiRewardVideoAdListener mobiRewardVideoAdListener) {
        MobiAdLoader.loadAd(context, mobiAdSlot, null, null, mobiRewardVideoAdListener);
    }

    public static void loadMobiNativeExpressAd(Context context, MobiAdSlot mobiAdSlot, MobiNativeExpressAdListener mobiNativeExpressAdListener) {
        MobiAdLoader.loadAd(context, mobiAdSlot, null, null, mobiNativeExpressAdListener);
    }


    public static void loadFullScreenVideoAd(Context context, MobiAdSlot mobiAdSlot, MobiFullScreenVideoAdListenner mobiFullScreenVideoAdListenner) {
        MobiAdLoader.loadAd(context, mobiAdSlot, null, null, mobiFullScreenVideoAdListenner);
    }

}
