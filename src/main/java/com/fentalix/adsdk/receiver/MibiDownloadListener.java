package com.fentalix.adsdk.receiver;

import android.net.Uri;

public interface MibiDownloadListener {

    /**
     * 下载开始
     */
    void onDownloadStart();

    /**
     * 下载完成
     *
     * @param uri
     * @param pkgName
     */
    void onDownloadFinished(String pkgName, Uri uri);

    /**
     * 安装完成
     *
     * @param pkgName 包名
     */
    void onInstalled(String pkgName);
}
