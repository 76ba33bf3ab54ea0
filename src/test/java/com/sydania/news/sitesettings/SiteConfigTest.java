package com.sydania.news.sitesettings;

import static org.junit.Assert.assertTrue;

import com.sydania.news.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SiteConfigService;

/** The site config script comes through Retrofit, OkHttp and commons-io and sets the ABR flag. */
@RunWith(RobolectricTestRunner.class)
public class SiteConfigTest {
    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register("demo.images.newsplatform.example", new SiteConfigService()));

    @Test
    public void abrStreamingFlagIsReadFromTheCustomersScript() {
        assertTrue(SiteConfig.isAbrStreamingEnabled("demo"));
    }
}
