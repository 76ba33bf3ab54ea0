package com.belronor.android.framework.map.util.units;

import java.util.Locale;

/**
 * Wind speed units a layer can display; parse falls back to MPH.
 */
public enum SpeedUnit {
    MPH, KPH;

    /**
     * Null or unknown names yield MPH rather than an exception.
     */
    public static SpeedUnit parse(String name) {
        if (name != null) {
            try {
                // Case-insensitive but not trimmed: "kph" gives KPH, while " kph" falls back to
                // MPH.
                return SpeedUnit.valueOf(name.toUpperCase(Locale.getDefault()));
            } catch (IllegalArgumentException ignore) {
            }
        }

        return MPH;
    }
}
