package com.fentalix.adsdk.visi;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.fentalix.adsdk.utility.Logger;

public class ViewVisibleHelper {
	/**
	 * atLeastShow is the percentage (0 to 100) of the view's area that must lie within the screen.
	 * Any exception yields false.
	 */
	public static boolean canShow(Context context, View checkView, int atLeastShow) {
		try {
			if (checkView == null) {
				Logger.d("adView is null.");
				return false;
			}

			if (checkView.getParent() == null) {
				Logger.d("adView has no parent.");
				return false;
			}

			// Do normal checking
			if (checkView.getWindowVisibility() != View.VISIBLE) {
				Logger.d("adView window is not set to VISIBLE.");
				return false;
			}

			if (checkView.getVisibility() != View.VISIBLE) {
				Logger.d("adView is not set to VISIBLE.");
				return false;
			}

			if (checkView.getMeasuredWidth() <= 0 || checkView.getMeasuredHeight() <= 0) {
				Logger.d("adView has invisible dimensions (w=" + checkView.getMeasuredWidth() + ", h=" + checkView.getMeasuredHeight());
				return false;
			}

			// Has Alpha value?
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && checkView.getAlpha() < 0.9f) {
				Logger.d("adView is too transparent.");
				return false;
			}

			// Do intersect check first
			Rect visibleRect = new Rect();
			// Captured before the cover check and reused in the final on-screen check.
			checkView.getGlobalVisibleRect(visibleRect);

			if (isViewCovered(checkView)) {
				Logger.d("adView is obscured by another view.");
				return false;
			}

			// Then do complex checking if the first pass showed the view is
			// onscreen
			int mOriginalAdWidth = checkView.getWidth();
			int mOriginalAdHeight = checkView.getHeight();
			int[] imageViewLocationOnScreen = new int[2];
			try {
				checkView.getLocationOnScreen(imageViewLocationOnScreen);
			} catch (Exception e) {
				Logger.d("Cannot get location on screen.");
				return false;
			}
			int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
			int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
			Rect screenRect = new Rect(0, 0, widthPixels, heightPixels);

			Rect imageViewRect = new Rect(imageViewLocationOnScreen[0], imageViewLocationOnScreen[1], imageViewLocationOnScreen[0] + mOriginalAdWidth, imageViewLocationOnScreen[1] + mOriginalAdHeight);
			// if the two rects don't interact, return false
			if (0 >= (imageViewLocationOnScreen[0] + mOriginalAdWidth) || 0 >= (imageViewLocationOnScreen[1] + mOriginalAdHeight)) {
				return false;
			}
			if (screenRect.right <= (imageViewLocationOnScreen[0]) || screenRect.bottom <= (imageViewLocationOnScreen[1])) {
				return false;
			}
			// Do intersection check to determine whether calculated visible
			// area is larger/equal than defined percentage
			int intersectedArea = getIntersectedArea(screenRect, imageViewRect);
			int totalArea = mOriginalAdHeight * mOriginalAdWidth;
			if (intersectedArea < (((double) totalArea * atLeastShow / 100))) {
				return false;
			}

			// Do the same check again with the globally visible part of the view
			if (visibleRect.left < screenRect.right && visibleRect.right > screenRect.left && visibleRect.top < screenRect.bottom && visibleRect.bottom > screenRect.top) {
				intersectedArea = getIntersectedArea(screenRect, visibleRect);
				totalArea = mOriginalAdHeight * mOriginalAdWidth;
				if (intersectedArea >= (((double) totalArea * atLeastShow / 100))) {
					// Even a view fully on screen counts only while the screen is on.
					return isScreenOnAndNotInKeyguardInputMode(context);
				}
			}
			Logger.d("adView is not fully on screen horizontally.");
			return false;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Returns true if the view is clipped below its measured size or any ancestor is not VISIBLE.
	 * It also returns true if any visible sibling after it, at any level, overlaps its visible rect.
	 * By default, later children are drawn on top.
	 */
	public static boolean isViewCovered(View view) {
		View currentView = view;

		Rect currentViewRect = new Rect();
		boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);
		boolean totalViewVisible;

		boolean totalHeightVisible = (currentViewRect.bottom - currentViewRect.top) >= view.getMeasuredHeight();
		boolean totalWidthVisible = (currentViewRect.right - currentViewRect.left) >= view.getMeasuredWidth();
		totalViewVisible = partVisible && totalHeightVisible && totalWidthVisible;


		if (!totalViewVisible)
			return true;

		while (currentView.getParent() instanceof ViewGroup) {
			ViewGroup currentParent = (ViewGroup) currentView.getParent();
			if (currentParent.getVisibility() != View.VISIBLE)
				return true;

			// any later visible sibling overlapping the view counts as covering it
			int start = indexOfViewInParent(currentView, currentParent);
			for (int i = start + 1; i < currentParent.getChildCount(); i++) {
				Rect viewRect = new Rect();
				view.getGlobalVisibleRect(viewRect);
				View otherView = currentParent.getChildAt(i);
				Rect otherViewRect = new Rect();
				// Rect.intersects needs real overlap; rectangles that only share an edge do not
				// count. A hidden sibling keeps its bounds but covers nothing.
				if (otherView.getVisibility() == View.VISIBLE && otherView.getGlobalVisibleRect(otherViewRect)
						&& Rect.intersects(viewRect, otherViewRect))
					return true;
			}

			currentView = currentParent;
		}

		return false;
	}

	private static int indexOfViewInParent(View view, ViewGroup parent) {
		int index;
		for (index = 0; index < parent.getChildCount(); index++)
			if (parent.getChildAt(index) == view)
				break;

		return index;
	}

	private static int getIntersectedArea(Rect screenRect, Rect imageViewRect) {
		// Callers pass only overlapping rectangles, so the width factor is positive; abs makes the
		// height positive.
		return Math.abs(Math.max(screenRect.top, imageViewRect.top) - Math.min(screenRect.bottom, imageViewRect.bottom)) * (Math.min(screenRect.right, imageViewRect.right) - Math.max(screenRect.left, imageViewRect.left));
	}

	public static boolean isScreenOnAndNotInKeyguardInputMode(Context context) {
		try {
			// Returns false if the service is unavailable or throws.
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (powerManager.isScreenOn()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.d("adView exception:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
}
