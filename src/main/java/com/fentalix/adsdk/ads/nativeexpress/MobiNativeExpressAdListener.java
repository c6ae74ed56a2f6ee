/*
 * Callbacks for a native express ad request: onError reports a network failure with an int code,
 * and onNativeExpressAdLoad delivers the list of loaded ads.
 */
package com.fentalix.adsdk.ads.nativeexpress;

import com.fentalix.adsdk.listener.CommonAdListener;
import com.fentalix.adsdk.net.ads.nativead.MobiNativeExpressAD;

import java.util.List;

public interface MobiNativeExpressAdListener extends CommonAdListener {
    // 网络请求错误时回调
    void onError(int code, String message);


    // 广告请求成功时回调
    void onNativeExpressAdLoad(List<MobiNativeExpressAD> ads);
}
