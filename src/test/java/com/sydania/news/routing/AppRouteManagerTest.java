/*
 * Drives the AppRouteManager singleton with a /web/internal/ route whose tail is a URL-encoded
 * link, then reads the activity it started from Robolectric's shadow application. The started
 * intent must target WebActivity and carry the decoded link. Its ad-suppressed extra is true for a
 * section with showAds off and false when no section is passed.
 */
package com.sydania.news.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sydania.news.activity.WebActivity;
import com.sydania.news.model.config.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** An internal web route opens the web screen with ads as its section allows. */
@RunWith(RobolectricTestRunner.class)
public class AppRouteManagerTest {

    @Test
    public void internalWebRouteSuppressesAdsOnlyForASectionWithoutAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The link is URL-encoded so its colon and slashes stay inside one route segment; navigate
        // is expected to decode it back to the plain URL.
        String route = "/web/internal/" + URLEncoder.encode("https://news.example/page", "UTF-8");
        Section noAds = new Section("Sponsored");
        noAds.showAds = false;

        AppRouteManager.INSTANCE.navigate(app, route, noAds);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/page", web.getStringExtra("arg_link"));
        assertTrue(web.getBooleanExtra("arg_ad_suppressed", false));

        AppRouteManager.INSTANCE.navigate(app, route, null);
        // The default of true makes this strict: it passes only if the extra is present and false,
        // not merely absent.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("arg_ad_suppressed", true));
    }
}
