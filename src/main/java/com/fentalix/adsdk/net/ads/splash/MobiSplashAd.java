/*
 * Wraps one server ad entry as a splash ad: it inflates a layout, loads the entry's first image,
 * runs a countdown and passes view events to the caller's listener while uploading tracking URLs.
 * The constructor only stores the data and builds a main-looper handler. setMobiSplashListener
 * then renders, and the image loader's onComplete marks the ad rendered, reports the show and
 * starts the countdown. Skip and time-over both call destroy to drop pending countdown messages.
 * InternalSplashAdListener sits between the views and the caller's listener and adds tracking
 * uploads and click or download handling through AdClickUtils.
 */
package com.fentalix.adsdk.net.ads.splash;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.adsdk.R;
import com.fentalix.adsdk.ads.splash.MobiSplashListener;
import com.fentalix.adsdk.ads.splash.SplashAd;
import com.fentalix.adsdk.imageload.ImageLoader;
import com.fentalix.adsdk.imageload.ResourceIdFinder;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.receiver.MibiDownloadListener;
import com.fentalix.adsdk.utility.AdClickUtils;
import com.fentalix.adsdk.utility.DeviceUtils;
import com.fentalix.adsdk.utility.Logger;

public class MobiSplashAd implements SplashAd, ImageLoader.OnFinishListener, View.OnClickListener {


    private Context context;
    private MobiSplashListener mobiSplashListener;
    /**
     * Created once in the constructor and never replaced. View clicks, the countdown and image
     * completion all go through it rather than straight to mobiSplashListener, so tracking is
     * added in one place.
     */
    private InternalSplashAdListener listener;

    //广告视图
    private View splashView;
    private TextView tvTime;
    //是否已经渲染
    private boolean isRender;

    private TextView tvSkip;
    /**
     * Set to null by destroy, so after a skip or time-over no further countdown messages can be
     * posted through this field.
     */
    private Handler mHandler;
    private MobiAdEntry.MobiAdListEntry serverData;


