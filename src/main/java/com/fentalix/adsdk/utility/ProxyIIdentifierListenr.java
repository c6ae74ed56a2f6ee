/*
 * Reads the device OAID from an optional identifier SDK that is reached only by reflection, so the
 * host app runs whether or not that SDK is bundled. checkOaidSdks first initialises the SDK's
 * JLibrary. It then resolves the listener interface under one of two package names and passes
 * MdidSdkHelper.InitSdk a dynamic proxy of it, backed by this class. When the SDK calls back,
 * invoke reads getOAID from the supplier argument and stores it in DeviceInfoSaver; all exceptions
 * are swallowed.
 */
package com.fentalix.adsdk.utility;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * description ：反射回调接口，支持多种oaid的sdk
 */
public class ProxyIIdentifierListenr  implements InvocationHandler {

    /**
     * Order matters: InitEntry must succeed, then the listener interface must load, then InitSdk
     * is called with the proxy; any missing class or failed call stops silently and leaves the
     * OAID unset.
     */
    public static void checkOaidSdks(Context context){
        try {
            boolean initResult = initJLibrary(context);
            if (!initResult) return;
            Class iidentifierListenerClass = getIIdentifierListenerClass();
            if (iidentifierListenerClass == null) return;
            // Class.forName throws rather than returning null, so a missing helper class ends in
            // the catch.
            Class mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            if (mdidSdkHelperClass == null)
                return;
            Method initSdkMethod = mdidSdkHelperClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, iidentifierListenerClass);
            Object obj = getIIdentifierProxyListener();
            // Static call with the application context and true; the SDK's later callbacks go to
            // the proxy and thus to invoke.
            initSdkMethod.invoke(null, context.getApplicationContext(), true, obj);
        }catch (Exception e){

        }
    }


    /**
     * 反射生成动态代理类 IIdentifierListener
     *
     * @return
     */
    private static Object getIIdentifierProxyListener() {
        Class iidentifierListenerClass = getIIdentifierListenerClass();
        if (iidentifierListenerClass != null) {
            ProxyIIdentifierListenr proxyIIdentifierListenr = new ProxyIIdentifierListenr();
            // The proxy is defined in the interface's own class loader so it can implement the SDK
            // interface.
            return Proxy.newProxyInstance(iidentifierListenerClass.getClassLoader(), new Class[]{iidentifierListenerClass}, proxyIIdentifierListenr);
        }
        return null;

    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) {

        try {
            Object obj = objects[1];
            Class IdSupplierClass = checkIdSupplier();
            if (obj != null && IdSupplierClass != null) {
                // getOAID is looked up on whichever IdSupplier class loads, then invoked on the
                // passed object.
                Method getOAMethod = IdSupplierClass.getDeclaredMethod("getOAID");
                getOAMethod.setAccessible(true);
                String oaid = (String) getOAMethod.invoke(obj);
                if (!TextUtils.isEmpty(oaid)) {
                    DeviceInfoSaver.setOaid(oaid);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取IIdentifierListener类
     *
     * @return
     */
    private static Class getIIdentifierListenerClass() {

        // Tries two package names in turn, a failed load moving on to the next; returns null if
        // neither class is present.
        try {
            Class mClass = Class.forName("com.bun.supplier.IIdentifierListener");
            if (mClass != null) {
                return mClass;
            }
        } catch (Exception e) {
        }

        try {
            Class mClass = Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            if (mClass != null) {
                return mClass;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 根据名字获取IdSupplierClass类
     *
     * @return
     */
    private Class checkIdSupplier() {
        // Same two-name fallback for the supplier class as for the listener interface.
        try {
            Class mClass = Class.forName("com.bun.supplier.IdSupplier");
            if (mClass != null) {
                return mClass;
            }
        } catch (Exception e) {
        }

        try {
            Class mClass = Class.forName("com.bun.miitmdid.supplier.IdSupplier");
            if (mClass != null) {
                return mClass;
            }
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * 初始化JLibrary
     * @param context
     * @return
     */
    private static boolean initJLibrary(Context context) {
        try {
            // A missing class or failed InitEntry returns false, which stops checkOaidSdks before
            // InitSdk.
            Class mClass = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (mClass == null)
                return false;
            Method initEntryMethod = mClass.getDeclaredMethod("InitEntry", Context.class);
            initEntryMethod.invoke(null, context.getApplicationContext());
            return true;
        } catch (Exception e) {

            return false;
        }

    }


}
