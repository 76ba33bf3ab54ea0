package com.sydania.news.appconfig;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Gives the app a config the way a download leaves one: the JSON is saved as the app's downloaded
 * config and AppConfigManager reads it.
 */
public final class TestAppConfig {

    private TestAppConfig() {
    }

    /**
     * Overwrites any downloaded config for the app id, then loads the JSON as written, without a
     * request.
     */
    public static void load(String json) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The file name carries the app id from resources, so it is the file the manager reads for
        // this app.
        String appId = context.getString(com.sydania.news.R.string.frn_ams_app_id);
        try (FileOutputStream out = context.openFileOutput("downloaded_app_config_" + appId + ".json", Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The region is set to null before the local load reads the file just written.
        AppConfigManager.getInstance().selectRegion(null);
        AppConfigManager.getInstance().initializeLocally();
    }
}
