/*
 * Uses WebActivity to check how a screen handles a loaded advertising config. Opened normally, the
 * screen shows a banner with content and builds an ad manager, and it hides the banner while a
 * fragment is full screen. Opened with ads suppressed, it shows an empty, gone banner and has no
 * ad manager.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.appconfig.TestAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens show the config's banner below their content unless they suppress ads. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void loadConfig() throws Exception {
        // Loaded before each test so that each screen reads it when created; it gives a banner
        // entry, one network, an ad target and an interstitial setting.
        TestAppConfig.load("{\"customer\":{\"appId\":\"news\"},\"advertising\":{\"bannerAd\":{},"
                + "\"networks\":[{\"type\":\"dfp\",\"adNetworkKey\":\"/1234/news/{AD_TARGET}\",\"adSplit\":100}],"
                + "\"adTargets\":[{\"target\":\"home\"}],\"interstitialAd\":{\"triggerEvent\":\"swipe\",\"adFrequency\":3}}}");
    }

    private WebActivity webScreen(boolean adsSuppressed) {
        // The last argument of newInstance is the ads-suppressed flag that the two tests vary.
        return Robolectric.buildActivity(WebActivity.class, WebActivity.newInstance(
                RuntimeEnvironment.getApplication(), "Weather", "https://news.example/page", adsSuppressed))
                .setup().get();
    }

    @Test
    public void bannerLoadsBelowTheScreen() {
        WebActivity web = webScreen(false);

        ViewGroup banner = (ViewGroup) web.getBannerAdView();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildCount() > 0);
        assertTrue(web.adManager != null);

        // a full-screen video hides the banner until it leaves full screen
        web.activateFragmentFullscreen(true);
        assertEquals(View.GONE, banner.getVisibility());
        // Full screen also hides the action bar along with the banner.
        assertFalse(web.getSupportActionBar().isShowing());
        web.activateFragmentFullscreen(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void suppressedScreenShowsNoAds() {
        WebActivity web = webScreen(true);

        ViewGroup banner = (ViewGroup) web.getBannerAdView();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        // Suppression means no ad manager is made at all, not just a hidden banner.
        assertNull(web.adManager);
    }
}
