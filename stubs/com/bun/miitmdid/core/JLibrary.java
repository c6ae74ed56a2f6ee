package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the OAID SDK's library entry (the device identifier service is not rebuilt here).
 * InitEntry keeps the application context, and MdidSdkHelper.InitSdk refuses to run before it.
 */
public class JLibrary {

    static Context context;

    public static void InitEntry(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
