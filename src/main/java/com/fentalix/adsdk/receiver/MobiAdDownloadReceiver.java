/*
 * Follows one DownloadManager download and the install of one package, and reports both to a
 * MibiDownloadListener. After register, a completion broadcast with the matching id resolves the
 * file URI and fills in the package name if none was given. It then turns the URI into a content
 * URI on API 24 and above, notifies the listener and opens the installer. A later package-added
 * broadcast for that package reports the install and unregisters the receiver.
 */
package com.fentalix.adsdk.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.fentalix.adsdk.imageload.DownloadUtils;
import com.fentalix.adsdk.provider.MobiSdkFileProvider;
import com.fentalix.adsdk.utility.DeviceUtils;

import java.io.File;

/**
 * desc: 请求下载接收器，安装完成后，广播接收
 **/
public class MobiAdDownloadReceiver extends BroadcastReceiver {

    /**
     * Package expected to be installed; if null at construction it is filled from the downloaded
     * APK on completion.
     */
    private String mPackageName;
    /**
     * Id of the one download this receiver follows; completion broadcasts carrying any other id
     * are ignored.
     */
    private long mDownloadId;
    private MibiDownloadListener mAdxDownloadListener;


    public MobiAdDownloadReceiver(long downloadId, String packageName, MibiDownloadListener listener) {
        mPackageName = packageName;
        mDownloadId = downloadId;
        mAdxDownloadListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || intent.getAction() == null || context == null) {
                return;
            }
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {//下载完成
                Context appContext = context.getApplicationContext();
                // With the default of -1, a broadcast that has no id matches only if the tracked
                // id is also -1.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (mDownloadId == downloadId) {
                    Uri uri = DownloadUtils.getUriForDownloadId(appContext, downloadId);
                    if (uri != null && uri.getPath() != null) {
                        String packageName = DownloadUtils.getPackageNameForPath(appContext, uri.getPath());
                        // An explicitly given package wins; the APK's own package is used only
                        // when none was given.
                        if (mPackageName == null) {
                            mPackageName = packageName;
                        }
                    }
                    // With a null listener neither the callback nor the install prompt runs.
                    if (mAdxDownloadListener != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (uri != null && uri.getPath() != null) {
                                File file = new File(uri.getPath());
                                uri = MobiSdkFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            }
                        }
                        mAdxDownloadListener.onDownloadFinished(mPackageName, uri);
                        DeviceUtils.startInstallActivity(context, uri);
                    }
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {//安装完成
                if (intent.getData() != null) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    // Installs of other packages are ignored, and while mPackageName is null no
                    // install can match.
                    if (packageName != null && packageName.equals(mPackageName)) {
                        if (mAdxDownloadListener != null) {
                            mAdxDownloadListener.onInstalled(mPackageName);
                        }
                        // Only the ad's own package ends the listening; other installs do not.
                        unregister(context);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in lookup, URI conversion or callbacks is printed and swallowed, so the
            // broadcast does not crash the host.
            e.printStackTrace();
        }
    }

    /**
     * Registers this same receiver under two filters; it must be called before the download
     * finishes, or the completion broadcast is missed.
     */
    public void register(Context context) {
        //下载完成监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(this, intentFilter);
        //安装完成监听
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries a package: URI, so without this data scheme the filter
        // would match no install broadcast.
        intentFilter1.addDataScheme("package");
        context.registerReceiver(this, intentFilter1);
    }

    /**
     * unregisterReceiver drops every filter registered for this receiver, so one call ends both
     * listens; calling it while not registered throws IllegalArgumentException.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
