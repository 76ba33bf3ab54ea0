/*
 * Checks where AppConfigManager takes the app config from at start. A successful download is
 * parsed, saved to a file, and its ETag is stored in preferences. A later not-modified answer
 * keeps the very object already parsed. A failed request falls back to the saved file and then to
 * the config bundled with the app. Each scenario calls AppConfigs.newProcess() before
 * initialize(), and initialize() blocks until the listener has counted one more onInitialized.
 */
package com.sydania.news.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.ui.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import stubs.server.ConfigService;
import stubs.server.SiteConfigService;
import stubs.server.StandInServer;

/**
 * Where the app config comes from: the server with its ETag, else the downloaded, else the bundled
 * file. In the start-up tests' sandbox, as the config it loads stays for the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class AppConfigManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getInstance gives the process's shared manager, so the config it holds carries over between
     * the two initialize calls in a test, which the not-modified check depends on.
     */
    private final AppConfigManager manager = AppConfigManager.getInstance();
    @Rule
    public final ServerRule standIn = new ServerRule(server -> { });
    private int initialized;

    /**
     * Only successful initializations are counted; onInitializationFailed leaves the count
     * unchanged, so a failure does not end the wait in initialize().
     */
    private final AppConfigManager.Listener listener = new AppConfigManager.Listener() {
        @Override
        public void onInitialized(boolean didDownloadConfig) {
            initialized++;
        }

        @Override
        public void onInitializationFailed(String reason) {
        }
    };

    private void initialize() {
        // The count is taken before the call, so the wait ends on this call's own callback and not
        // on one left from an earlier initialize.
        int before = initialized;
        manager.initialize(listener);
        AppConfigs.await(() -> initialized > before);
    }

    @Test
    public void aDownloadIsKeptWithItsETagAndNotModifiedKeepsIt() throws Exception {
        ConfigService.register(standIn.server);
        standIn.server.register("demo.images.newsplatform.example", new SiteConfigService());
        AppConfigs.newProcess();
        initialize();
        AppConfig downloaded = manager.getParentAppConfig();
        // the site config turns adaptive bitrate streaming on, and only that
        assertTrue(downloaded.abrStreamingEnabled);
        assertFalse(downloaded.severeWeatherPresent);
        assertEquals(StandInServer.eTag(StandInServer.data("config/news.json")),
                PrefUtils.getPref("app_config_e_tag_news", ""));
        assertTrue(context.getFileStreamPath("downloaded_app_config_news.json").exists());

        initialize();

        // 304: the config already held stays, not one parsed anew
        assertSame(downloaded, manager.getParentAppConfig());
    }

    @Test
    public void aFailedRequestFallsBackToTheDownloadedThenTheBundledConfig() throws Exception {
        // the config server is not there: every request fails
        try (FileOutputStream out = context.openFileOutput("downloaded_app_config_news.json", Context.MODE_PRIVATE)) {
            // A minimal config written where the download is saved; its customer name shows which
            // source the manager used.
            out.write("{\"customer\": {\"name\": \"Downloaded\", \"appId\": \"demo\"}}".getBytes(StandardCharsets.UTF_8));
        }
        AppConfigs.newProcess();
        initialize();
        assertEquals("Downloaded", manager.getParentAppConfig().customer.name);

        // With the saved file deleted as well, the bundled config is the only source left,
        // recognised by its customer name.
        context.deleteFile("downloaded_app_config_news.json");
        AppConfigs.newProcess();
        initialize();
        assertEquals("Sydania News", manager.getParentAppConfig().customer.name);
    }
}
