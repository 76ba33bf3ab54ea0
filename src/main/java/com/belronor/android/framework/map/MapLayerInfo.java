/*
 * Read-only view of a map layer: display value, attributes, numeric value, id, name and fit with a
 * loop mode.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.radar.MapLayer;

import java.util.Map;

public interface MapLayerInfo {

    MapLayer getLayer();

    String getDisplayValue();

    Map<String, String> getAttributes();

    int getNumericValue();

    boolean matchesMode(LayerLoopMode mode);

    String getLayerId();

    String getName();
}