    public MobiSplashAd(Context activity, MobiAdEntry.MobiAdListEntry dataEntry) {
        context = activity;
        listener = new InternalSplashAdListener();
        serverData = dataEntry;
        // Bound to the main looper, so the countdown text is updated on the UI thread whatever
        // thread built the ad.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // what 0 is one countdown tick. It shows arg1 and posts the next tick one second
                // later with arg1 minus one. Once it has shown 0 it posts what 1 instead.
                if (msg.what == 0) {
                    Logger.e("handleMessage()======");
                    int time = msg.arg1;
                    tvTime.setText("" + time);
                    Message message = Message.obtain();
                    if (time == 0) {
                        message.what = 1;
                    } else {
                        message.what = 0;
                    }
                    time = time - 1;
                    message.arg1 = time;
                    mHandler.sendMessageDelayed(message, 1000);
                } else if (msg.what == 1) {
                    // Disabling skip at time-over keeps a late tap from reporting a skip after the
                    // time-over event.
                    tvSkip.setEnabled(false);
                    if (listener != null) {
                        listener.onAdTimeOver();
                    }
                }
            }
        };
    }


    /**
     * 设置监听并渲染广告
     */
    public void setMobiSplashListener(MobiSplashListener mobiSplashListener) {
        this.mobiSplashListener = mobiSplashListener;
        // Rendering starts only here, so getSplashView returns null until a listener has been set
        // and the image has finished loading.
        render(serverData);
    }


    /**
     * 获取开屏视图
     */
    public View getSplashView() {
        //如果未渲染，或者渲染失败为null
        if (splashView == null || !isRender) {
            // Each call made before rendering completes reports an error with an empty code to the
            // caller's listener, as well as returning null.
            if (listener != null) {
                listener.onError("", "渲染失败");
            }
            return null;
        }
        return splashView;
    }

    @Override
    public void destroy() {
        if (mHandler != null) {
            // Clearing all pending messages stops a queued tick or time-over from firing after the
            // ad has been skipped or has ended.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on the image count as ad clicks. The skip text has its own listener set in
        // render.
        if (v.getId() == R.id.iv_splash_image) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    }

    //图片加载完成的回调
    @Override
    public void onComplete() {
        if (listener != null) {
            Message message = Message.obtain();
            message.what = 0;
            // The text already shows "5" from render. This tick arrives after 1 s and shows 4,
            // then 3, 2, 1 and 0 follow one second apart. Time-over fires at about 6 s.
            message.arg1 = 4;
            mHandler.sendMessageDelayed(message, 1000);
            // The ad counts as rendered only after the image has loaded, not when the layout is
            // inflated.
            isRender = true;
            listener.onAdShow();
        }
    }


    /**
     * 渲染广告素材
     */
    public void render(MobiAdEntry.MobiAdListEntry dataEntry) {
        try {
            Logger.e("render()======");
            this.serverData = dataEntry;
            if (context == null) {
                return;
            }
            // Inflated with no parent. The layout and view ids are looked up by name at runtime
            // rather than through R.
            splashView = LayoutInflater.from(context).inflate(ResourceIdFinder.getLayoutResIDByName(context, "mobi_splash_ad_layout"), null);
            ImageView splashImage = splashView.findViewById(ResourceIdFinder.getIdResIDByName(context, "iv_splash_image"));
            // Only the first image of the entry is used. An empty image list throws, and the catch
            // below swallows it, so isRender stays false.
            ImageLoader.with(context).load(serverData.getImg().get(0).getUrl()).into(splashImage, this);
            splashImage.setOnClickListener(this);
            tvSkip = splashView.findViewById(ResourceIdFinder.getIdResIDByName(context, "tv_skip"));
            tvTime = splashView.findViewById(ResourceIdFinder.getIdResIDByName(context, "tv_time"));
            tvTime.setText("5");
            tvSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                }
            });


        } catch (Exception e) {
            // Failures are only logged. The caller learns of them when getSplashView returns null
            // and reports an error.
            Logger.e("render()=====e=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 内部点击工具包装类
     */
    private class InternalSplashAdListener implements MobiSplashListener, MibiDownloadListener {
        /**
         * Built with this wrapper, so download start, finish and install events come back to the
         * methods below.
         */
        private AdClickUtils adClickUtils;

        public InternalSplashAdListener() {
            adClickUtils = new AdClickUtils(this);
        }

        @Override
        public void onError(String code, String error) {
            if (MobiSplashAd.this.mobiSplashListener != null) {
                MobiSplashAd.this.mobiSplashListener.onError(code, error);
            }
        }


        @Override
        public void onAdClicked() {
            if (MobiSplashAd.this.mobiSplashListener != null) {
                MobiSplashAd.this.mobiSplashListener.onAdClicked();
            }
            if (MobiSplashAd.this.serverData != null) {
                // The click action is chosen by the entry's ctype, then the click tracking URLs
                // are uploaded.
                adClickUtils.clickAd(MobiSplashAd.this.serverData.getCtype(), MobiSplashAd.this.serverData);
                MobiApi.uploadTrack(MobiSplashAd.this.serverData.getClk_track());
            }
        }

        private boolean isAdClosed = false;

        @Override
        public void onAdShow() {
            if (MobiSplashAd.this.mobiSplashListener != null) {
                MobiSplashAd.this.mobiSplashListener.onAdShow();
            }
            if (MobiSplashAd.this.serverData != null) {
                // Impression tracking is sent once the image is shown, not when the ad is loaded.
                MobiApi.uploadTrack(MobiSplashAd.this.serverData.getImp_track());
            }
        }

        @Override
        public void onAdSkip() {
            if (MobiSplashAd.this.mobiSplashListener != null) {
                MobiSplashAd.this.mobiSplashListener.onAdSkip();
            }
            //及时销毁，防止倒计时回调
            MobiSplashAd.this.destroy();
        }

        @Override
        public void onAdTimeOver() {
            if (MobiSplashAd.this.mobiSplashListener != null) {
                MobiSplashAd.this.mobiSplashListener.onAdTimeOver();
            }
            //及时销毁
            MobiSplashAd.this.destroy();
        }

        @Override
        public void onDownloadFinished(String filePath, Uri uri) {
            // Starts the system install flow for the downloaded file before reporting the
            // finished-download track.
            DeviceUtils.startInstallActivity(context, uri);
            if (MobiSplashAd.this.serverData != null) {
                MobiApi.uploadTrack(MobiSplashAd.this.serverData.getFinish_download());
            }
        }

        @Override
        public void onDownloadStart() {
            if (MobiSplashAd.this.serverData != null) {
                MobiApi.uploadTrack(MobiSplashAd.this.serverData.getStart_download());
            }
        }

        @Override
        public void onInstalled(String packageName) {
            if (MobiSplashAd.this.serverData != null) {
                // After installation, clickAd runs again with the same ctype and entry.
                adClickUtils.clickAd(serverData.getCtype(), MobiSplashAd.this.serverData);
            }
        }
    }


}
