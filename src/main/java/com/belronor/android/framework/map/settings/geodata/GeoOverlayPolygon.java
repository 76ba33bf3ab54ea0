package com.belronor.android.framework.map.settings.geodata;

/**
 * A polygon an overlay draws, such as a warning area, coloured by its kind.
 */
public interface GeoOverlayPolygon {

    /**
     * @return the ARGB colour of the polygon's kind
     */
    int getColor();
}
