package com.belronor.android.framework.map.settings.geodata;

import java.util.ArrayList;

/**
 * The overlay groups of one settings set, in configuration order.
 */
public class GeoOverlayGroupSet extends ArrayList<GeoOverlayGroup> {
    private static final long serialVersionUID = -2290409741524262357L;

    /**
     * @return the overlay with that id from the first group holding one, or null
     */
    public GeoOverlay find(String id) {
        // Groups are searched in list order, so when two groups hold the same id the earlier group
        // wins.
        for (GeoOverlayGroup group : this) {
            // A null id matches an overlay that was added without a layer, because such overlays
            // are keyed under null.
            GeoOverlay overlay = group.getOverlays().get(id);
            if (overlay != null) {
                return overlay;
            }
        }
        return null;
    }

    public boolean containsOverlay(String id) {
        return find(id) != null;
    }
}
