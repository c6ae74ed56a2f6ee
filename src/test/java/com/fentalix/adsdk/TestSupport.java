package com.fentalix.adsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalix.adsdk.ads.MobiAdSlot;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The ad-server stand-in that every test talks to (MobiApi reads its address once, from the
 * mobi.api.url property), and the waits that let background work reach the main looper.
 */
public final class TestSupport {

    public static final File STUBS = new File("stubs");
    public static AdServer server = startServer(0);

    private TestSupport() {
    }

    public static AdServer startServer(int port) {
        try {
            AdServer adServer = new AdServer(STUBS, port);
            System.setProperty("mobi.api.url", adServer.baseUrl());
            return adServer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MobiSdk back to before init, so that this test's application is the one it keeps. */
    public static void resetSdk() throws Exception {
        for (String name : new String[]{"isInited", "sContext", "sDiskLruCache", "proxy"}) {
            Field field = MobiSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        server.hits().clear();
    }

    public static MobiAdSlot slot(String posid) {
        return new MobiAdSlot.Builder().setCodeId(posid).setAdCount(1).build();
    }

    /** Runs the main looper until condition holds; fails after 15 s of real time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + "; server hits: " + server.hits());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** How often the server was asked for a path that contains part. */
    public static int hits(String part) {
        int count = 0;
        for (String hit : server.hits()) {
            if (hit.contains(part)) {
                count++;
            }
        }
        return count;
    }

    public static void waitForHit(String part) {
        waitFor(part, () -> hits(part) > 0);
    }

    /** Lets simulated time pass on the main looper. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
