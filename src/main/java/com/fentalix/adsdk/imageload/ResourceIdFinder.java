/*
 * Looks up resource ids by name in the calling app's package through Resources.getIdentifier,
 * which returns 0 when no layout or id of that name exists.
 */
package com.fentalix.adsdk.imageload;

import android.content.Context;

/**
 * description ：按名字查找资源id
 */
public class ResourceIdFinder {

    public static int getLayoutResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
