package com.fentalix.adsdk.net.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fentalix.adsdk.utility.DeviceInfoSaver;
import com.fentalix.adsdk.utility.DeviceUtils;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Collects device and app details once, at construction, and turns them into a request query
 * string.
 */
public class BaseParams {
    private String posid;
    private int tag = 3;
    private String sdkver;
    private String idfa;
    private String imei;
    private String oaid;
    private String androidid;
    private String mac;
    private String lan;
    private String mak;
    private String mod;
    private String cver;
    private String bundle;
    private String mcc;
    private String mnc;
    private int nt;
    private String os;
    private String osv;
    private String lon;
    private String lat;
    private String res;
    private String ua;

    /*
     * 上报基本信息
     * */
    public BaseParams( Context context, String posid) {
        // This matches the field initializer, so tag is always 3.
        tag = 3;
        this.posid = posid;// 广告位
        sdkver = "1.0.0";// SDK版本号
        idfa = "";// ios流量获取_广告标志
        imei = DeviceUtils.getDeviceId(context);// 安卓获取设备号
        oaid = DeviceInfoSaver.getOaid();// 安卓获取_广告标志
        androidid = DeviceUtils.getAndroidId(context);// 安卓广告标志
        mac = DeviceUtils.getWifiMacAddress(context);// 安卓获取_mac
        lan = Locale.getDefault().getLanguage();// 语言
        mak = Build.BOARD;// 主板
        mod = Build.MODEL;// 机型
        cver = DeviceUtils.getAppVersionName(context);// app 的版本号
        bundle = DeviceUtils.getPackageName(context);// 包名
        mcc = DeviceUtils.getMcc(context);// 移动用户所属国家代号
        mnc = DeviceUtils.getMnc(context);// 当前手机所使用的移动网络编号
        nt = DeviceUtils.getConnectionType(context);// 网络的连接类型
        os = "android";// 设备系统名称
        osv = Build.VERSION.RELEASE;// 设备系统版本
        String[] location = DeviceUtils.getLocation(context);
        // getLocation must return at least two entries; empty entries become "".
        lon = TextUtils.isEmpty(location[0])?"":location[0];// 经度
        lat = TextUtils.isEmpty(location[1])?"":location[1];// 纬度
        // For example, a width of 1080 and a height of 2340 give "1080*2340".
        res = DeviceUtils.getScreenWidth(context) + "*" + DeviceUtils.getScreenHeight(context);// 分辨率
        // ua is URL-encoded here; appendUrlEnd encodes the other text values.
        ua = URLEncoder.encode(DeviceUtils.getDefaultUserAgent(context));// UserAgent
    }

    /*拼接返回参数*/
    public  String appendUrlEnd(){
        // The result begins with "?", so it is appended to a base URL that has no query yet. A
        // null field appears as the text "null", for example "?tag=3&posid=null". Values are
        // URL-encoded, so a model such as "Mi 10 Pro+" keeps its spaces and plus sign.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        stringBuffer.append("tag=" + tag);
        stringBuffer.append("&posid=" + encode(posid));
        stringBuffer.append("&sdkver=" + encode(sdkver));
        stringBuffer.append("&idfa=" + encode(idfa));
        stringBuffer.append("&imei=" + encode(imei));
        stringBuffer.append("&oaid=" + encode(oaid));
        stringBuffer.append("&androidid=" + encode(androidid));
        stringBuffer.append("&mac=" + encode(mac));
        stringBuffer.append("&lan=" + encode(lan));
        stringBuffer.append("&mak=" + encode(mak));
        stringBuffer.append("&mod=" + encode(mod));
        stringBuffer.append("&cver=" + encode(cver));
        stringBuffer.append("&bundle=" + encode(bundle));
        stringBuffer.append("&mcc=" + encode(mcc));
        stringBuffer.append("&mnc=" + encode(mnc));
        stringBuffer.append("&nt=" + nt);
        stringBuffer.append("&os=" + encode(os));
        stringBuffer.append("&osv=" + encode(osv));
        stringBuffer.append("&lon=" + encode(lon));
        stringBuffer.append("&lat=" + encode(lat));
        stringBuffer.append("&res=" + encode(res));
        stringBuffer.append("&ua=" + ua);
        return stringBuffer.toString();
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value));
    }
}
