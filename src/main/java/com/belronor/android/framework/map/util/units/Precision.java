package com.belronor.android.framework.map.util.units;

import java.util.Locale;

/**
 * Height units a layer can display; parse falls back to FEET.
 */
public enum Precision {
    FEET, METER;

    /**
     * Null or unknown names yield FEET rather than an exception.
     */
    public static Precision parse(String name) {
        if (name != null) {
            try {
                // Case-insensitive but not trimmed: "meter" gives METER, while "meters" or "m"
                // falls back to FEET.
                return Precision.valueOf(name.toUpperCase(Locale.getDefault()));
            } catch (IllegalArgumentException ignore) {
            }
        }

        return FEET;
    }
}
