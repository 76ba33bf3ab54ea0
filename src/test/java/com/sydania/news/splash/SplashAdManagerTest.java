package com.sydania.news.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.splash.SplashAdManager.DisplayState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import stubs.server.AdAssetService;
import stubs.server.StandInServer;

/** The launch sponsorship: its asset fetched with an ETag from the ad asset host, shown by the config's rules. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {

    private static final long MINUTE = 60_000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The file the manager writes the downloaded image to; the tests read it back, and overwrite
     * it to tell a fresh download from a kept copy.
     */
    private final File asset = context.getFileStreamPath("downloaded_sponsorship_asset.png");
    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register("adassets.example", new AdAssetService()));
    private Advertising.LaunchSponsorship sponsorship;
    private SplashAdManager manager;

    @Before
    public void setUp() throws Exception {
        // Shows on cold launch only, for 1000 ms, at least 60000 ms (one minute) and at most
        // 3600000 ms (one hour) apart, with probability 0. The test expects the downloaded bytes
        // to be those of the scale-1 source, not the scale-2 none.png.
        Advertising advertising = AppConfigs.use("{\"advertising\": {\"launchSponsorship\": {\"triggerEvents\": [\"cold-launch\"],"
                + " \"showDuration\": 1000, \"minTimeBetweenPresentation\": 60000, \"maxTimeBetweenPresentation\": 3600000, \"showProbability\": 0,"
                + " \"image\": {\"sources\": [{\"scale\": 2, \"url\": \"https://adassets.example/none.png\"},"
                + " {\"scale\": 1, \"url\": \"https://adassets.example/launch-sponsorship.png\"}]}}}}").advertising;
        sponsorship = advertising.launchSponsorship;
        // getInstance hands back one shared instance; without nulling it, a manager built in an
        // earlier test from an earlier config would be returned.
        Field instance = SplashAdManager.class.getDeclaredField("sharedInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = SplashAdManager.getInstance(advertising);
    }

    private static void awaitDownloads() {
        // The manager's downloads go through the dynamic client, so a dispatcher with no running
        // calls means they have finished.
        OkHttpClient client = (OkHttpClient) ApiClients.getClient("dynamic").callFactory();
        AppConfigs.await(() -> client.dispatcher().runningCallsCount() == 0);
        // the answers are handed to the main thread
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void assetIsFetchedThenShownOnTheNextLaunchWhileTheStoredOneStands() throws Exception {
        // Nothing is stored yet, so nothing shows; the call starts the download.
        assertEquals(DisplayState.UNKNOWN, manager.displaySplashAd(activity, true));
        awaitDownloads();
        assertArrayEquals(StandInServer.data("ads/launch-sponsorship.png"), Files.readAllBytes(asset.toPath()));
        // ETag values are quoted strings, so a stored ETag begins with a double quote.
        assertTrue(PrefUtils.getPref("sponsorship_ad_asset_e_tag", "").startsWith("\""));
        assertEquals(64, manager.readSponsorshipAdAsset().getWidth());

        // the next launch shows it and asks again with the ETag: 304 leaves the stored asset
        Files.write(asset.toPath(), "stored".getBytes(StandardCharsets.UTF_8));
        // The stored asset now shows, and the call asks again, sending the saved ETag.
        assertEquals(DisplayState.SPONSORSHIP, manager.displaySplashAd(activity, true));
        awaitDownloads();
        // The file still holds the marker bytes, so the conditional answer did not overwrite the
        // stored asset.
        assertEquals("stored", new String(Files.readAllBytes(asset.toPath()), StandardCharsets.UTF_8));
        assertFalse(manager.isSplashAdDone(true));
        // The 1000 ms showDuration must pass before the ad counts as done; sleeping 1100 ms leaves
        // a 100 ms margin.
        Thread.sleep(1100);
        assertTrue(manager.isSplashAdDone(true));
    }

    @Test
    public void sponsorshipShowsByTriggerTimeAndProbability() throws Exception {
        Files.write(asset.toPath(), StandInServer.data("ads/launch-sponsorship.png"));

        // false is not a cold launch, which is the only entry in triggerEvents, so nothing shows.
        assertEquals(DisplayState.UNKNOWN, manager.displaySplashAd(activity, false));
        // Half a minute since the last showing is under the 60000 ms minimum, so nothing shows.
        PrefUtils.setPref("sponsorship_ad_presentation_time", System.currentTimeMillis() - MINUTE / 2);
        assertEquals(DisplayState.UNKNOWN, manager.displaySplashAd(activity, true));
        PrefUtils.setPref("sponsorship_ad_presentation_time", System.currentTimeMillis() - 2 * MINUTE);
        // Between the minimum and the one-hour maximum, showing is left to showProbability; at 0,
        // none of the 500 calls may show.
        for (int i = 0; i < 500; i++) {
            assertEquals(DisplayState.UNKNOWN, manager.displaySplashAd(activity, true));
        }
        // At 100 the same state shows.
        sponsorship.showProbability = 100;
        assertEquals(DisplayState.SPONSORSHIP, manager.displaySplashAd(activity, true));
        sponsorship.showProbability = 0;
        // 61 minutes is past the 3600000 ms maximum, so the ad shows even at probability 0.
        PrefUtils.setPref("sponsorship_ad_presentation_time", System.currentTimeMillis() - 61 * MINUTE);
        assertEquals(DisplayState.SPONSORSHIP, manager.displaySplashAd(activity, true));
        // Lets the download that this showing started finish before the test ends.
        awaitDownloads();
    }
}
