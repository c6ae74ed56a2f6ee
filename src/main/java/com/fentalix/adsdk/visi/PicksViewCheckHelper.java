/*
 * Polls one ad view every five seconds on a Timer until at least half its area is on screen, then
 * reports one impression and stops. Each tick runs checkView and arms a fresh one-shot timer while
 * mImpressionRetryScheduled stays true. Screen-off and onPause cancel the timer, and screen-on and
 * onResume arm it again until an impression is logged. After stopWork, a null mView makes the
 * screen and lifecycle callbacks return early.
 */
package com.fentalix.adsdk.visi;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.fentalix.adsdk.utility.DisplayUtils;
import com.fentalix.adsdk.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PicksViewCheckHelper implements ReceiverUtils.ScreenListener {
	private static final String TAG = "PicksViewCheckHelper";
	private final int mCheckViewTime = 5000;
	private Context mContext;
	/**
	 * Held weakly so the helper does not keep the ad view alive; setting the field itself to null
	 * is the stopped marker.
	 */
	private WeakReference<View> mView;
	private WeakReference<UsNativeAd.ImpressionListener> mListener;
	private static final float VIEW_ALPHA_VALUE = 0.9f;
	private static final int VIEW_HEIGHT = 50;
	private static final int SCHEDULE_CHECK_VIEW_TIME = 5000;
	private Timer mCheckTimer;
	private boolean mImpressionRetryScheduled;
	private boolean isPaused;
	private boolean mShowed = false;

	public PicksViewCheckHelper(Context context, View trackView, UsNativeAd.ImpressionListener listener) {
		this.isPaused = false;
		this.mContext = context.getApplicationContext();
		this.mView = new WeakReference(trackView);
		this.mListener = new WeakReference(listener);
		// Must start true, because the timer task only runs checkView while this flag is set and
		// startWork arms the first timer without setting it.
		this.mImpressionRetryScheduled = true;
		ReceiverUtils.addPicksViewCheckHelperObj(this);
	}

	public void startWork() {
		Logger.i(TAG,"start check view");
		this.scheduleImpressionCheckTask();
		if (!mShowed) {
			// The timer is armed first and cancelled again if the screen is already off, so a
			// later onScreenOn restarts polling through scheduleImpressionRetry.
			if (!DisplayUtils.isScreenOn(this.mContext)) {
				Logger.i(TAG,"lock screen,cancel schedule check view");
				this.cancelImpressionRetry();
			}
		}
	}

	public void stopWork(String msg) {
		Logger.i(TAG,"stop check view: " + msg);
		// Must run before mView is nulled, because cancelImpressionRetry returns without touching
		// the timer once mView is null.
		this.cancelImpressionRetry();
		this.mView = null;
		ReceiverUtils.removePicksViewCheckHelperObj(this);
	}

	private void checkView() {
		if (this.mView == null) {
			return;
		}
		Logger.i(TAG,"to check view is on screen");
		UsNativeAd.ImpressionListener listener = this.mListener.get();
		View view = this.mView.get();
		if (view != null && listener != null) {
			// 50 is a percentage of the view's area: a 300x250 view needs at least 37500 of its
			// 75000 pixels on screen.
			if (ViewVisibleHelper.canShow(this.mContext, view, 50)) {
				listener.onLoggingImpression();
				mShowed = true;
				this.stopWork("view.onscreen");
			} else {
				// Called on every failed check, and the timer keeps polling afterwards.
				listener.onInvalidShow();
			}
		} else {
			this.stopWork("view.released");
		}
	}

	private synchronized void scheduleImpressionCheckTask() {
		try {
			// Cancelling the previous Timer first keeps at most one check pending; each tick
			// replaces its own Timer with a new one.
			if (mCheckTimer != null) {
				mCheckTimer.cancel();
				mCheckTimer.purge();
				mCheckTimer = null;
			}
			this.mCheckTimer = new Timer();
			this.mCheckTimer.schedule(new TimerTask() {
					public void run() {
						if (PicksViewCheckHelper.this.mImpressionRetryScheduled) {
							PicksViewCheckHelper.this.checkView();
							// checkView may have stopped the work (impression logged, view gone).
							if (PicksViewCheckHelper.this.mImpressionRetryScheduled) {
								PicksViewCheckHelper.this.scheduleImpressionCheckTask();
							}
						}
					}
				}, SCHEDULE_CHECK_VIEW_TIME);
		} catch (Throwable e) {
			Log.d(TAG, "scheduleImpressionCheckTask: " + e.getMessage());
		}
	}

	private synchronized void scheduleImpressionRetry() {
		if (this.mView == null) {
			return;
		}
		Logger.i(TAG,"scheduleImpressionRetry");
		if (this.mImpressionRetryScheduled) {
			return;
		}
		this.mImpressionRetryScheduled = true;
		this.scheduleImpressionCheckTask();
	}

	private synchronized void cancelImpressionRetry() {
		try {
			if (this.mView == null) {
				return;
			}
			Logger.i(TAG,"cancelImpressionRetry");
			if (this.mImpressionRetryScheduled) {
				if (mCheckTimer != null) {
					mCheckTimer.cancel();
					mCheckTimer.purge();
					mCheckTimer = null;
				}
				this.mImpressionRetryScheduled = false;
			}
		} catch (Throwable e) {
			Log.d(TAG, "cancelImpressionRetry: " + e.getMessage());
		}
	}

	@Override
	public void onScreenOn() {
		if (this.mView != null) {
			// While paused, screen-on must not restart polling; onResume does that instead.
			if (this.isPaused) {
				return;
			}
			if (!mShowed) {
				this.scheduleImpressionRetry();
			}
		}
	}

	@Override
	public void onScreenOff() {
		if (this.mView == null) {
			return;
		}
		this.cancelImpressionRetry();
	}

	public void onResume() {
		if (this.mView == null) {
			return;
		}
		this.isPaused = false;
		if (!mShowed) {
			this.scheduleImpressionRetry();
		}
	}

	public void onPause() {
		if (this.mView == null) {
			return;
		}
		this.isPaused = true;
		this.cancelImpressionRetry();
	}
}
