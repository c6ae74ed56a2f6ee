/*
 * Robolectric tests of MobiSdk.init and of the SDK's shared thread pool. The first test calls init
 * with an activity, then checks the application context, the image disk cache, the screen receiver
 * and the local video proxy that init sets up. It then calls init again and checks that each of
 * these is the same object and that the receiver was not registered twice. The second test shows
 * that the pool runs two tasks at the same time.
 */
package com.fentalix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fentalix.adsdk.utility.DeviceInfoSaver;
import com.jakewharton.disklrucache.DiskLruCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class MobiSdkInitTest {

    /**
     * Clears MobiSdk's static init state, so init in each test behaves as a first call.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
    }

    @Test
    public void initKeepsAppContextOpensCacheRegistersScreenReceiverAndStartsProxyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        MobiSdk.init(activity);

        // init is handed an activity but must keep the application context.
        assertSame(app, MobiSdk.getContext());
        DiskLruCache cache = MobiSdk.sDiskLruCache;
        assertNotNull(cache);
        // Under the external files dir when storage is mounted, else the private dir (app_mobi).
        assertTrue(cache.getDirectory().getPath(), cache.getDirectory().getPath().endsWith("mobi/image"));
        // Counts receivers whose filter holds both screen off and screen on; exactly one is
        // expected.
        int screenReceivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) {
                screenReceivers++;
            }
        }
        assertEquals(1, screenReceivers);
        assertNotNull("the OAID stand-in handed an id", DeviceInfoSaver.getOaid());
        assertNotNull(MobiSdk.getProxy());
        // The proxy maps a remote URL to one on the loopback address.
        assertTrue(MobiSdk.getProxy().getProxyUrl("http://example.com/v.mp4").startsWith("http://127.0.0.1:"));

        Object proxy = MobiSdk.getProxy();
        // A second init with a different activity must leave every piece checked below unchanged.
        MobiSdk.init(Robolectric.buildActivity(Activity.class).setup().get());

        assertSame(app, MobiSdk.getContext());
        assertSame(cache, MobiSdk.sDiskLruCache);
        assertSame(proxy, MobiSdk.getProxy());
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)).count());
    }

    @Test
    public void theSharedPoolRunsASecondTaskWhileTheFirstStillWaits() throws Exception {
        CountDownLatch second = new CountDownLatch(1);
        // The first task returns true only if the latch is released within 5 s. That needs the
        // second task to run on another thread while the first is blocked, so a pool that runs
        // tasks one at a time would give false after the timeout.
        Future<Boolean> first = MobiSdk.sCachedThreadPool.submit(() -> second.await(5, TimeUnit.SECONDS));
        MobiSdk.sCachedThreadPool.execute(second::countDown);
        assertTrue("the second task ran while the first waited for it", first.get());
    }
}
