package com.belronor.android.framework.map.settings.geodata;

import java.util.LinkedHashMap;

/**
 * Overlays keyed by their id, in the order added; an overlay added again under the same id
 * replaces the earlier one.
 */
public class GeoOverlayMap extends LinkedHashMap<String, GeoOverlay> {
    private static final long serialVersionUID = 4817126935577712183L;

    public void add(GeoOverlay overlay) {
        // The key is the id at the time of adding. An overlay with no layer goes under null, and a
        // later layer change does not re-key it.
        put(overlay.getId(), overlay);
    }
}
