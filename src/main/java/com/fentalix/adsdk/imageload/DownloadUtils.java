/*
 * Queues an APK download with the system DownloadManager and helps find and identify the finished
 * file. download picks its destination from getExternalStorageType, enqueues the request and
 * returns the id that getUriForDownloadId takes to find the local file once the download has
 * succeeded. getPackageNameForPath reads the package name from an APK on disk. Every method
 * catches its own exceptions and reports failure as -1 or null instead of throwing.
 */
package com.fentalix.adsdk.imageload;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class DownloadUtils {

    /**
     * Returns the DownloadManager id, or -1 when the service is missing or building or enqueuing
     * the request throws. With no appName the file is named after the current time in
     * milliseconds; with an appName of MyApp it is MyApp.apk, and title and description fall back
     * to 下载 when empty.
     */
    public static long download(Context context, String url, String appName, String appDesc) {
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) return -1;

            Uri uri = Uri.parse(url);
            String file_name = ((TextUtils.isEmpty(appName) ? System.currentTimeMillis() : appName) + ".apk");

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Storage type 1 writes to the shared Downloads directory, 0 to this app's external
            // files Downloads directory, and -1 to a private internal directory made by getDir and
            // addressed by a file URI.
            byte storageType = getExternalStorageType(context);
            if (storageType == 1) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_name);
            } else if (storageType == 0) {
                request.setDestinationInExternalFilesDir(context, (Environment.DIRECTORY_DOWNLOADS), file_name);
            } else {
                File cacheFile = context.getDir("DOWNLOADS", Context.MODE_PRIVATE);
                Uri fileUri = Uri.fromFile(cacheFile);
                Uri destination = Uri.withAppendedPath(fileUri, file_name);
                request.setDestinationUri(destination);
            }

            // The download may use Wi-Fi or mobile data, shows a notification, and is tagged with
            // the APK MIME type.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.allowScanningByMediaScanner();
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle((TextUtils.isEmpty(appName)) ? "下载" : appName);
            request.setDescription((TextUtils.isEmpty(appDesc)) ? "下载" : appDesc);
            return downloadManager.enqueue(request);
        } catch (Exception e) {
        }

        return -1;
    }

    // 1: 可写公共外部存储, 0: 仅可用应用专属外部目录, -1: 外部存储不可用
    public static byte getExternalStorageType(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The permission is checked first, so when it is granted 1 is returned even on systems
            // where 0 would also apply.
            if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
            // From KitKat on, an app can write to its own external files directory without that
            // permission, so 0 covers the case where the permission is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Returns the local URI of a download only after it has completed successfully; null when the
     * manager is unavailable, no successful row matches the id, the stored URI is empty, or any
     * exception is thrown.
     */
    public static Uri getUriForDownloadId(Context ctx, long downloadId) {

        try {
            DownloadManager downloadManager = ((DownloadManager) ctx
                    .getSystemService(Context.DOWNLOAD_SERVICE));
            if (downloadManager == null) {
                return null;
            }
            // Below Marshmallow the manager resolves the URI itself; from Marshmallow on it is
            // read from COLUMN_LOCAL_URI of a query filtered by this id and by successful status.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return downloadManager.getUriForDownloadedFile(downloadId);
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

            Cursor c = null;
            try {
                c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    String localUriStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(localUriStr)) {
                        return Uri.parse(localUriStr);
                    }
                }
            } finally {
                // Runs on every path, including the early return from inside the try, so the
                // cursor is always closed.
                if (c != null) {
                    c.close();
                }
            }

            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses the APK at path without installing it and returns its package name, or null when the
     * file cannot be parsed or an exception occurs.
     */
    public static String getPackageNameForPath(Context ctx, String path) {
        try {
            // 通过PackageManager获取PackageInfo
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);

            return (packageInfo == null) ? null : packageInfo.packageName;
        } catch (Exception e) {
        }
        return null;
    }
}
