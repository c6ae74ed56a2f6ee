package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the OAID SDK's helper (the device identifier service is not rebuilt here). InitSdk
 * hands the listener a supplier whose OAID is an id this stand-in made once for the process.
 */
public class MdidSdkHelper {

    private static final String OAID = UUID.randomUUID().toString();

    /**
     * @return 0, or -1 when JLibrary.InitEntry has not run
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (JLibrary.context == null) {
            return -1;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return OAID;
            }
        });
        return 0;
    }
}
