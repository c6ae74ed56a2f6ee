/*
 * Callbacks for an app download: finished with its id, APK path and package name, installed, and
 * activated.
 */
package com.fentalix.adsdk.net;

public interface SdkDownloadListener {

    void onDownloadFinished(long downloadId, String apk, String packageName);

    void onInstalled(String pkgName, String apk);

    void onActivated(String pkgName, String apk);

}
