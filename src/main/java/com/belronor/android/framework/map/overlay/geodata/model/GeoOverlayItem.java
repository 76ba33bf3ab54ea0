package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A geo data object as drawn on the map and found by a tap.
 */
public interface GeoOverlayItem {
}
