/*
 * Checks banner ads built from an advertising config. config() installs a config with the given
 * networks, a home ad target and a tracking id, and starts analytics so hits can be counted from a
 * mark. The banner tests load into a BorderAdUnit or into a container through an AdViewFactory
 * view, idle the main looper so the loaded view is attached, then click it and compare the hits
 * recorded since the mark. The other tests call AdNetworkProvider repeatedly to check the split,
 * and AdTargetHelper to check how an ad unit id is formed from targets.
 */
package com.sydania.news.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sydania.news.AppConfigs;
import com.sydania.news.facebook.AdNetworkProvider;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.AdTargetHelper;
import com.sydania.news.ui.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Banners through the ads stand-in: the network and ad unit the config gives, attached once loaded, tracked. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static AppConfig config(String networks) throws Exception {
        // The networks string is spliced raw into the JSON array, so callers pass one or more
        // complete network objects separated by commas.
        AppConfig config = AppConfigs.use("{\"customer\": {\"id\": \"sydania\"}, \"tracking\": {\"googleTrackingId\": \"UA-PARTNER-1\"},"
                + " \"advertising\": {\"bannerAd\": {}, \"adTargets\": [{\"target\": \"home\"}], \"networks\": [" + networks + "]}}");
        // Started once the config is installed; the tests read hits through AppConfigs.hitCount
        // and hitsSince.
        AppConfigs.startAnalytics();
        return config;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the loaded banner gets
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void borderUnitShowsAnAdMobBannerOnceLoadedAndTracksItsOpening() throws Exception {
        // {AD_TARGET} is filled with the config's home target, giving the key ending in /home; a
        // split of 100 makes this the only network picked.
        AppConfig config = config("{\"type\": \"admob\", \"adNetworkKey\": \"ca-app-pub-1/{AD_TARGET}\", \"adSplit\": 100}");
        int mark = AppConfigs.hitCount();
        BorderAdUnit unit = new BorderAdUnit(context);
        unit.setAdBehavior(config.advertising);

        unit.reloadNetworkAd();
        // Nothing is attached until the load completes, which happens only once the looper is
        // idled.
        assertEquals(0, unit.getChildCount());
        idle();

        AdView banner = (AdView) unit.getChildAt(0);
        assertEquals("ca-app-pub-1/home", banner.getAdUnitId());
        assertEquals(AdSize.SMART_BANNER, banner.getAdSize());
        // A click on the banner's first child records a single open hit; this unit records no view
        // hit.
        banner.getChildAt(0).performClick();
        assertEquals(Collections.singletonList("open_advertisement banner"), AppConfigs.hitsSince(mark));
    }

    @Test
    public void inlineDfpBannerTracksItsViewAndOpening() throws Exception {
        config("{\"type\": \"DFP\", \"adNetworkKey\": \"/1234/news/{AD_TARGET}\", \"adSplit\": 100}");
        int mark = AppConfigs.hitCount();
        FrameLayout container = new FrameLayout(context);

        // With an empty target the placeholder drops out along with its leading slash, so
        // /1234/news/{AD_TARGET} becomes /1234/news.
        BannerAdView adView = AdViewFactory.createAdView(context, "", true, null, "https://news.example/story/1");
        adView.load(container);
        idle();

        PublisherAdView banner = (PublisherAdView) container.getChildAt(0);
        assertEquals("/1234/news", banner.getAdUnitId());
        // Inline banners use the fixed BANNER size, unlike the SMART_BANNER of the border unit.
        assertEquals(AdSize.BANNER, banner.getAdSize());
        banner.getChildAt(0).performClick();
        // The inline banner records a view hit when shown as well as an open hit on the click.
        assertEquals(Arrays.asList("view_advertisement content_page_inline", "open_advertisement content_page_inline"),
                AppConfigs.hitsSince(mark));
    }

    @Test
    public void adNetworkIsPickedByItsShareOfTheSplit() throws Exception {
        config("{\"type\": \"admob\", \"adNetworkKey\": \"never\", \"adSplit\": 0}, {\"type\": \"dfp\", \"adNetworkKey\": \"half\", \"adSplit\": 50}");
        Set<String> picked = new HashSet<>();
        // With each outcome at half the share, 300 draws make missing either one practically
        // impossible.
        for (int i = 0; i < 300; i++) {
            Advertising.AdNetwork network = AdNetworkProvider.getAdNetwork();
            // A null network is stored as a null element, so the set can hold null alongside keys.
            picked.add(network == null ? null : network.adNetworkKey);
        }
        // a split of 0 never wins; the share the splits leave picks no network
        assertEquals(new HashSet<>(Arrays.asList("half", null)), picked);
    }

    @Test
    public void adUnitTakesTheSectionsTargetElseTheGlobalOne() throws Exception {
        config("{\"type\": \"dfp\", \"adNetworkKey\": \"/1234/{AD_TARGET}\", \"adSplit\": 100}");
        // A section with its own target, news/local, overrides the global home target; a section
        // with an empty list falls back to home.
        Section local = new Section(Collections.singletonList(new Advertising.AdTarget("news/local")));
        Section plain = new Section(Collections.emptyList());

        assertEquals("/1234/news/local", adUnit(AdTargetHelper.getAdTarget(local)));
        assertEquals("/1234/home", adUnit(AdTargetHelper.getAdTarget(plain)));
        // With ads turned off in preferences, the target is dropped and only the base /1234
        // remains.
        PrefUtils.setPref("enable_ads", false);
        assertEquals("/1234", adUnit(AdTargetHelper.getAdTarget(plain)));
        // The adorned target is lower-cased with the slash, space and question mark removed:
        // News/Local Weather? becomes newslocalweather.
        assertEquals("newslocalweather", AdTargetHelper.getAdornAdTarget("News/Local Weather?"));
    }

    /**
     * Builds a non-inline view for the target and reads back the ad unit id it was given.
     */
    private String adUnit(String target) {
        return ((PublisherAdView) AdViewFactory.createAdView(context, target, false, null).getView()).getAdUnitId();
    }
}
