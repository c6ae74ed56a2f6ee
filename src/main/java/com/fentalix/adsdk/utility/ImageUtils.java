/*
 * Checks whether an image URL names a GIF by its suffix.
 */
package com.fentalix.adsdk.utility;

import android.text.TextUtils;

public class ImageUtils {
    /**
     * 判断是否是gif图片
     *
     * @param imgUrl
     * @return
     */
    public static boolean isGifImage(String imgUrl) {

        if (TextUtils.isEmpty(imgUrl)) {
            return false;
        }

        // Case-sensitive suffix test: "a.GIF" or "a.gif?x=1" returns false.
        if (imgUrl.endsWith(".gif")) {
            return true;
        } else {
            return false;
        }
    }
}
