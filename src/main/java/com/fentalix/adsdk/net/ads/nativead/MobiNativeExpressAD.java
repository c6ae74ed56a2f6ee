/*
 * Turns one server ad entry into a native express ad view for the app. render() picks a layout by
 * the entry's style, sizes it from the server's accepted width and height, fills the title and
 * loads one or three images, still or GIF, with this object as the load listener. The first
 * finished image load reports render success through InternalNativeExpressAdListener, which relays
 * each event to the app's MobiNativeExpressAd listener and uploads the matching tracking URLs.
 * Clicks on the image or the view go through the same inner listener. onPause and onResume do
 * anything only after an image has loaded, because the visibility check is created then.
 */
package com.fentalix.adsdk.net.ads.nativead;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.adsdk.ads.nativeexpress.MobiNativeExpressAd;
import com.fentalix.adsdk.imageload.GifImageLoader;
import com.fentalix.adsdk.imageload.ImageLoader;
import com.fentalix.adsdk.imageload.ResourceIdFinder;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.net.bean.MobiAdStyle;
import com.fentalix.adsdk.receiver.MibiDownloadListener;
import com.fentalix.adsdk.utility.AdClickUtils;
import com.fentalix.adsdk.utility.DisplayUtils;
import com.fentalix.adsdk.utility.ImageUtils;
import com.fentalix.adsdk.utility.Logger;
import com.fentalix.adsdk.visi.UsNativeAd;
import com.fentalix.adsdk.widget.GifImageView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one server ad entry. render() builds the view or reports a failure. The image-load
 * callbacks report render success and register the view with UsNativeAd, whose visibility check
 * reports the show once the view is at least half on screen.
 */
