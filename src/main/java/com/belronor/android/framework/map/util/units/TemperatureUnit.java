package com.belronor.android.framework.map.util.units;

import java.util.Locale;

/**
 * Temperature units a layer can display; parse falls back to F.
 */
public enum TemperatureUnit {
    F, C;

    /**
     * Null or unknown names yield F rather than an exception.
     */
    public static TemperatureUnit parse(String name) {
        if (name != null) {
            try {
                // Case-insensitive but not trimmed: "c" gives C, while "celsius" falls back to F.
                return TemperatureUnit.valueOf(name.toUpperCase(Locale.getDefault()));
            } catch (IllegalArgumentException ignore) {
            }
        }

        return F;
    }
}
