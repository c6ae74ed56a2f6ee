/*
 * Robolectric tests that drive the SDK's ad loaders against a local AdServer held in TestSupport,
 * then inspect the server's recorded hits. setUp resets the SDK and initialises it with a fresh
 * Activity before each test. One test checks the device parameters on each posid's ad request.
 * Another checks the code-and-message errors that listeners receive, including when the server is
 * down. The third checks that tracking urls and the upload call reach the server.
 */
package com.fentalix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.ads.fullscreenvideo.FullScreenVideoAd;
import com.fentalix.adsdk.net.ads.interstital.InterstitalAd;
import com.fentalix.adsdk.net.ads.nativead.MobiNativeExpressAD;
import com.fentalix.adsdk.net.ads.rewardVideo.RewardVideoAd;
import com.fentalix.adsdk.net.ads.splash.MobiSplashAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the SDK's static state so one test's setup cannot leak into the next.
        TestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobiSdk.init(activity);
    }

    @Test
    public void eachKindReachesTheServerWithTheDeviceParametersAndGetsItsAds() throws Exception {
        // Set before any load, so every request built afterwards carries these values.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The model contains '+', '&' and spaces, so it checks query encoding. An unencoded '&'
        // would cut the value short in adRequest, and an unencoded '+' would decode to a space.
        ShadowBuild.setModel("Mi 10 Pro+ & Co");
        // Each kind uses its own posid, which adRequest later uses to pick that request out of the
        // hits.
        MobiSplashAd splash = Loads.splash(activity, "splash").ad();
        List<InterstitalAd> interstitials = Loads.interstitial(activity, "interstitial").ad();
        List<MobiNativeExpressAD> natives = Loads.nativeExpress(activity, "native").ad();
        RewardVideoAd reward = Loads.reward(activity, "reward").ad();
        FullScreenVideoAd fullScreen = Loads.fullScreen(activity, "fullvideo").ad();

        assertTrue(splash != null && reward != null && fullScreen != null);
        assertEquals(3, interstitials.size());
        assertEquals(3, natives.size());
        // A one-element array so that the lambda can write the result.
        String[] oaid = new String[1];
        JLibrary.InitEntry(activity);
        // The expected OAID is read from the same identifier library the request is compared
        // against.
        MdidSdkHelper.InitSdk(activity, false, (isSupport, supplier) -> oaid[0] = supplier.getOAID());
        for (String posid : new String[]{"splash", "interstitial", "native", "reward", "fullvideo"}) {
            Map<String, String> query = adRequest(posid);
            // tag and sdkver are fixed values. cver is only checked for presence below.
            assertEquals("3", query.get("tag"));
            assertEquals("1.0.0", query.get("sdkver"));
            assertEquals(oaid[0], query.get("oaid"));
            assertEquals("a1b2c3d4", query.get("androidid"));
            assertEquals("com.fentalix.adsdk", query.get("bundle"));
            assertTrue(query.containsKey("cver"));
            assertEquals("android", query.get("os"));
            assertEquals(Build.VERSION.RELEASE, query.get("osv"));
            assertEquals("Mi 10 Pro+ & Co", query.get("mod"));
            // res is the width and height in pixels, joined by '*'.
            assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "*"
                    + activity.getResources().getDisplayMetrics().heightPixels, query.get("res"));
            assertEquals(WebSettings.getDefaultUserAgent(activity), query.get("ua"));
            // For these keys only presence is checked, because their values depend on the test
            // environment.
            assertTrue(query.keySet().containsAll(Arrays.asList("imei", "mac", "lan", "mak", "mod", "mcc", "mnc", "nt", "lon", "lat")));
        }
    }

    @Test
    public void errorsReachTheListenersWithTheirCodes() {
        // Errors read as "code: message", and an unknown posid gets 40001.
        assertEquals("40001: unknown posid: nope", Loads.splash(activity, "nope").error);
        assertEquals("100001: sdks is empty", Loads.nativeExpress(activity, "empty").error);
        assertEquals("503: http server error", Loads.interstitial(activity, "status-503").error);
        // A 302 is not followed, so it surfaces as the status code with a null message.
        assertEquals("a redirect the connection did not follow", "302: null", Loads.splash(activity, "status-302").error);
        // An Application context instead of an Activity reaches the listener as the
        // ClassCastException's message.
        String notAnActivity = Loads.interstitial(activity.getApplication(), "interstitial").error;
        assertTrue(notAnActivity, notAnActivity.contains("cannot be cast"));

        // The port is kept so that the server can be restarted at the same address.
        int port = TestSupport.server.port();
        // With the server stopped, both loads fail with code 100004 and deliver no ad.
        TestSupport.server.stop();
        try {
            Loads unreachable = Loads.reward(activity, "reward");
            assertNull(unreachable.ad);
            assertTrue(unreachable.error, unreachable.error.startsWith("100004: "));
            assertTrue(Loads.fullScreen(activity, "fullvideo").error.startsWith("100004: "));
        } finally {
            // Restarted in finally, even if an assertion failed, because TestSupport.server is
            // static and later tests use it.
            TestSupport.server = TestSupport.startServer(port);
        }
    }

    @Test
    public void trackingUrlsAndTheUploadReachTheServer() throws Exception {
        // baseUrl ends with AD_PATH, so removing it leaves the server root for the track paths.
        String base = TestSupport.server.baseUrl().replace(AdServer.AD_PATH, "");
        MobiApi.uploadTrack(Arrays.asList(base + "/track/a", base + "/track/b"));
        MobiApi.uploadTrack(activity, 77);

        TestSupport.waitForHit("/track/a");
        TestSupport.waitForHit("/track/b");
        TestSupport.waitForHit("/f/t/v1?data=");
        String hit = TestSupport.server.hits().stream().filter(h -> h.contains("/f/t/v1?data=")).findFirst().get();
        // The offset +5 skips past "data=". The rest is URL-decoded and parsed as JSON carrying
        // the ad id 77.
        JSONObject data = new JSONObject(URLDecoder.decode(hit.substring(hit.indexOf("data=") + 5), "UTF-8"));
        assertEquals(77, data.getInt("adid"));
        assertEquals("com.fentalix.adsdk", data.getString("bundle"));
        assertEquals("android", data.getString("os"));
        assertEquals(WebSettings.getDefaultUserAgent(activity), data.getString("ua"));
    }

    /**
     * Returns the query of the first recorded ad request for posid, decoded into a map, or fails
     * listing every hit.
     */
    private static Map<String, String> adRequest(String posid) {
        for (String hit : TestSupport.server.hits()) {
            // The '&' on both sides keeps one posid from matching another that starts with it, and
            // requires posid to be neither the first nor the last parameter.
            if (hit.startsWith(AdServer.AD_PATH + "?") && hit.contains("&posid=" + posid + "&")) {
                Map<String, String> query = new HashMap<>();
                for (String pair : hit.substring(hit.indexOf('?') + 1).split("&")) {
                    // The limit of 2 splits only at the first '=', so a value containing '=' stays
                    // whole.
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                return query;
            }
        }
        throw new AssertionError("no ad request for " + posid + " in " + TestSupport.server.hits());
    }
}
