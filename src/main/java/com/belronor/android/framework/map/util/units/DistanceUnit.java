package com.belronor.android.framework.map.util.units;

import java.util.Locale;

/**
 * Distance units a layer can display; parse falls back to MILES.
 */
public enum DistanceUnit {
    MILES, KM, NMI;

    /**
     * Null or unknown names yield MILES rather than an exception.
     */
    public static DistanceUnit parse(String uom) {
        if (uom != null) {
            try {
                return DistanceUnit.valueOf(uom.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignore) {
            }
        }

        return MILES;
    }
}
