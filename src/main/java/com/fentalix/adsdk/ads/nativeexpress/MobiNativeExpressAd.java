/*
 * Callbacks for rendering, showing and clicking a native express ad.
 */
package com.fentalix.adsdk.ads.nativeexpress;

import android.view.View;

public interface MobiNativeExpressAd {

    void onRenderSuccess(View view);

    void onRenderFail();

    void onAdShow();

    void onAdClicked();



}
