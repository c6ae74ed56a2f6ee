/*
 * Tracks impressions for one ad view. registerViewForInteraction first stops any earlier helper,
 * then records the view's whole subtree and builds a new PicksViewCheckHelper around an internal
 * ImpressionListener. onPause and onResume pass straight to the current helper, and unregisterView
 * stops it and clears the subtree set.
 */
package com.fentalix.adsdk.visi;

import android.view.View;
import android.view.ViewGroup;

import com.fentalix.adsdk.MobiSdk;
import com.fentalix.adsdk.utility.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Wraps one ad view. Registering it starts visibility tracking and forwards the first impression
 * to ExposureListener.
 */
public class UsNativeAd implements View.OnClickListener {
	public static final String TAG = "NativeAd";


	private Set<View> mSubViews = new HashSet();
	private View mView;
	/**
	 * Kept as a strong reference because the helper holds the listener only weakly; once this is
	 * set to null, the listener can be collected and the helper stops on its next check.
	 */
	private ImpressionListener mCheckImpressionListener;
	private PicksViewCheckHelper mPicksViewCheckHelper;


	public void registerViewForInteraction(View view) {
		// Stops the previous helper polling before a new one starts.
		unregisterView();
		collectAllSubviews(mSubViews, view);
		registerView(view, mSubViews);
	}

	private void registerView(View view, Set<View> subViews) {
		if (null == view) {
			throw new IllegalArgumentException("registerViewForInteraction: must provide a view");
		} else {
			this.mView = view;
			checkViewVisibility();
		}
	}

	private ExposureListener exposureListener;

	public void setExposureListener(ExposureListener exposureListener) {
		this.exposureListener = exposureListener;
	}

	public interface ExposureListener {
		void impression();
	}

	private void checkViewVisibility() {
		this.mCheckImpressionListener = new ImpressionListener() {
			@Override
			public void onLoggingImpression() {
				// exposureListener is read when the impression fires, so setExposureListener may
				// be called after registration.
				if (exposureListener != null) {
					exposureListener.impression();
				}
			}

			@Override
			public void onInvalidShow() {
				Logger.d("UsAppLockerAd","无效");
			}
		};
		this.mPicksViewCheckHelper = new PicksViewCheckHelper(MobiSdk.getContext(), this.mView, this.mCheckImpressionListener);
		this.mPicksViewCheckHelper.startWork();
	}

	private void collectAllSubviews(Set<View> subviews, View v) {
		subviews.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;

			// Recurses depth-first so that every descendant, not just the direct children, ends up
			// in the set.
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				collectAllSubviews(subviews, child);
			}

		}
	}

	@Override
	public void onClick(View view) {
		
	}

	public void onPause() {
		if (this.mPicksViewCheckHelper != null) {
			this.mPicksViewCheckHelper.onPause();
		}

	}

	public void onResume() {
		if (this.mPicksViewCheckHelper != null) {
			this.mPicksViewCheckHelper.onResume();
		}

	}

	public void destroy() {
		Logger.d(TAG,"native ad destroy");

		this.unregisterView();
		this.mSubViews.clear();

	}

	public void unregisterView() {
		// stopWork leaves the helper referenced but stopped, so later onPause or onResume calls
		// reach it and return at once.
		if (this.mPicksViewCheckHelper != null) {
			this.mPicksViewCheckHelper.stopWork("unregisterView");
		}
		for (View view : mSubViews) {
			view.setOnClickListener(null);
		}
		this.mSubViews.clear();
		this.mCheckImpressionListener = null;

	}


	public interface ImpressionListener {
		void onLoggingImpression();

		void onInvalidShow();
	}
}
