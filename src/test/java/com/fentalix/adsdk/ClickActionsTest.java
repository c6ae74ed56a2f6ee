/*
 * Robolectric tests that load the native ads for posid "clicks", render one, click its image and
 * check what follows. They look at downloads queued on DownloadManager, activities started,
 * tracking hits on the local server and whether the download receiver is registered. Index 0 is a
 * download ad, 1 a browser link, 2 an in-app page, 3 a deep link and 4 a fallback link. JUnit
 * makes a new instance for each test, so the views cache lasts a single test.
 */
package com.fentalix.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentalix.adsdk.activity.AdOpenActivity;
import com.fentalix.adsdk.net.ads.nativead.MobiNativeExpressAD;
import com.fentalix.adsdk.receiver.MobiAdDownloadReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Clicks on ads of each ctype ("clicks" in stubs/ads.json: download, browser, page, deep link, fallback). */
@RunWith(RobolectricTestRunner.class)
public class ClickActionsTest {

    /**
     * The package of the advertised app. Install broadcasts and the deep-link test use it.
     */
    private static final String PKG = "com.example.demo";

    private Activity activity;
    private Application app;
    private List<MobiNativeExpressAD> ads;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        MobiSdk.init(activity);
        ads = Loads.nativeExpress(activity, "clicks").ad();
    }

    /**
     * Rendered views are kept by ad index, so a second click on an index reuses the same view and
     * the ad renders only once per test.
     */
    private final Map<Integer, View> views = new HashMap<>();

    private void click(int index) {
        if (!views.containsKey(index)) {
            DisplayAdsTest.Events listener = new DisplayAdsTest.Events();
            MobiNativeExpressAD ad = ads.get(index);
            ad.setMobiNativeExpressAdListenner(listener);
            ad.render();
            // Rendering hands back the view through the listener, so the click waits until it has
            // arrived.
            TestSupport.waitFor("the ad's view", () -> listener.renderedView != null);
            views.put(index, listener.renderedView);
        }
        views.get(index).findViewById(R.id.iv_native_express_image).performClick();
    }

    private ShadowDownloadManager downloads() {
        // The shadow exposes the requests queued by the SDK and lets the test change their status.
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private Intent nextStarted() {
        // Pops the next started activity from the Application's queue and fails if there is none.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        return intent;
    }

    private static void assertInstallerOpened(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The apk is offered as a content uri under the app's provider authority, with a read
        // grant for the installer.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.fentalix.adsdk.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadAdDownloadsThenOpensTheInstallerAndHearsTheInstall() {
        click(0);

        // The click queues exactly one request for the apk, titled with the ad's app name.
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/media/demo.apk"));
        assertEquals("Demo App", shadowOf(request).getTitle().toString());
        TestSupport.waitForHit("/track/click-download/start_download");
        TestSupport.waitForHit("/track/click-download/clk_track");
        // The receiver that watches for the download to complete and the package to be installed
        // must be registered by the click.
        assertTrue(receiverRegistered());
        // An install broadcast for a different package must leave the receiver in place.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        TestSupport.advance(0);
        assertTrue("another app's install ends nothing", receiverRegistered());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast names download id 0, the id this test expects its only request
        // to have.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        TestSupport.advance(0);
        TestSupport.waitForHit("/track/click-download/finish_download");
        assertInstallerOpened(nextStarted());

        // The install of PKG runs the click action again, which queues a second download, and
        // unregisters the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        TestSupport.advance(0);
        assertEquals("onInstalled runs the click action again", 2, downloads().getRequestCount());
        assertFalse(receiverRegistered());
    }

    @Test
    public void anApkAlreadyDownloadedIsInstalledWithoutANewDownload() throws Exception {
        // The file is named after the ad's title plus ".apk" in the app's external Downloads
        // folder. Its presence is enough for the installer to open without a new download.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Demo App.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());

        click(0);

        assertEquals(0, downloads().getRequestCount());
        assertInstallerOpened(nextStarted());
    }

    @Test
    public void linksOpenInTheBrowserByDeepLinkOrAsFallback() {
        click(1);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/landing/browser"));
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Installing PKG gives the deep link a target app.
        PackageInfo demo = new PackageInfo();
        demo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(demo);
        click(3);
        Intent deepLink = nextStarted();
        assertEquals("demoapp://open/6004", deepLink.getDataString());
        TestSupport.waitForHit("/track/click-deeplink/dlink_track");

        shadowOf(app.getPackageManager()).deletePackage(PKG);
        // Index 3 again, now without the app: nothing is started, and the ad's download link is
        // queued instead.
        click(3);
        assertNull("without the app nothing opens", shadowOf(app).getNextStartedActivity());
        // getRequest(0) is this test's first download request.
        assertTrue("its download link is fetched", shadowOf(downloads().getRequest(0)).getUri().toString().endsWith("/media/demo.apk"));

        click(4);
        Intent fallback = nextStarted();
        assertTrue(fallback.getDataString().endsWith("/landing/fallback"));
        assertTrue((fallback.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void inAppPageLoadsTheUrlShowsItsTitleAndCloses() {
        click(2);
        Intent intent = nextStarted();
        assertEquals(AdOpenActivity.class.getName(), intent.getComponent().getClassName());
        // The page url travels in the "openUrl" extra.
        String url = intent.getStringExtra("openUrl");
        assertTrue(url.endsWith("/landing/page"));

        AdOpenActivity page = Robolectric.buildActivity(AdOpenActivity.class, intent).setup().get();
        // This relies on AdOpenActivity's layout: a title bar as the first child of the root, with
        // the close button at 0 and the title at 1, and the WebView second.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup titleBar = (ViewGroup) root.getChildAt(0);
        WebView webView = (WebView) root.getChildAt(1);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Calling the chrome client directly stands in for the page reporting its title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Landing page");
        assertEquals("Landing page", ((TextView) titleBar.getChildAt(1)).getText().toString());

        // Clicking the close button must finish the activity.
        titleBar.getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }

    private boolean receiverRegistered() {
        // True if any receiver registered on the Application is a MobiAdDownloadReceiver.
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.getBroadcastReceiver() instanceof MobiAdDownloadReceiver);
    }
}
