/*
 * Builds the interstitial view for one ad entry and shows it in an InterstitalAdWindow dialog. The
 * view is inflated and its image loading starts inside setListener, so setListener must be called
 * before showInteractionExpressAd, or nothing is shown. The image loaders call back into this
 * object, and the view click handlers and dialog callbacks do too. Every event goes through
 * InternalAdListener, which forwards it to the caller's MobiInterstitialListener and passes the
 * entry's tracking values to MobiApi.uploadTrack.
 */
package com.fentalix.adsdk.net.ads.interstital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentalix.adsdk.ads.interstital.MobiInterstitialListener;
import com.fentalix.adsdk.imageload.GifImageLoader;
import com.fentalix.adsdk.imageload.ImageLoader;
import com.fentalix.adsdk.imageload.ResourceIdFinder;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.receiver.MibiDownloadListener;
import com.fentalix.adsdk.utility.AdClickUtils;
import com.fentalix.adsdk.utility.DisplayUtils;
import com.fentalix.adsdk.utility.ImageUtils;
import com.fentalix.adsdk.widget.GifImageView;

public class InterstitalAd implements ImageLoader.OnFinishListener, GifImageLoader.OnFinishListener {
    /**
     * Inflated ad layout, or null until render inflates it; showInteractionExpressAd shows nothing
     * while it is null.
     */
    private View interstital;
    private MobiAdEntry.MobiAdListEntry entry;
    private Activity mContext;
    private MobiInterstitialListener listener;
    /**
     * Created in the constructor and never reassigned, so the null checks on it below always pass.
     */
    private InternalAdListener adListener;

    public InterstitalAd(Activity activity, MobiAdEntry.MobiAdListEntry entry) {
        this.mContext = activity;
        this.entry = entry;
        this.adListener = new InternalAdListener();
    }

    /**
     * Storing the listener before render lets render's failure callbacks reach it. Each call
     * inflates a fresh layout and starts a new image load, replacing the previous view.
     */
    public void setListener(MobiInterstitialListener listener) {
        this.listener = listener;
        render();
    }

    /**
     * Called by GifImageLoader, which gets this object as its finish listener in the GIF branch of
     * render.
     */
    public void onLoadGifComplete() {
        if (this.adListener != null) {
            this.adListener.onRenderSuccess();
        }
    }

    /**
     * Called by ImageLoader for the static image branch; both image kinds report the same render
     * success.
     */
    public void onComplete() {
        if (this.adListener != null) {
            this.adListener.onRenderSuccess();
        }
    }

