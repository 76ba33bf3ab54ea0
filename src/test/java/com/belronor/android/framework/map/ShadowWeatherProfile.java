package com.belronor.android.framework.map;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Behind the SDK key check: a map started by the app, whose key matches no profile, loads the
 * weather profile's bundled configuration as ProfileConfigs does, while its profile stays the one
 * the key selects.
 */
@Implements(value = MapSettingsManager.class, isInAndroidSdk = false)
public class ShadowWeatherProfile {

    /**
     * Ignores the profile argument, so only the stream changes. The profile's own file name and
     * flags stay as the key selects them.
     */
    @Implementation
    protected InputStream openAppConfigStream(SdkProfile config) {
        return MapSettingsManager.class.getResourceAsStream("weather_sdk_map_config.xml");
    }
}
