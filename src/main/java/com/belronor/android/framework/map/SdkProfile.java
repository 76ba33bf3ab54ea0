package com.belronor.android.framework.map;

import android.util.Base64;

import app.map.util.ObjectHelper;

/**
 * Application Configuration contains key that defines the package (product) and
 * provides the name of the configuration file with baseline application
 * configuration defaults.
 */
public final class SdkProfile {
    private final String configFileName;
    private final boolean hasWeather;
    private final boolean hasTraffic;
    private final boolean hasMapLayers;

    /**
     * Create SDK config using the specified key
     * 
     * @param key Specify What SDK will be used
     */
    private SdkProfile(String key) {
        // Each branch compares the key with a Base64-decoded constant. The first match fixes the
        // config file name and the three feature flags.
        if (matchesKey(key, "N0I0OTY2REUtOTM2Ri00QTg4LUJENDUtOTVGREE2OTc3NjZG")) {
            this.configFileName = "weather_sdk_map_config.xml";
            this.hasWeather = false;
            this.hasTraffic = false;
            this.hasMapLayers = true;
        } else if (matchesKey(key, "M0MzMzg4QjMtRDYzMy00RDQyLUExMzYtQzJCNkRGMzNCQTE4")) {
            this.configFileName = "traffic_sdk_map_config.xml";
            this.hasWeather = false;
            this.hasTraffic = true;
            this.hasMapLayers = true;
        } else if (matchesKey(key, "RDc4MEEzQTEtNTdDNy00MDA0LTgwOTMtRjk2RjYwMEIzMzk3")) {
            this.configFileName = "full_sdk_map_config.xml";
            this.hasWeather = false;
            this.hasTraffic = true;
            this.hasMapLayers = true;
        } else if (matchesKey(key, "QzZBNkYxQkYtMEE4QS00RkQ4LTg3MkEtMkZBN0YyNjc4MTIx")) {
            this.configFileName = "weather_sdk_map_config.xml";
            this.hasWeather = true;
            this.hasTraffic = false;
            this.hasMapLayers = true;
        } else if (matchesKey(key, "NUMzOTM4RjgtREJFMy00NUM2LUFFRjgtREIzNjhEOEY5M0Y=")) {
            this.configFileName = "full_sdk_map_config.xml";
            this.hasWeather = true;
            this.hasTraffic = true;
            this.hasMapLayers = true;
        } else {
            this.configFileName = "undefined_sdk_map_config.xml";
            this.hasWeather = false;
            this.hasTraffic = false;
            this.hasMapLayers = false;
        }
    }

    /**
     * Create SDK config using the specified key
     * 
     * @param key Specify What SDK will be used
     */
    public static SdkProfile of(String key) {
        return new SdkProfile(key);
    }

    /**
     * Checks whether the given value equals the Base64 decoded key
     */
    private static boolean matchesKey(String keyStr, final String encodedKey) {
        // The constant is decoded on every call, and decoding happens once per branch until one
        // matches.
        String encodedKeyStr = new String(Base64.decode(encodedKey, Base64.DEFAULT));
        // Null-tolerant comparison, so a null key falls through to the else branch.
        return ObjectHelper.areEqual(keyStr, encodedKeyStr);
    }

    String getConfigFileName() {
        return this.configFileName;
    }

    /**
     * @return the weather flag of this profile
     */
    boolean isWeather() {
        return this.hasWeather;
    }

    /**
     * @return the traffic flag of this profile
     */
    boolean isTraffic() {
        return this.hasTraffic;
    }

    /**
     * @return the map layers flag of this profile
     */
    boolean isMapLayers() {
        return this.hasMapLayers;
    }
}
