package com.belronor.android.framework.map.util.units;

import java.util.Locale;

/**
 * Pressure units a layer can display; parse falls back to INCHES.
 */
public enum NumberFormat {
    INCHES, MILLIBARS;

    /**
     * Null or unknown names yield INCHES rather than an exception.
     */
    public static NumberFormat parse(String name) {
        if (name != null) {
            try {
                // Case is ignored, so "millibars" parses too; Locale.ROOT keeps upper-casing the
                // same whatever the device locale.
                return NumberFormat.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignore) {
            }
        }

        return INCHES;
    }
}
