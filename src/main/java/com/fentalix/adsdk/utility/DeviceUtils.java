/*
 * Static helpers that read device, app, network and location details from Android system services
 * and the package manager, and one that launches the package installer. Most lookups catch any
 * exception, whether from a missing permission, an absent service or a null result, and fall back
 * to an empty string, NETWORK_UNKNOWN or {"", ""}. Platform nulls go through emptyIfNull. The
 * screen size and package name getters have no such guard, and checkAppInstalled catches only
 * NameNotFoundException.
 */
package com.fentalix.adsdk.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

/**
 * description ：设备信息工具类。取不到的值（无权限、无服务）返回空串，不抛异常
 */
public class DeviceUtils {

    /** 网络类型：未知或无网络 */
    private static final int NETWORK_UNKNOWN = 0;
    /**
     * These are the codes returned by getConnectionType. Code 0 also covers having no connection
     * and any transport not listed here.
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_ETHERNET = 3;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission (SecurityException) or a null manager (NullPointerException)
            // lands in the catch and yields "".
            return emptyIfNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            return emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return emptyIfNull(wifiManager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            return emptyIfNull(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 移动国家码，取SIM运营商代码的前三位
     */
    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        // The operator code is MCC followed by MNC. For "12345" this returns "123", and for
        // anything shorter than three characters it returns "".
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * 移动网络码，取SIM运营商代码三位之后的部分
     */
    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        // "12345" gives "45". A code of exactly three characters has no MNC part and gives "".
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return emptyIfNull(tm.getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static int getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, or one that is not connected yet, the result is 0.
            if (info == null || !info.isConnected()) {
                return NETWORK_UNKNOWN;
            }
            // Any other transport reaches the default branch and gives 0.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_MOBILE;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NETWORK_ETHERNET;
                default:
                    return NETWORK_UNKNOWN;
            }
        } catch (Exception e) {
            return NETWORK_UNKNOWN;
        }
    }

    /**
     * @return {经度, 纬度}，未知时为空串
     */
    @SuppressLint("MissingPermission")
    public static String[] getLocation(Context context) {
        // Longitude comes first. Both entries are set together, so they are either both filled or
        // both empty.
        String[] location = {"", ""};
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, in the order the platform lists them. The first
            // one that has a cached fix wins, and no new fix is requested.
            for (String provider : lm.getProviders(true)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    location[0] = String.valueOf(last.getLongitude());
                    location[1] = String.valueOf(last.getLatitude());
                    break;
                }
            }
        } catch (Exception e) {
        }
        return location;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDefaultUserAgent(Context context) {
        try {
            // If the WebView call throws, the JVM's http.agent property is used instead, or ""
            // when it is not set.
            return emptyIfNull(WebSettings.getDefaultUserAgent(context));
        } catch (Exception e) {
            return emptyIfNull(System.getProperty("http.agent"));
        }
    }

    /**
     * 打开系统安装界面安装apk
     */
    public static void startInstallActivity(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer. The read grant lets the
            // installer open a content uri owned by this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure, such as no activity being able to handle the intent, is only logged.
            Logger.e("startInstallActivity: " + e.getMessage());
        }
    }

    public static boolean checkAppInstalled(Context context, String pkg) {
        // A null or empty package name gives false without asking the package manager.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
