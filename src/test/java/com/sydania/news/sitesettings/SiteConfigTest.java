package com.sydania.news.sitesettings;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SiteConfigService;
import stubs.server.StandInServer;

/** The site config script comes through Retrofit, OkHttp and commons-io and sets the ABR flag. */
@RunWith(RobolectricTestRunner.class)
public class SiteConfigTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().register("demo.images.newsplatform.example", new SiteConfigService());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void abrStreamingFlagIsReadFromTheCustomersScript() {
        assertTrue(SiteConfig.isAbrStreamingEnabled("demo"));
    }
}
