/*
 * A single static receiver turns screen-on and screen-off broadcasts into onScreenOn or
 * onScreenOff calls on every listener in a shared list. regist must run before any broadcast
 * arrives. Listeners are added and removed separately.
 */
package com.fentalix.adsdk.visi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * description ：亮屏、锁屏广播，转发给每个可见性检测对象
 */
public class ReceiverUtils {

    /**
     * Process-wide. The copy-on-write list lets listeners be added or removed while a broadcast is
     * being dispatched. A helper added twice is called twice, and each remove drops one copy.
     */
    private static final List<ScreenListener> sListeners = new CopyOnWriteArrayList<>();

    private static final BroadcastReceiver sScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            for (ScreenListener listener : sListeners) {
                // Any other action reaches every listener but calls neither method.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                }
            }
        }
    };

    public static void regist(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(sScreenReceiver, filter);
    }

    public static void addPicksViewCheckHelperObj(PicksViewCheckHelper helper) {
        sListeners.add(helper);
    }

    public static void removePicksViewCheckHelperObj(PicksViewCheckHelper helper) {
        sListeners.remove(helper);
    }

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();
    }
}