public class MobiNativeExpressAD implements
		ImageLoader.OnFinishListener, GifImageLoader.OnFinishListener {

	/**
	 * Set to null by destroy(); render() then returns without calling any listener.
	 */
	private Context mContext;
	/**
	 * Built by render() and kept for the load callbacks, which hand it to the app and to the
	 * visibility check; null until render() reaches a style with a layout.
	 */
	private View expressView;
	/**
	 * 希望的广告view宽高尺寸，最终以服务器的为准
	 */
	private int adViewRequireWidth;
	/**
	 * Both stay 0 unless the entry carries a positive accepted size, and 0 makes the layout fall
	 * back to MATCH_PARENT width and WRAP_CONTENT height.
	 */
	private int adViewRequireHeight;

	/**
	 * Guards the two load callbacks so that render success and view registration happen once,
	 * however many images finish loading.
	 */
	private AtomicBoolean loadImgSuccess = new AtomicBoolean();

	private MobiAdEntry.MobiAdListEntry serverData;
	/**
	 * The app's listener; every relay in the inner listener checks it for null, so events raised
	 * before it is set are dropped.
	 */
	private MobiNativeExpressAd mobiNativeExpressAdListenner;
	/**
	 * Assigned only in the constructor, so it is never null after construction.
	 */
	private InternalNativeExpressAdListener nativeExpressAdListener;

	/**
	 * Created on the first successful image load and null until then, so destroy, onPause and
	 * onResume skip it if no image ever loads.
	 */
	private UsNativeAd usNativeAd;

	protected MobiNativeExpressAD(Context context,
			MobiAdEntry.MobiAdListEntry data) {
		this.mContext = context;
		this.serverData = data;
		nativeExpressAdListener = new InternalNativeExpressAdListener();
	}

	/**
	 * Set this before render(): a render failure is reported synchronously from inside render(),
	 * so a listener set afterwards misses it.
	 */
	public void setMobiNativeExpressAdListenner(MobiNativeExpressAd mobiNativeExpressAdListenner) {
		this.mobiNativeExpressAdListenner = mobiNativeExpressAdListenner;
	}

	private View getExpressAdView() {
		if (expressView != null) {
			return expressView;
		}
		return null;
	}

	/**
	 * Only entries with at least one image are rendered; an entry with none, a style without a
	 * layout or any exception goes to onRenderFail. Success is not reported here but from the
	 * image-load callbacks.
	 */
	public void render() {
		Logger.e("NativeExpressAd render()");
		try {
			if (mContext != null) {
				if ((this.serverData != null) && (this.serverData.getImg() != null) && this.serverData.getImg().size() > 0) {
					// The server's accepted size is in dp and is converted to pixels; a zero or
					// negative value keeps the current field, which is 0 on the first render.
					// Example: accepted width 0 and height 0 give a MATCH_PARENT by WRAP_CONTENT
					// view.
					adViewRequireWidth = serverData.getExpressViewAcceptedWidth() > 0 ? DisplayUtils.dp2px(mContext, serverData.getExpressViewAcceptedWidth()) : adViewRequireWidth;
					adViewRequireHeight = serverData.getExpressViewAcceptedHeight() > 0 ? DisplayUtils.dp2px(mContext, serverData.getExpressViewAcceptedHeight()) : adViewRequireHeight;
					if(serverData.getStyle() == MobiAdStyle.NATIVE_EXPRESS_TXT_IMAGE){
						// Inflating with a null root leaves the root view without layout params,
						// so the branch that creates new LinearLayout params is the usual one.
						expressView = LayoutInflater.from(mContext).inflate(ResourceIdFinder.getLayoutResIDByName(mContext, "mobi_native_express_ad_txt_img_layout"), null);
						//尺寸设置及适配
						ViewGroup.LayoutParams layoutParams = expressView.getLayoutParams();
						if(layoutParams == null){
							layoutParams = new LinearLayout.LayoutParams(adViewRequireWidth > 0?adViewRequireWidth:ViewGroup.LayoutParams.MATCH_PARENT, adViewRequireHeight > 0? adViewRequireHeight:ViewGroup.LayoutParams.WRAP_CONTENT);
						}else{
							layoutParams.width = adViewRequireWidth > 0?adViewRequireWidth:ViewGroup.LayoutParams.MATCH_PARENT;
							layoutParams.height = adViewRequireHeight > 0? adViewRequireHeight:ViewGroup.LayoutParams.WRAP_CONTENT;
						}
						expressView.setLayoutParams(layoutParams);
						//图片显示
						String imgUrl = this.serverData.getImg().get(0).getUrl();
						// The URL decides between the static and the GIF image view; only the
						// chosen one is made visible and gets a click listener, and no listener is
						// set on the rest of the view in this style.
						if(!ImageUtils.isGifImage(imgUrl)){
							Logger.e("静图======");
							ImageView nativeImg = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "iv_native_express_image"));
							nativeImg.setVisibility(View.VISIBLE);
							// This object is the load listener, so its onComplete reports render
							// success.
							ImageLoader.with(mContext).load(imgUrl).into(nativeImg, MobiNativeExpressAD.this);
							nativeImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (nativeExpressAdListener != null) {
										nativeExpressAdListener.onAdClicked();
									}
								}
							});
						}else{
							GifImageView gifNativeImg = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "gif_native_express_image"));
							gifNativeImg.setVisibility(View.VISIBLE);
							GifImageLoader.with(mContext).load(imgUrl).into(gifNativeImg, MobiNativeExpressAD.this);
							gifNativeImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (nativeExpressAdListener != null) {
										nativeExpressAdListener.onAdClicked();
									}
								}
							});
						}
						//文字广告显示
						TextView tvAdTitle = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "tv_native_express_txt"));
						// An empty or null title hides the text view instead of leaving a blank
						// line.
						if (TextUtils.isEmpty(this.serverData.getTitle())) {
							tvAdTitle.setVisibility(View.GONE);
						} else {
							tvAdTitle.setVisibility(View.VISIBLE);
							tvAdTitle.setText(this.serverData.getTitle());
						}
						Logger.e("广告标题======" + this.serverData.getTitle());
					}else if(serverData.getStyle() == MobiAdStyle.NATIVE_EXPRESS_IMAGE_THREE){
						// In the three-image style the whole view takes the click, not each image.
						expressView = LayoutInflater.from(mContext).inflate(ResourceIdFinder.getLayoutResIDByName(mContext, "mobi_native_express_ad_three_img_layout"), null);
						//尺寸设置及适配
						ViewGroup.LayoutParams layoutParams = expressView.getLayoutParams();
						if(layoutParams == null){
							layoutParams = new LinearLayout.LayoutParams(adViewRequireWidth > 0?adViewRequireWidth:ViewGroup.LayoutParams.MATCH_PARENT, adViewRequireHeight > 0? adViewRequireHeight:ViewGroup.LayoutParams.WRAP_CONTENT);
						}else{
							layoutParams.width = adViewRequireWidth > 0?adViewRequireWidth:ViewGroup.LayoutParams.MATCH_PARENT;
							layoutParams.height = adViewRequireHeight > 0? adViewRequireHeight:ViewGroup.LayoutParams.WRAP_CONTENT;
						}
						expressView.setLayoutParams(layoutParams);
						//文字广告显示
						TextView tvAdTitle = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "tv_native_express_txt"));
						if (TextUtils.isEmpty(this.serverData.getTitle())) {
							tvAdTitle.setVisibility(View.GONE);
						} else {
							tvAdTitle.setVisibility(View.VISIBLE);
							tvAdTitle.setText(this.serverData.getTitle());
						}
						//三张图片显示
						ImageView nativeImg1 = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "iv_native_express_image1"));
						ImageView nativeImg2 = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "iv_native_express_image2"));
						ImageView nativeImg3 = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "iv_native_express_image3"));
						// With fewer than three images nothing is loaded, and the render fails.
						if(this.serverData.getImg().size() >= 3){
							ImageLoader.with(mContext).load(this.serverData.getImg().get(0).getUrl()).into(nativeImg1, MobiNativeExpressAD.this);
							ImageLoader.with(mContext).load(this.serverData.getImg().get(1).getUrl()).into(nativeImg2, MobiNativeExpressAD.this);
							ImageLoader.with(mContext).load(this.serverData.getImg().get(2).getUrl()).into(nativeImg3, MobiNativeExpressAD.this);
						}else if(nativeExpressAdListener != null){
							nativeExpressAdListener.onRenderFail();
						}
						expressView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (nativeExpressAdListener != null) {
									nativeExpressAdListener.onAdClicked();
								}
							}
						});
					}else if(this.serverData.getStyle() == MobiAdStyle.NATIVE_EXPRESS_LEFT_TXT_RIGHT_IMAGE){
						// Same steps as the text-and-image style, but with its own layout.
						expressView = LayoutInflater.from(mContext).inflate(ResourceIdFinder.getLayoutResIDByName(mContext, "mobi_native_express_ad_left_txt_right_img_layout"), null);
						//尺寸设置及适配
						ViewGroup.LayoutParams layoutParams = expressView.getLayoutParams();
						if(layoutParams == null){
							layoutParams = new LinearLayout.LayoutParams(adViewRequireWidth > 0?adViewRequireWidth:ViewGroup.LayoutParams.MATCH_PARENT, adViewRequireHeight > 0? adViewRequireHeight:ViewGroup.LayoutParams.WRAP_CONTENT);
						}else{
							layoutParams.width = adViewRequireWidth > 0?adViewRequireWidth:ViewGroup.LayoutParams.MATCH_PARENT;
							layoutParams.height = adViewRequireHeight > 0? adViewRequireHeight:ViewGroup.LayoutParams.WRAP_CONTENT;
						}
						expressView.setLayoutParams(layoutParams);
						//图片显示
						String imgUrl = this.serverData.getImg().get(0).getUrl();
						if(!ImageUtils.isGifImage(imgUrl)){
							Logger.e("静图======");
							ImageView nativeImg = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "iv_native_express_image"));
							nativeImg.setVisibility(View.VISIBLE);
							ImageLoader.with(mContext).load(imgUrl).into(nativeImg, MobiNativeExpressAD.this);
							nativeImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (nativeExpressAdListener != null) {
										nativeExpressAdListener.onAdClicked();
									}
								}
							});
						}else{
							GifImageView gifNativeImg = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "gif_native_express_image"));
							gifNativeImg.setVisibility(View.VISIBLE);
							GifImageLoader.with(mContext).load(imgUrl).into(gifNativeImg, MobiNativeExpressAD.this);
							gifNativeImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (nativeExpressAdListener != null) {
										nativeExpressAdListener.onAdClicked();
									}
								}
							});
						}
						//文字广告显示
						TextView tvAdTitle = expressView.findViewById(ResourceIdFinder.getIdResIDByName(mContext, "tv_native_express_txt"));
						if (TextUtils.isEmpty(this.serverData.getTitle())) {
							tvAdTitle.setVisibility(View.GONE);
						} else {
							tvAdTitle.setVisibility(View.VISIBLE);
							tvAdTitle.setText(this.serverData.getTitle());
						}
						Logger.e("广告标题======" + this.serverData.getTitle());
					}else if(nativeExpressAdListener != null){
						// A style with no layout renders nothing.
						nativeExpressAdListener.onRenderFail();
					}
				}else{
					if(nativeExpressAdListener != null){
						nativeExpressAdListener.onRenderFail();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null view returned by findViewById, is turned into a render
			// failure instead of reaching the caller.
			Logger.e("NativeExpressAd render(5)====" + e.getMessage());
			if(nativeExpressAdListener != null){
				nativeExpressAdListener.onRenderFail();
			}
		}
	}

	public void destroy() {
		if (mContext != null) {
			// After this, render() neither builds a view nor reports anything.
			mContext = null;
		}
		if(usNativeAd != null){
			usNativeAd.destroy();
		}
	}

	/**
	 * 非常重要：在广告页面执行onPause的地方也需执行该方法
	 */
	public void onPause() {
		if(usNativeAd != null){
			usNativeAd.onPause();
		}
	}

	/**
	 * 非常重要：在广告页面执行onResume的地方也需执行该方法
	 */
	public void onResume() {
		if(usNativeAd != null){
			usNativeAd.onResume();
		}
	}

	@Override
	public void onComplete() {
		// Only the first completion passes: with three images, whichever finishes first reports
		// success and the other two do nothing here. Example: if image 2 loads first, it triggers
		// success while images 1 and 3 may still be loading.
		if (loadImgSuccess.compareAndSet(false, true)) {
			if (nativeExpressAdListener != null) {
				Logger.e("NativeExpressAd onAdShow()");
				// getExpressAdView() returns null if render() never built a view.
				nativeExpressAdListener.onRenderSuccess(getExpressAdView());
			}

			// Registration needs the built view; without it no show is ever reported.
			if (expressView != null) {
				if (usNativeAd == null) {
					usNativeAd = new UsNativeAd();
				}
				// The visibility check's impression is the show, with its impression tracking.
				usNativeAd.setExposureListener(nativeExpressAdListener);
				usNativeAd.registerViewForInteraction(expressView);
			}
		}
	}

	@Override
	public void onLoadGifComplete() {
		// Same as onComplete but for GIF loads; both share one flag, so together they still give a
		// single success.
		if (loadImgSuccess.compareAndSet(false, true)) {
			if (nativeExpressAdListener != null) {
				nativeExpressAdListener.onRenderSuccess(getExpressAdView());
			}

			if (expressView != null) {
				if (usNativeAd == null) {
					usNativeAd = new UsNativeAd();
				}
				usNativeAd.setExposureListener(nativeExpressAdListener);
				usNativeAd.registerViewForInteraction(expressView);
			}
		}
	}

	/**
	 * Sits between this ad and the app: it relays render, click and show events to
	 * mobiNativeExpressAdListenner and uploads the entry's click, impression and download tracking
	 * URLs. It is also the visibility check's exposure listener and receives the download
	 * callbacks.
	 */
	protected class InternalNativeExpressAdListener implements
			MobiNativeExpressAd, MibiDownloadListener, UsNativeAd.ExposureListener {

		private AdClickUtils adClickUtils;

		public InternalNativeExpressAdListener() {
			// AdClickUtils receives this object, which also implements the download callbacks
			// below.
			adClickUtils = new AdClickUtils(this);
		}

		@Override
		public void onAdClicked() {
			// The app hears of the click before the click action runs and the click track is sent.
			if (mobiNativeExpressAdListenner != null) {
				mobiNativeExpressAdListenner.onAdClicked();
			}

			if (MobiNativeExpressAD.this.serverData != null) {
				// The click action is chosen by the entry's ctype.
				adClickUtils.clickAd(MobiNativeExpressAD.this.serverData.getCtype(), MobiNativeExpressAD.this.serverData);
				MobiApi.uploadTrack(MobiNativeExpressAD.this.serverData.getClk_track());
			}
		}

		@Override
		public void onAdShow() {
			if (mobiNativeExpressAdListenner != null) {
				mobiNativeExpressAdListenner.onAdShow();
			}

			if (MobiNativeExpressAD.this.serverData != null) {
				// The impression tracking URL is sent each time a show is reported.
				MobiApi.uploadTrack(MobiNativeExpressAD.this.serverData.getImp_track());
			}
		}

		/**
		 * The visibility check calls this from its timer thread; the show is reported on the main
		 * thread.
		 */
		@Override
		public void impression() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onAdShow();
				}
			});
		}

		@Override
		public void onRenderFail() {
			if (mobiNativeExpressAdListenner != null) {
				mobiNativeExpressAdListenner.onRenderFail();
			}
		}

		@Override
		public void onRenderSuccess(View expressAdView) {
			if (mobiNativeExpressAdListenner != null) {
				mobiNativeExpressAdListenner.onRenderSuccess(expressAdView);
			}
		}

		@Override
		public void onDownloadFinished(String realName, Uri saveUri) {
			if (MobiNativeExpressAD.this.serverData != null) {
				MobiApi.uploadTrack(MobiNativeExpressAD.this.serverData.getFinish_download());
			}
		}

		@Override
		public void onDownloadStart() {
			if (MobiNativeExpressAD.this.serverData != null) {
				MobiApi.uploadTrack(MobiNativeExpressAD.this.serverData.getStart_download());
			}
		}

		@Override
		public void onInstalled(String realName) {
			if (MobiNativeExpressAD.this.serverData != null) {
				// After an install, the click action for the entry's ctype runs again, with no
				// click track sent.
				adClickUtils.clickAd(MobiNativeExpressAD.this.serverData.getCtype(), MobiNativeExpressAD.this.serverData);
			}
		}

	}
}
