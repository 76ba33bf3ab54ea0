package com.belronor.android.framework.map.util.option;

import java.util.Locale;

/**
 * Status of a feature option as written in the Features configuration.
 */
public enum OptionStatus {
    ENABLED, DISABLED, IAPCONFIRMATION;

    /**
     * Case-insensitive; null or unknown text gives DISABLED.
     */
    public static OptionStatus parse(String status) {
        if (status != null) {
            try {
                // Trimmed and upper-cased in Locale.ROOT, so " enabled " gives ENABLED whatever
                // the device language.
                return valueOf(status.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignore) {
            }
        }
        // Unparsable text turns the feature off rather than failing.
        return DISABLED;
    }
}
