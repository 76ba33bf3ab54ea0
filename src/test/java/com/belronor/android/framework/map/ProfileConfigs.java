package com.belronor.android.framework.map;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads the map configuration behind the SDK key check: the profile stays the one the (missing)
 * key selects, while the application stream is the given profile's bundled file, optionally
 * followed by a custom stream.
 */
public final class ProfileConfigs {

    private ProfileConfigs() {
    }

    public static MapSettingsManager load(String appConfigFile) {
        return load(appConfigFile, null);
    }

    /**
     * A null customXml means no custom stream. Otherwise its UTF-8 bytes follow the application
     * file.
     */
    static MapSettingsManager load(final String appConfigFile, final String customXml) {
        Context context = RuntimeEnvironment.getApplication();
        MapSettingsManager manager = new MapSettingsManager(context) {
            @Override
            protected InputStream openAppConfigStream(SdkProfile config) {
                // Ignores the profile passed in. The file is resolved relative to
                // MapSettingsManager's package.
                return MapSettingsManager.class.getResourceAsStream(appConfigFile);
            }

            @Override
            protected InputStream openCustomSettingsStream() {
                return customXml == null ? null
                        : new ByteArrayInputStream(customXml.getBytes(StandardCharsets.UTF_8));
            }
        };
        // A null key matches no profile, so the profile stays undefined while the streams above
        // supply the content.
        manager.loadConfig(SdkProfile.of(null));
        return manager;
    }
}
