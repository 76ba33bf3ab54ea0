package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.util.option.FeatureChecker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A titled group of overlays shown together in the overlay settings; titles are kept by language.
 */
public class GeoOverlayGroup {
    private final FeatureChecker features;
    /**
     * Keyed by language code; a second title for the same language replaces the first.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>(2);
    private final GeoOverlayMap overlays = new GeoOverlayMap();

    public GeoOverlayGroup(FeatureChecker features) {
        this.features = features;
    }

    public void putAttribute(String language, String title) {
        attributes.put(language, title);
    }

    public void addOverlay(GeoOverlay overlay) {
        // An overlay whose id is already present replaces the earlier one but keeps the earlier
        // position in iteration order.
        overlays.add(overlay);
    }

    /**
     * @return the group's overlays keyed by id, in the order added
     */
    public Map<String, GeoOverlay> getOverlays() {
        // The live map; changes to it change the group.
        return overlays;
    }
}
