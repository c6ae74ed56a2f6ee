/*
 * Robolectric tests for reward and full-screen video ads, which play in their own activities, and
 * for the local video proxy. setUp registers the proxied video URL with Robolectric's MediaPlayer
 * shadow, so the players treat it as an 8 s video without decoding anything. Each ad test loads an
 * ad through Loads and calls its show method. It then builds the activity from the intent that
 * call started and drives it with simulated time, checking views, the Events log, tracking
 * requests and the player state. The last test talks to the proxy directly over HTTP, checking
 * ranged reads and that a complete cache file is still served after the origin stops.
 */
package com.fentalix.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.adsdk.ads.fullrewardvideo.MobiFullScreenVideoListenner;
import com.fentalix.adsdk.ads.rewardvideo.MobiRewardVideoListener;
import com.fentalix.adsdk.mediaplayer.TextureVideoView;
import com.fentalix.adsdk.mediaplayer.cache.file.Md5FileNameGenerator;
import com.fentalix.adsdk.net.ads.fullscreenvideo.FullScreenVideoAd;
import com.fentalix.adsdk.net.ads.fullscreenvideo.FullVideoActivity;
import com.fentalix.adsdk.net.ads.rewardVideo.RewardVideoActivity;
import com.fentalix.adsdk.net.ads.rewardVideo.RewardVideoAd;
import com.fentalix.adsdk.net.bean.MobiAdEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    /**
     * Length in ms given to the shadow player; the countdowns below start from these 8 s.
     */
    private static final int DURATION = 8000;

    private Activity activity;
    /**
     * The proxy's URL for the shared server's video; the ads are expected to play this URL, not
     * the origin one.
     */
    private String proxyUrl;

    /**
     * start, quarter, half and threeQuarters are left empty; progress is checked through the
     * tracking requests the server receives instead.
     */
    static class Events implements MobiRewardVideoListener, MobiFullScreenVideoListenner {
        final List<String> events = new ArrayList<>();

        @Override public void onVideoComplete() { events.add("complete"); }
        @Override public void onVideoError() { events.add("error"); }
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdVideoBarClick() { events.add("barClick"); }
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onSkippedVideo() { events.add("skip"); }
        @Override public void start() { }
        @Override public void quarter() { }
        @Override public void half() { }
        @Override public void threeQuarters() { }
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes first so that init keeps this test's application and creates a fresh
        // proxy.
        TestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobiSdk.init(activity);
        // Robolectric's MediaPlayer decodes nothing: it is told the length of what it plays.
        proxyUrl = MobiSdk.getProxy().getProxyUrl(TestSupport.server.baseUrl().replace("/adx_sdk/", "/media/video.mp4"));
        // Registered under the proxied URL because that is the data source the players get, as
        // checked later; a preparation delay of 0 lets prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // A real MediaPlayer starts at full volume; Robolectric's reports 0 until it is set.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setVolume(1, 1));
    }

    /**
     * Takes the intent that the show call started from the test's activity and checks that it
     * targets the expected class. It then builds that activity with the same intent through
     * create, start and resume. The intent is consumed, so each show matches exactly one call.
     */
    private <T extends Activity> ActivityController<T> startedActivity(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rewardVideoPlaysThroughTheProxyCountsDownTracksAndEnds() throws Exception {
        RewardVideoAd ad = Loads.reward(activity, "reward").ad();
        Events listener = new Events();
        ad.setRewardVideoListener(listener);

        ad.showRewardVideoAd(activity);
        ActivityController<RewardVideoActivity> controller = startedActivity(RewardVideoActivity.class);
        RewardVideoActivity video = controller.get();

        // The ad from the reward slot plays in portrait; the style 10201 test below expects
        // landscape instead.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertEquals("reward title", text(video, R.id.mobi_item_app_name));
        assertEquals("reward description", text(video, R.id.mobi_app_des));
        assertEquals("Install", text(video, R.id.mobi_item_btn_down));
        // The logo image arrives asynchronously, so this polls until its drawable is set.
        TestSupport.waitFor("the logo", () -> ((ImageView) video.findViewById(R.id.mobi_app_smallicon)).getDrawable() != null);
        // Only show so far: the video has neither completed nor failed.
        assertEquals(List.of("show"), listener.events);
        TestSupport.waitForHit("/track/reward/imp_track");
        TextureVideoView player = video.findViewById(R.id.mobi_texture_view);
        // The player must be given the proxy URL, not the origin one; that is also what makes
        // setUp's media info apply to it.
        assertEquals(DataSource.toDataSource(proxyUrl), shadowOf(player.getMediaPlayer()).getDataSource());
        // Whole seconds rounded down: 8, or 7 once the first tick comes a few ms after the start.
        int shown = Integer.parseInt(text(video, R.id.mobi_time_down));
        assertTrue(String.valueOf(shown), shown == 8 || shown == 7);

        MediaPlayer mediaPlayer = player.getMediaPlayer();
        // setUp's create listener sets every new player to volume 1, so a 0 here means the ad
        // muted it.
        assertEquals("starts muted", 0f, shadowOf(mediaPlayer).getLeftVolume(), 0);
        assertEquals(R.drawable.sound_off, shadowOf(((ImageView) video.findViewById(R.id.mobi_sounds_icon)).getDrawable()).getCreatedFromResId());
        View soundButton = video.findViewById(R.id.mobi_sounds_layout);
        // Each tap toggles both the icon and the volume: the first goes to sound_on at volume 1,
        // the second back to sound_off at 0.
        soundButton.performClick();
        assertEquals(R.drawable.sound_on, shadowOf(((ImageView) video.findViewById(R.id.mobi_sounds_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(1f, shadowOf(player.getMediaPlayer()).getLeftVolume(), 0);
        soundButton.performClick();
        assertEquals(R.drawable.sound_off, shadowOf(((ImageView) video.findViewById(R.id.mobi_sounds_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(0f, shadowOf(player.getMediaPlayer()).getLeftVolume(), 0);

        // Trace with shown = 8: seconds 1 to 7 show 7 down to 1 and the end page stays hidden. The
        // eighth second reaches the 8000 ms end, which shows the end page and hides the countdown.
        for (int second = 1; second <= 7; second++) {
            TestSupport.advance(1000);
            assertEquals(String.valueOf(shown - second), text(video, R.id.mobi_time_down));
        }
        View endPage = video.findViewById(R.id.mobi_reward_end_page);
        assertEquals(View.GONE, endPage.getVisibility());
        TestSupport.advance(1000);
        assertEquals(View.VISIBLE, endPage.getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.mobi_countdown_item).getVisibility());
        assertTrue(listener.events.contains("complete"));
        TestSupport.waitForHit("/track/reward/finish_play");
        // Each start and quartile mark must be tracked exactly once, not merely at least once.
        for (String mark : new String[]{"start_play", "first_quarter_play", "mid_play", "third_quarter_play"}) {
            TestSupport.waitForHit("/track/reward/" + mark);
            assertEquals(mark, 1, TestSupport.hits("/track/reward/" + mark));
        }

        // While the end page is shown, back is swallowed and the activity stays open; only the
        // close button finishes it.
        assertTrue("back is consumed", video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(video.isFinishing());
        endPage.performClick();
        assertTrue(listener.events.contains("barClick"));
        TestSupport.waitForHit("/track/reward/clk_track");
        endPage.findViewById(R.id.mobi_video_close).performClick();
        assertTrue(listener.events.contains("close"));
        assertTrue(video.isFinishing());
        // Closing must release the player; END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        // Destroying the activity must leave the class's listener and ad entry null.
        controller.destroy();
        assertListenerAndEntryCleared(RewardVideoActivity.class);
    }

    @Test
    public void fullScreenVideoOffersSkipAfterFiveSecondsAndSkipShowsTheEndPage() throws Exception {
        FullScreenVideoAd ad = Loads.fullScreen(activity, "fullvideo").ad();
        Events listener = new Events();
        ad.setFullScreenVideoListenner(listener);

        ad.showFullScreenVideoAd(activity);
        ActivityController<FullVideoActivity> controller = startedActivity(FullVideoActivity.class);
        FullVideoActivity video = controller.get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertEquals("fullvideo title", text(video, R.id.item_app_name));
        assertEquals("Install", text(video, R.id.mobi_btn_track));
        assertTrue(listener.events.contains("show"));
        TestSupport.waitForHit("/track/fullvideo/imp_track");
        MediaPlayer mediaPlayer = video.<TextureVideoView>findViewById(R.id.texture_view).getMediaPlayer();
        assertEquals("starts muted", 0f, shadowOf(mediaPlayer).getLeftVolume(), 0);
        View skip = video.findViewById(R.id.tv_skill);
        // Trace: after 4 s skip is still hidden and at 5 s it appears; by then 5 of the 8 s have
        // played, past the first quarter at 2 s.
        TestSupport.advance(4000);
        assertEquals(View.GONE, skip.getVisibility());
        TestSupport.advance(1000);
        assertEquals(View.VISIBLE, skip.getVisibility());
        TestSupport.waitForHit("/track/fullvideo/first_quarter_play");

        // Skipping must report skip, track skip_play, show the end page and hide the skip button.
        skip.performClick();
        assertTrue(listener.events.contains("skip"));
        TestSupport.waitForHit("/track/fullvideo/skip_play");
        assertEquals(View.VISIBLE, video.findViewById(R.id.end_page).getVisibility());
        assertEquals(View.GONE, skip.getVisibility());
        video.findViewById(R.id.mobi_video_close).performClick();
        assertTrue(listener.events.contains("close"));
        assertTrue(video.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        controller.destroy();
        assertListenerAndEntryCleared(FullVideoActivity.class);
    }

    /**
     * The fields are read with get(null), so they must be static; an instance field by that name
     * would make this throw NullPointerException.
     */
    private static void assertListenerAndEntryCleared(Class<? extends Activity> type) throws Exception {
        for (String name : new String[]{"mlistener", "adEntry"}) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            assertNull(type.getSimpleName() + "." + name, field.get(null));
        }
    }

    @Test
    public void aVideoThatFailsToLoadShowsTheEndPageAndReportsAnErrorNotACompletion() {
        // The player never gets ready and then reports an I/O error, as on a network failure.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(DURATION, -1));
        // With the -1 preparation delay registered just above for the same URL, this ad's player
        // never finishes preparing.
        RewardVideoAd reward = Loads.reward(activity, "reward").ad();
        Events rewardEvents = new Events();
        reward.setRewardVideoListener(rewardEvents);
        reward.showRewardVideoAd(activity);
        RewardVideoActivity rewardVideo = startedActivity(RewardVideoActivity.class).get();
        failToLoad(rewardVideo.findViewById(R.id.mobi_texture_view));
        assertEquals(View.VISIBLE, rewardVideo.findViewById(R.id.mobi_reward_end_page).getVisibility());
        // Exactly show then error: a failed load must not also be reported as complete.
        assertEquals(List.of("show", "error"), rewardEvents.events);

        // The same activity starts the second ad; startedActivity already consumed the first
        // intent, so it picks up the new one.
        FullScreenVideoAd full = Loads.fullScreen(activity, "fullvideo").ad();
        Events fullEvents = new Events();
        full.setFullScreenVideoListenner(fullEvents);
        full.showFullScreenVideoAd(activity);
        FullVideoActivity fullVideo = startedActivity(FullVideoActivity.class).get();
        failToLoad(fullVideo.findViewById(R.id.texture_view));
        assertEquals(View.VISIBLE, fullVideo.findViewById(R.id.end_page).getVisibility());
        assertEquals(List.of("show", "error"), fullEvents.events);
        fullVideo.findViewById(R.id.mobi_video_close).performClick();
        assertTrue(fullVideo.isFinishing());
    }

    /**
     * Lets one second pass, confirms the player is still preparing, then fires its error listener
     * with an I/O extra; the loading spinner must be hidden afterwards.
     */
    private static void failToLoad(TextureVideoView player) {
        TestSupport.advance(1000);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player.getMediaPlayer()).getState());
        shadowOf(player.getMediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(View.GONE, player.getRootView().findViewById(R.id.mobi_video_progressBar).getVisibility());
    }

    @Test
    public void leavingTheAppPausesVideoAndCountdownAndComingBackGoesOnFromWhereTheyWere() {
        RewardVideoAd ad = Loads.reward(activity, "reward").ad();
        ad.showRewardVideoAd(activity);
        ActivityController<RewardVideoActivity> controller = startedActivity(RewardVideoActivity.class);
        RewardVideoActivity video = controller.get();
        TextureVideoView player = video.findViewById(R.id.mobi_texture_view);
        TestSupport.advance(2000);
        // Taken after 2 s of play so it can be compared once the activity has been paused.
        String shown = text(video, R.id.mobi_time_down);

        // Pausing and stopping must pause the player and freeze the countdown. Ten further seconds
        // change neither, and the end page stays hidden even though more than 8 s of simulated
        // time have passed since the start.
        controller.pause().stop();
        assertFalse(player.getMediaPlayer().isPlaying());
        TestSupport.advance(10000);
        assertEquals(shown, text(video, R.id.mobi_time_down));
        View endPage = video.findViewById(R.id.mobi_reward_end_page);
        assertEquals(View.GONE, endPage.getVisibility());

        // Trace after resume: 2 s played before the pause plus 5.5 s makes 7.5 s, short of 8, so
        // no end page yet; one more second passes 8 and shows it.
        controller.restart().resume();
        assertTrue(player.getMediaPlayer().isPlaying());
        TestSupport.advance(5500);
        assertEquals("7.5 s of the 8 played", View.GONE, endPage.getVisibility());
        TestSupport.advance(1000);
        assertEquals(View.VISIBLE, endPage.getVisibility());
    }

    @Test
    public void otherStylesPlayInLandscapeWithTheLandscapeEndPage() {
        // A hand-built entry with style 10201 is passed as the ENTRY extra, so both activities are
        // built without loading an ad.
        MobiAdEntry.MobiAdListEntry entry = new MobiAdEntry.MobiAdListEntry();
        entry.setStyle(10201);
        for (Class<? extends Activity> type : List.of(RewardVideoActivity.class, FullVideoActivity.class)) {
            Activity video = Robolectric.buildActivity(type, new Intent(activity, type).putExtra("ENTRY", entry)).setup().get();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
            // The landscape end page lays out the icon's parent horizontally.
            assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) video.findViewById(R.id.mobi_app_icon).getParent()).getOrientation());
        }
    }

    @Test
    public void theProxyStreamsTheVideoAndRangesThenServesItsCompleteCacheFileWithoutTheOrigin() throws Exception {
        // A separate server acts as the origin, so it can be stopped without stopping
        // TestSupport.server.
        AdServer origin = new AdServer(TestSupport.STUBS, 0);
        String url = "http://127.0.0.1:" + origin.port() + "/media/video.mp4";
        byte[] video = Files.readAllBytes(new File(TestSupport.STUBS, "media/video.mp4").toPath());
        // copyOfRange's end index is exclusive, so indices 100 to 199 are the 100 bytes that the
        // inclusive HTTP range 100-199 asks for.
        byte[] slice = Arrays.copyOfRange(video, 100, 200);
        String proxied = MobiSdk.getProxy().getProxyUrl(url);
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:"));

        // A range request must get 206 with just the slice, and a plain request 200 with the whole
        // file.
        assertArrayEquals(slice, read(proxied, "bytes=100-199", 206));
        assertArrayEquals(video, read(proxied, null, 200));
        // The cache file lives in the app's cache dir under video-cache, named by
        // Md5FileNameGenerator from the origin URL.
        File cached = new File(activity.getCacheDir(), "video-cache/" + new Md5FileNameGenerator().generate(url));
        TestSupport.waitFor("the complete cache file", cached::exists);
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        // With the origin stopped, every read below must come from the cache file: the whole file,
        // the same slice, and an open-ended range from byte 2000 to the end.
        origin.stop();

        assertArrayEquals(video, read(proxied, null, 200));
        assertArrayEquals(slice, read(proxied, "bytes=100-199", 206));
        assertArrayEquals(Arrays.copyOfRange(video, 2000, video.length), read(proxied, "bytes=2000-", 206));
    }

    private static byte[] read(String url, String range, int expectedCode) throws Exception {
        // Proxy.NO_PROXY connects straight to the loopback address even when a system HTTP proxy
        // is set.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // The status is checked before the body is read, so a wrong answer fails on its code
        // rather than on a read error.
        assertEquals(expectedCode, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
