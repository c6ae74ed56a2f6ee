/*
 * Receives the result of an interstitial ad request and turns each returned entry into an
 * InterstitalAd, handing the whole list to the caller's MobiInterstitialAdListener. An empty or
 * null result, a failed request and any exception while wrapping entries are all reported through
 * onError. Errors from this class pass an empty string as the code, except those from onFail.
 */
package com.fentalix.adsdk.net.ads.interstital;

import android.app.Activity;
import android.content.Context;

import com.fentalix.adsdk.R;
import com.fentalix.adsdk.ads.interstital.MobiInterstitialAdListener;
import com.fentalix.adsdk.net.AdLoadResultListener;
import com.fentalix.adsdk.net.bean.MobiAdEntry;

import java.util.ArrayList;
import java.util.List;

public class InterstitalAdLoadResultListenerlmpl implements AdLoadResultListener{

    private Context mContext;

    private List<MobiAdEntry.MobiAdListEntry> dataEntry;

    private MobiInterstitialAdListener mobiInterstitialAdListener;

    public InterstitalAdLoadResultListenerlmpl(Context mContext, MobiInterstitialAdListener commonListener) {
        this.mContext = mContext;
        this.mobiInterstitialAdListener =commonListener;
    }

    @Override
    public void onSuccess(List<MobiAdEntry.MobiAdListEntry> entrys) {
        // The list is kept in a field only so loadAd can read it; each success replaces it.
        this.dataEntry = entrys;
        loadAd();
    }


    private void loadAd(){
        try {
            if (this.dataEntry != null && this.dataEntry.size() > 0) {
                ArrayList<InterstitalAd> adArrayList = new ArrayList();
                for(MobiAdEntry.MobiAdListEntry entry:dataEntry){
                    // The context must be an Activity. Otherwise the cast throws, and the catch below
                    // reports it to the listener as an error.
                    InterstitalAd interstitalAd = new InterstitalAd((Activity) mContext,entry);
                    adArrayList.add(interstitalAd);
                }
                if (this.mobiInterstitialAdListener != null) {
                    // Each entry gets its own InterstitalAd, but none is rendered yet; rendering
                    // starts when the caller sets a listener on it.
                    this.mobiInterstitialAdListener.onNativeExpressAdLoad(adArrayList);
                }

            } else if (mobiInterstitialAdListener != null) {
                // Reached for a null or empty list. The error code is empty and the message comes
                // from the no_ad_return string resource.
                this.mobiInterstitialAdListener.onError("", this.mContext.getResources().getString(R.string.no_ad_return));
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if (mobiInterstitialAdListener != null) {
                this.mobiInterstitialAdListener.onError("", ex.getMessage());
            }
        }
    }

    @Override
    public void onFail(String msg, int errorCode) {
        if(mobiInterstitialAdListener!=null){
            // The numeric error code is passed on as its decimal string, for example 404 becomes
            // "404".
            mobiInterstitialAdListener.onError(String.valueOf(errorCode),msg);
        }
    }
}
