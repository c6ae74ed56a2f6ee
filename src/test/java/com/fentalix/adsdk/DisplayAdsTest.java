/*
 * Robolectric tests for the ads that draw their own views (splash, interstitial and native
 * express) and for the image loader's cache. Each test resets MobiSdk, builds a fresh activity and
 * initializes the SDK, then loads an ad through Loads against the local ad server held by
 * TestSupport. The shared Events class logs each listener callback as a short name in arrival
 * order. The tests check those logs, the views the ads produce and the tracking paths the server
 * was asked for. Countdowns are driven with simulated time through TestSupport.advance, while
 * network results are awaited by polling the main looper.
 */
package com.fentalix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.adsdk.ads.interstital.MobiInterstitialListener;
import com.fentalix.adsdk.ads.nativeexpress.MobiNativeExpressAd;
import com.fentalix.adsdk.ads.splash.MobiSplashListener;
import com.fentalix.adsdk.imageload.ImageLoader;
import com.fentalix.adsdk.net.ads.interstital.InterstitalAd;
import com.fentalix.adsdk.net.ads.interstital.InterstitalAdWindow;
import com.fentalix.adsdk.net.ads.nativead.MobiNativeExpressAD;
import com.fentalix.adsdk.net.ads.splash.MobiSplashAd;
import com.fentalix.adsdk.widget.GifImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdsTest {

    /**
     * Rebuilt for every test in setUp; loads, clicks and started intents all go through it.
     */
    private Activity activity;

    /** The callbacks of the show-time listeners, in order. */
    static class Events implements MobiSplashListener, MobiInterstitialListener, MobiNativeExpressAd {
        /**
         * Names are appended in arrival order, so a test that compares the whole list also checks
         * order and that nothing fired twice.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set only by the onRenderSuccess overload that hands over a view; the native tests poll
         * it to learn that rendering finished.
         */
        View renderedView;

        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClicked() { events.add("click"); }
        @Override public void onAdSkip() { events.add("skip"); }
        @Override public void onAdTimeOver() { events.add("timeOver"); }
        @Override public void onError(String code, String message) { events.add("error"); }
        @Override public void onAdDismiss() { events.add("dismiss"); }
        @Override public void onRenderFail() { events.add("renderFail"); }
        @Override public void onRenderSuccess() { events.add("renderSuccess"); }
        /**
         * Both onRenderSuccess overloads log the same name, so the list alone cannot tell which
         * one the ad called; renderedView can.
         */
        @Override public void onRenderSuccess(View view) { renderedView = view; events.add("renderSuccess"); }

        /**
         * Ignores order and repeats; tests that care about those compare the events list itself.
         */
        boolean has(String event) {
            return events.contains(event);
        }
    }

    /**
     * The reset must come before init: MobiSdk keeps its first init's state, so without it an
     * earlier test's application would be kept.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobiSdk.init(activity);
    }

    /**
     * Pops the oldest intent started through the application, or gives null when none is queued; a
     * second call does not see the same intent again.
     */
    private Intent nextStartedActivity() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashShowsAfterItsImageThenCountsDownFromFiveToTimeOver() {
        MobiSplashAd ad = Loads.splash(activity, "splash").ad();
        Events listener = new Events();
        ad.setMobiSplashListener(listener);

        // The splash view exists only after its image has loaded; setting the listener this early
        // is expected to log exactly one error and nothing else.
        assertNull("no view before the image has loaded", ad.getSplashView());
        assertEquals(List.of("error"), listener.events);
        // onAdShow waits on the image download from the server, so this polls the main looper
        // instead of advancing simulated time.
        TestSupport.waitFor("onAdShow", () -> listener.has("show"));
        TestSupport.waitForHit("/track/splash/imp_track");
        View view = ad.getSplashView();
        assertNotNull(view);
        assertNotNull(((ImageView) view.findViewById(R.id.iv_splash_image)).getDrawable());
        TextView time = view.findViewById(R.id.tv_time);
        assertEquals("5", time.getText().toString());
        // Trace: the label starts at 5 and each simulated second lowers it by one, giving 4, 3, 2,
        // 1, 0; timeOver comes only with the sixth second.
        for (int second = 4; second >= 0; second--) {
            TestSupport.advance(1000);
            assertEquals(String.valueOf(second), time.getText().toString());
        }
        assertFalse(listener.has("timeOver"));
        TestSupport.advance(1000);
        assertTrue(listener.has("timeOver"));
    }

    @Test
    public void splashClickActsAndTracksAndSkipEndsTheCountdown() {
        MobiSplashAd ad = Loads.splash(activity, "splash").ad();
        Events listener = new Events();
        ad.setMobiSplashListener(listener);
        TestSupport.waitFor("onAdShow", () -> listener.has("show"));
        View view = ad.getSplashView();

        // One tap on the image must notify the listener, open the landing page with ACTION_VIEW,
        // and send the click tracking request.
        view.findViewById(R.id.iv_splash_image).performClick();
        assertTrue(listener.has("click"));
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/landing/splash"));
        TestSupport.waitForHit("/track/splash/clk_track");

        view.findViewById(R.id.tv_skip).performClick();
        assertTrue(listener.has("skip"));
        // Ten simulated seconds is well past the six the countdown needs, so the missing timeOver
        // shows that skip stopped the timer.
        TestSupport.advance(10000);
        assertFalse(listener.has("timeOver"));
    }

    @Test
    public void interstitialsRenderShowInTheWindowTakeClicksAndClose() {
        // The assertions below expect index 0 to render a static image, index 1 a GIF, and index 2
        // to fail rendering.
        List<InterstitalAd> ads = Loads.interstitial(activity, "interstitial").ad();
        Events image = new Events();
        Events gif = new Events();
        Events none = new Events();
        ads.get(0).setListener(image);
        ads.get(1).setListener(gif);
        ads.get(2).setListener(none);
        // The third ad reports renderFail as soon as its listener is set, before any waiting.
        assertEquals(List.of("renderFail"), none.events);
        // Both image downloads finish on other threads, so this polls until each ad has reported
        // success.
        TestSupport.waitFor("both renders", () -> image.has("renderSuccess") && gif.has("renderSuccess"));

        // Showing opens an InterstitalAdWindow dialog, found through Robolectric's latest dialog;
        // the ad's view is the first child of its container.
        ads.get(0).showInteractionExpressAd(activity);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof InterstitalAdWindow);
        assertTrue(window.isShowing());
        View adView = ((ViewGroup) window.findViewById(R.id.container)).getChildAt(0);
        assertEquals(View.VISIBLE, adView.findViewById(R.id.static_figure).getVisibility());
        assertTrue(image.has("show"));
        TestSupport.waitForHit("/track/interstitial/imp_track");

        adView.findViewById(R.id.static_figure).performClick();
        assertTrue(image.has("click"));
        TestSupport.waitForHit("/track/interstitial/clk_track");
        // The close button must both dismiss the dialog and report dismiss to the listener.
        window.findViewById(R.id.btn_close).performClick();
        assertFalse(window.isShowing());
        assertTrue(image.has("dismiss"));

        // For the GIF ad the dynamic figure is visible with a drawable and the static one is gone,
        // the reverse of the first ad.
        ads.get(1).showInteractionExpressAd(activity);
        View gifView = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(0);
        GifImageView figure = gifView.findViewById(R.id.dynamic_figure);
        assertEquals(View.VISIBLE, figure.getVisibility());
        assertEquals(View.GONE, gifView.findViewById(R.id.static_figure).getVisibility());
        assertNotNull(figure.getDrawable());
    }

    @Test
    public void nativeExpressAdsOfEachStyleRenderTrackAndTakeClicks() throws Exception {
        List<MobiNativeExpressAD> ads = Loads.nativeExpress(activity, "native").ad();
        // The three arrays line up by index with the returned ads: style code, expected title, and
        // the view to click, where 0 means the whole ad view. For example, i = 1 (style 10211)
        // clicks the rendered root.
        String[] styles = {"10201", "10211", "10212"};
        String[] titles = {"Text and image", "Three images", "Image right"};
        int[] clickable = {R.id.iv_native_express_image, 0, R.id.gif_native_express_image};
        for (int i = 0; i < ads.size(); i++) {
            MobiNativeExpressAD ad = ads.get(i);
            Events listener = new Events();
            ad.setMobiNativeExpressAdListenner(listener);
            ad.render();
            // render() must not call back synchronously; its results arrive only once the looper
            // runs.
            assertEquals(List.of(), listener.events);
            TestSupport.waitFor("onRenderSuccess", () -> listener.renderedView != null);
            // The rendered view is not attached to a window yet, so show must not fire; the next
            // test attaches it.
            assertFalse("no show before the view is on screen", listener.has("show"));
            View view = listener.renderedView;
            assertEquals(titles[i], ((TextView) view.findViewById(R.id.tv_native_express_txt)).getText().toString());

            View target = clickable[i] == 0 ? view : view.findViewById(clickable[i]);
            target.performClick();
            assertTrue(listener.has("click"));
            // Click tracking paths carry the style code, for example /track/native-10211/clk_track
            // when i = 1.
            TestSupport.waitForHit("/track/native-" + styles[i] + "/clk_track");

            // Reads the private SDK fields usNativeAd and then mPicksViewCheckHelper by name;
            // renaming either in the SDK makes this throw NoSuchFieldException.
            Object helper = field(field(ad, "usNativeAd"), "mPicksViewCheckHelper");
            ad.onPause();
            assertTrue((Boolean) field(helper, "isPaused"));
            ad.onResume();
            assertFalse((Boolean) field(helper, "isPaused"));
            // destroy must clear the helper's view and remove the click listener from the view
            // that was just tapped.
            ad.destroy();
            assertNull("destroy stops the visibility check", field(helper, "mView"));
            assertFalse(target.hasOnClickListeners());
        }
    }

    @Test
    public void aNativeAdShowsAndTracksItsImpressionOnceItsViewIsOnScreen() {
        List<MobiNativeExpressAD> ads = Loads.nativeExpress(activity, "native").ad();
        Events listener = new Events();
        ads.get(0).setMobiNativeExpressAdListenner(listener);
        ads.get(0).render();
        TestSupport.waitFor("onRenderSuccess", () -> listener.renderedView != null);

        // Putting the view in the activity's window is what makes it count as on screen; the 100
        // ms lets posted layout work run first.
        activity.setContentView(listener.renderedView);
        TestSupport.advance(100);
        // The window manager tells the window that the app is visible; Robolectric leaves that out.
        ((ViewRootImpl) listener.renderedView.getRootView().getParent()).dispatchAppVisibility(true);
        TestSupport.waitFor("onAdShow", () -> listener.has("show"));
        TestSupport.waitForHit("/track/native-10201/imp_track");
        // Exactly one renderSuccess and then one show, so a repeated show or impression report
        // would fail here.
        assertEquals(List.of("renderSuccess", "show"), listener.events);
    }

    @Test
    public void aSecondLoadOfAnImageComesFromTheDiskCache() {
        // Swaps the /adx_sdk/ part of the server's base URL for a media path; the unique query
        // string keeps this test's hit count apart from other image requests.
        String url = TestSupport.server.baseUrl().replace("/adx_sdk/", "/media/image.png?cache-test");
        ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        // A one-element array is a counter that the callback lambdas can change.
        int[] done = new int[1];
        ImageLoader.with(activity).load(url).into(first, () -> done[0]++);
        TestSupport.waitFor("first load", () -> done[0] == 1);
        // The second load starts only after the first has finished, so the first result is already
        // cached.
        ImageLoader.with(activity).load(url).into(second, () -> done[0]++);
        TestSupport.waitFor("second load", () -> done[0] == 2);

        assertNotNull(second.getDrawable());
        // Two loads but exactly one server request shows that the second was answered without the
        // network; resetSdk clears the hit log before each test.
        assertEquals(1, TestSupport.hits("/media/image.png?cache-test"));
    }

    /**
     * getDeclaredField searches only the object's own runtime class, not its superclasses;
     * setAccessible allows reading private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
