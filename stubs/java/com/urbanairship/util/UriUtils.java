/*
 * Stand-in for the Urban Airship SDK's UriUtils (no Urban Airship artifact is served here).
 */
package com.urbanairship.util;

import android.net.Uri;

public final class UriUtils {

    private UriUtils() {
    }

    /** The parsed Uri, or null for a null or empty string. */
    public static Uri parse(String value) {
        return value == null || value.isEmpty() ? null : Uri.parse(value);
    }
}
