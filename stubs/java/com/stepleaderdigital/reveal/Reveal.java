/*
 * Stand-in for the Reveal audience SDK's Reveal (not served here). Nothing in the app gives it an
 * API key or segments (TrackingConfig.revealApiKey is never read), so it has no segment key and no
 * segments.
 */
package com.stepleaderdigital.reveal;

import java.util.ArrayList;
import java.util.List;

public class Reveal {
    private static final Reveal INSTANCE = new Reveal();

    public static Reveal getInstance() {
        return INSTANCE;
    }

    public String getSegmentKey() {
        return null;
    }

    public List<String> getSegments() {
        return new ArrayList<>();
    }
}
