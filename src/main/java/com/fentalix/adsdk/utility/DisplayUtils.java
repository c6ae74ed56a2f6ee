/*
 * Converts density-independent pixels to pixels and reports whether the screen is on.
 */
package com.fentalix.adsdk.utility;

import android.content.Context;
import android.os.PowerManager;

/**
 * description ：屏幕相关工具类
 */
public class DisplayUtils {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, then
        // 5.0, then 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕是否点亮，取不到电源服务时按点亮处理
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager == null || powerManager.isScreenOn();
    }
}
