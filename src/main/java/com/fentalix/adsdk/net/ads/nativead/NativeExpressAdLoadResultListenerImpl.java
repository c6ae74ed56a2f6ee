/*
 * Receives an ad request result and hands it to the app as MobiNativeExpressAD objects, one per
 * returned entry, without rendering them, so the app calls render() on each. A null or empty list,
 * or an exception while wrapping, is reported through onError with code -1, and a request failure
 * passes its own code and message through.
 */
package com.fentalix.adsdk.net.ads.nativead;

import android.content.Context;

import com.fentalix.adsdk.ads.nativeexpress.MobiNativeExpressAdListener;
import com.fentalix.adsdk.net.AdLoadResultListener;
import com.fentalix.adsdk.net.bean.MobiAdEntry;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAdLoadResultListenerImpl implements
		AdLoadResultListener {

	private Context mContext;
	private List<MobiAdEntry.MobiAdListEntry> dataEntry;

	private MobiNativeExpressAdListener mNativeExpressAdListener;

	public NativeExpressAdLoadResultListenerImpl(Context activity,
			MobiNativeExpressAdListener commonListener) {
		this.mContext = activity;
		this.mNativeExpressAdListener = commonListener;
	}

	@Override
	public void onSuccess(List<MobiAdEntry.MobiAdListEntry> entrys) {
		// Kept in a field for loadAd(); each success replaces the previous list.
		this.dataEntry = entrys;
		loadAd();
	}

	private void loadAd() {
		try {
			if (dataEntry != null && dataEntry.size() > 0) {
				ArrayList<MobiNativeExpressAD> adArrayList = new ArrayList<MobiNativeExpressAD>();
				for (MobiAdEntry.MobiAdListEntry adEntry : dataEntry) {
					MobiNativeExpressAD mobiNativeExpressAd = new MobiNativeExpressAD(mContext, adEntry);
					adArrayList.add(mobiNativeExpressAd);
				}

				if (mNativeExpressAdListener != null) {
					mNativeExpressAdListener.onNativeExpressAdLoad(adArrayList);
				}
			} else {

				if (mNativeExpressAdListener != null) {
					mNativeExpressAdListener.onError(-1, "no ad matched");
				}
			}
		} catch (Exception e) {
			if (mNativeExpressAdListener != null) {
				mNativeExpressAdListener.onError(-1, e.getMessage());
			}
		}
	}

	@Override
	public void onFail(String msg, int errorCode) {
		if (mNativeExpressAdListener != null) {
			// The argument order swaps: onFail takes the message then the code, while onError
			// takes the code then the message.
			mNativeExpressAdListener.onError(errorCode, msg);
		}
	}

}
