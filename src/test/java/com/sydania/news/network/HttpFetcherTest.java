package com.sydania.news.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydania.news.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubs.server.SiteConfigService;
import stubs.server.StandInServer;

/** Content fetched over HttpURLConnection through the server setting, read whole by commons-io. */
@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {
    /**
     * The rule's lambda registers SiteConfigService for the one host that both URLs below use.
     */
    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register("demo.images.newsplatform.example", new SiteConfigService()));

    @Test
    public void fetchesTheWholeBodyAndGivesNullForAFailedRequest() throws Exception {
        // The expected body is the fixture's bytes decoded as UTF-8, so a body that was cut short
        // or re-encoded would fail the comparison.
        String expected = new String(StandInServer.data("siteconfig/demo.js"), StandardCharsets.UTF_8);

        assertEquals(expected, HttpFetcher.fetchContent(
                "https://demo.images.newsplatform.example/interface/js/wnaffiliateconfig.js"));
        // Same host but a path the service does not serve; the fetcher reports that failed request
        // as null.
        assertNull(HttpFetcher.fetchContent(
                "https://demo.images.newsplatform.example/interface/js/missing.js"));
    }
}
