/*
 * Receives the outcome of MobiApi.getAdConfigs: parsed ad entries, or a message with an error
 * code.
 */
package com.fentalix.adsdk.net;

import com.fentalix.adsdk.net.bean.MobiAdEntry;

import java.util.List;

public interface AdLoadResultListener {
    void onSuccess(List<MobiAdEntry.MobiAdListEntry> ads);
    void onFail(String msg, int code);
}
