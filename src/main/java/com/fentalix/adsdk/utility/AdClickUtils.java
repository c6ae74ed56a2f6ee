/*
 * Carries out an ad click according to a numeric type. It can download and install an APK, open
 * the click URL in an external viewer or in AdOpenActivity, or try a deep link into an installed
 * app with a fallback. Downloads first look for a ready APK named after the ad title and prompt
 * installation of it. Otherwise they queue a download and register a MobiAdDownloadReceiver that
 * reports to the listener given at construction. Every activity start goes through
 * MobiSdk.sContext.
 */
package com.fentalix.adsdk.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.fentalix.adsdk.MobiSdk;
import com.fentalix.adsdk.activity.AdOpenActivity;
import com.fentalix.adsdk.imageload.DownloadUtils;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.provider.MobiSdkFileProvider;
import com.fentalix.adsdk.receiver.MibiDownloadListener;
import com.fentalix.adsdk.receiver.MobiAdDownloadReceiver;

import java.io.File;
import java.util.List;

/**
 * description ：广告点击工具类
 */
public class AdClickUtils {


    private String TAG = AdClickUtils.class.getSimpleName();
    private MibiDownloadListener downloadListener;
    /**
     * Created on the first download only; later downloads through this instance reuse it, keeping
     * its first id and package.
     */
    private MobiAdDownloadReceiver receiver;

    public AdClickUtils(MibiDownloadListener mAdxDownloadListener) {
        this.downloadListener = mAdxDownloadListener;
    }

    /**
     * Dispatches on type: 1 downloads curl, 2 opens curl externally, 3 opens it in AdOpenActivity,
     * 4 deep-links if the package is installed, 5 is the fallback; other values do nothing.
     */
    public void clickAd(int type, MobiAdEntry.MobiAdListEntry item) {
        if (type == 1) {//下载
            handleDown(item.getCurl(),item);
        } else if (type == 2) {//外部打开链接
            try {
                Intent openIntent = new Intent();
                openIntent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(item.getCurl());
                openIntent.setData(content_url);
                // NEW_TASK is set because the start goes through MobiSdk.sContext rather than an
                // Activity; if no app can handle the URL, the exception is swallowed.
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MobiSdk.sContext.startActivity(openIntent);
            } catch (Exception e) {
            }

        }
        else if (type == 3) { //应用内页面打开
            try {
                Intent openIntent = new Intent();
                openIntent.setClass(MobiSdk.sContext, AdOpenActivity.class);
                openIntent.putExtra("openUrl", item.getCurl());
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MobiSdk.sContext.startActivity(openIntent);
            } catch (Exception e) {
            }
        } else if (type == 4) {//唤醒
            Logger.e(TAG, "唤醒=======");
            // An empty package name skips both the deep link and the fallback.
            if (!TextUtils.isEmpty(item.getPkg())) {
                if (DeviceUtils.checkAppInstalled(MobiSdk.sContext, item.getPkg())) {
                    handleDeepLink(item.getDlink_durl(), item.getDlink_track());
                } else {
                    // Re-enters as type 5: with pkg set but not installed, dlink_wurl is
                    // downloaded if present, else curl is opened.
                    clickAd(5, item);
                }
            }
        } else if (type == 5) {//唤醒未命中
            // Prefers downloading dlink_wurl; only when it is empty is curl opened in a viewer,
            // and when both are empty nothing happens.
            if (!TextUtils.isEmpty(item.getDlink_wurl())) {
                handleDown(item.getDlink_wurl(),item);
            }
            else {
                if (!TextUtils.isEmpty(item.getCurl())) {
                    try {
                        Intent openIntent = new Intent();
                        openIntent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(item.getCurl());
                        openIntent.setData(content_url);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MobiSdk.sContext.startActivity(openIntent);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Tracking links are uploaded only after the deep-link activity starts; if startActivity
     * throws, tracking is skipped and only a log line is written.
     */
    private void handleDeepLink(String url, List<String> list) {

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MobiSdk.sContext.startActivity(intent);

            //上报点击监测链接
            MobiApi.uploadTrack(list);

        } catch (Exception e) {
            Logger.e(TAG, "唤醒失败");
        }
    }

    /**
     * 处理下载业务
     *
     * @param url
     */
    private void handleDown(String url,MobiAdEntry.MobiAdListEntry item) {
        // An empty URL returns before any file check or download.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        //如果本身title不为null
        if (!TextUtils.isEmpty(item.getTitle())){
            // E.g. title "Game" gives "Game.apk", looked up in three places in order; the first
            // that exists is installed and no download starts.
            String filename = item.getTitle()+".apk";
            //检查应用外部私有目录
            File privateFile = new File(MobiSdk.sContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),filename);
            if (checkAndInstall(privateFile))return;

            //检查公共目录
            File publicFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),filename);
            if (checkAndInstall(publicFile))return;

            //检查私有目录
                File mPrivateFile = new File(MobiSdk.sContext.getDir( "DOWNLOADS",Context.MODE_PRIVATE),filename);
                if (checkAndInstall(mPrivateFile))return;
        }
        //重新下载
        Logger.e(TAG, "handleDown===" + url);
        // Returns the download id that the receiver later matches against completion broadcasts.
        long downloadId = DownloadUtils.download(MobiSdk.sContext, url, item.getTitle(), item.getDesc());
        // The start callback fires once the download is queued, whether or not a new receiver is
        // created.
        if (downloadListener != null) {
            downloadListener.onDownloadStart();
        }
        if (receiver == null) {
            receiver = new MobiAdDownloadReceiver(downloadId, item.getPkg(), downloadListener);
            receiver.register(MobiSdk.sContext);
        }

    }

    /**
     * Checks existence only, not file contents; returns true once the install prompt is requested
     * so the caller stops, and false when the file is absent.
     */
    public boolean checkAndInstall(File privateFile) {
        if (privateFile.exists()){
            Uri uri = Uri.fromFile(privateFile);
            // Same content-URI wrapping as in MobiAdDownloadReceiver, needed from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (uri != null && uri.getPath() != null) {
                    File file = new File(uri.getPath());
                    uri = MobiSdkFileProvider.getUriForFile(MobiSdk.sContext,
                            MobiSdk.sContext.getPackageName() + ".fileprovider", file);
                }
            }
            DeviceUtils.startInstallActivity(MobiSdk.sContext, uri);
            return true;
        }
           return false;

    }
}
