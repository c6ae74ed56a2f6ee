/*
 * Holds one process-wide OAID: the first non-empty value set is kept, later ones are ignored, and
 * getOaid returns null until then.
 */
package com.fentalix.adsdk.utility;

import android.text.TextUtils;

/**
 * description ：临时保存设备信息
 */
public class DeviceInfoSaver {

    private static String mOaid;

    /**
     * 设置oaid,如果传入的参数为空或已经设置过的话，就忽略
     * @param oaid
     */
    public static void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid) && mOaid == null) {
            mOaid = oaid;
        }
    }

    /**
     * 获取oaid
     * @return
     */
    public static String getOaid(){
        return mOaid;
    }
}