    private void render() {
        try {
            if (this.mContext != null) {
                this.interstital = LayoutInflater.from(this.mContext).inflate(ResourceIdFinder.getLayoutResIDByName(this.mContext, "mobi_interstital_ad_layout"), null);
                // Only the first image of the entry is used; a null or empty image list counts as
                // a render failure.
                if (this.entry != null && this.entry.getImg() != null && this.entry.getImg().size() > 0) {
                    String url = this.entry.getImg().get(0).getUrl();
                    // The layout holds two image views, one static and one GIF; only the one
                    // matching the URL stays visible.
                    ImageView iv_interstital_img = this.interstital.findViewById(ResourceIdFinder.getIdResIDByName(this.mContext, "static_figure"));
                    GifImageView gif_iv_interstital_img = this.interstital.findViewById(ResourceIdFinder.getIdResIDByName(this.mContext, "dynamic_figure"));
                    // ImageUtils.isGifImage decides the branch from the URL alone.
                    if (!ImageUtils.isGifImage(url)) {
                        iv_interstital_img.setVisibility(View.VISIBLE);
                        gif_iv_interstital_img.setVisibility(View.GONE);
                        ViewGroup.LayoutParams params = iv_interstital_img.getLayoutParams();
                        // A positive accepted size in dp is converted to pixels. Zero or negative
                        // falls back to MATCH_PARENT for width and WRAP_CONTENT for height.
                        params.width = this.entry.getExpressViewAcceptedWidth() > 0 ? DisplayUtils.dp2px(this.mContext, this.entry.getExpressViewAcceptedWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = this.entry.getExpressViewAcceptedHeight() > 0 ? DisplayUtils.dp2px(this.mContext, this.entry.getExpressViewAcceptedHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
                        iv_interstital_img.setLayoutParams(params);
                        ImageLoader.with(this.mContext).load(url).into(iv_interstital_img, this);
                        iv_interstital_img.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (InterstitalAd.this.adListener != null) {
                                    InterstitalAd.this.adListener.onAdClicked();
                                }
                            }
                        });
                        // The return skips the GIF setup below, so the two branches never both
                        // run.
                        return;
                    }
                    gif_iv_interstital_img.setVisibility(View.VISIBLE);
                    iv_interstital_img.setVisibility(View.GONE);
                    ViewGroup.LayoutParams gifParams = gif_iv_interstital_img.getLayoutParams();
                    // Same sizing as the static branch. For example, an accepted width of 300 dp
                    // with height 0 gives a width of dp2px(300) and WRAP_CONTENT height.
                    gifParams.width = this.entry.getExpressViewAcceptedWidth() > 0 ? DisplayUtils.dp2px(this.mContext, this.entry.getExpressViewAcceptedWidth()) : ViewGroup.LayoutParams.MATCH_PARENT;
                    gifParams.height = this.entry.getExpressViewAcceptedHeight() > 0 ? DisplayUtils.dp2px(this.mContext, this.entry.getExpressViewAcceptedHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
                    gif_iv_interstital_img.setLayoutParams(gifParams);
                    GifImageLoader.with(this.mContext).load(url).into(gif_iv_interstital_img, this);
                    gif_iv_interstital_img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (InterstitalAd.this.adListener != null) {
                                InterstitalAd.this.adListener.onAdClicked();
                            }
                        }
                    });
                } else if (this.adListener != null) {
                    // Reached when the entry or its image list is missing.
                    this.adListener.onRenderFail();
                }
            } else if (this.adListener != null) {
                // No activity means no inflater, so the ad fails to render.
                this.adListener.onRenderFail();
            }
        } catch (Exception e) {
            // Catches any runtime failure, such as a missing layout or view id from
            // ResourceIdFinder, and reports it as a render failure rather than throwing to the
            // caller.
            if (this.adListener != null) {
                this.adListener.onRenderFail();
            }
        }
    }

    /**
     * The dialog is built with the passed context, not the activity given to the constructor.
     * onAdShow fires, which uploads the impression track, right after show() is called, whether or
     * not the window is actually visible yet.
     */
    public void showInteractionExpressAd(Context activity) {
        if (this.interstital != null) {
            InterstitalAdWindow interstitalAdWindow = new InterstitalAdWindow.Builder(activity).setView(this.interstital).setButtonClick(new InterstitalAdWindow.onButtonClick() {
                // Left empty: the window only ever invokes onCancelClick, from its close button.
                public void onConfirmClick(Dialog dialog) {
                }

                public void onCancelClick(Dialog dialog) {
                    dialog.dismiss();
                    if (InterstitalAd.this.adListener != null) {
                        InterstitalAd.this.adListener.onAdDismiss();
                    }
                }
            }).build();
            interstitalAdWindow.show();
            if (this.adListener != null) {
                this.adListener.onAdShow();
            }
        }
    }

    /**
     * Single dispatch point for ad events. It forwards each lifecycle event to the outer listener
     * when one is set, and adds the entry's tracking uploads for click, impression and download
     * events.
     */
    public class InternalAdListener implements MobiInterstitialListener, MibiDownloadListener {
        /**
         * AdClickUtils receives this object, which also implements MibiDownloadListener.
         */
        private AdClickUtils adClickUtils = new AdClickUtils(this);

        public InternalAdListener() {
        }

        public void onAdDismiss() {
            if (InterstitalAd.this.listener != null) {
                InterstitalAd.this.listener.onAdDismiss();
            }
        }

        /**
         * The outer listener hears the click before AdClickUtils handles it by the entry's ctype
         * and the click track is uploaded.
         */
        public void onAdClicked() {
            if (InterstitalAd.this.listener != null) {
                InterstitalAd.this.listener.onAdClicked();
            }
            if (InterstitalAd.this.entry != null) {
                this.adClickUtils.clickAd(InterstitalAd.this.entry.getCtype(), InterstitalAd.this.entry);
                MobiApi.uploadTrack(InterstitalAd.this.entry.getClk_track());
            }
        }

        public void onAdShow() {
            if (InterstitalAd.this.listener != null) {
                InterstitalAd.this.listener.onAdShow();
            }
            if (InterstitalAd.this.entry != null) {
                MobiApi.uploadTrack(InterstitalAd.this.entry.getImp_track());
            }
        }

        public void onRenderFail() {
            if (InterstitalAd.this.listener != null) {
                InterstitalAd.this.listener.onRenderFail();
            }
        }

        public void onRenderSuccess() {
            if (InterstitalAd.this.listener != null) {
                InterstitalAd.this.listener.onRenderSuccess();
            }
        }

        /**
         * Only uploads the entry's finish-download track; the package name and uri are not used.
         */
        public void onDownloadFinished(String packageName, Uri uri) {
            if (InterstitalAd.this.entry != null) {
                MobiApi.uploadTrack(InterstitalAd.this.entry.getFinish_download());
            }
        }

        public void onDownloadStart() {
            if (InterstitalAd.this.entry != null) {
                MobiApi.uploadTrack(InterstitalAd.this.entry.getStart_download());
            }
        }

        /**
         * Runs the same AdClickUtils.clickAd call as a click, with the entry's ctype.
         */
        public void onInstalled(String packageName) {
            if (InterstitalAd.this.entry != null) {
                this.adClickUtils.clickAd(InterstitalAd.this.entry.getCtype(), InterstitalAd.this.entry);
            }
        }
    }
}
