/*
 * Holds two id-keyed maps of definitions and hands out a parser bound to this store. The getters
 * return the held maps themselves, and the setters swap in whole new maps rather than merging into
 * the old ones.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.radar.LayerDataSource;
import com.belronor.android.framework.map.settings.geodata.GeoLayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The raster layer and geodata overlay definitions read from the map layers document, keyed by
 * their id attribute.
 */
class LayerDefinitionStore implements ParserProvider {
    /**
     * Both start as empty maps, so the getters give empty maps, not null, before any document has
     * been parsed.
     */
    private Map<String, LayerDataSource> layers = new HashMap<String, LayerDataSource>();
    private Map<String, GeoLayer> overlays = new HashMap<String, GeoLayer>();

    @Override
    public ElementParser createParser() {
        return new LayerDefinitionsParser(this);
    }

    Map<String, LayerDataSource> getLayers() {
        return layers;
    }

    void setLayers(Map<String, LayerDataSource> layers) {
        this.layers = layers;
    }

    Map<String, GeoLayer> getOverlays() {
        return overlays;
    }

    void setOverlays(Map<String, GeoLayer> overlays) {
        this.overlays = overlays;
    }
}
