package com.belronor.android.framework.map.settings.geodata;

/**
 * Draws a polygon outlined in its colour and filled with the same colour at a quarter of its
 * alpha.
 */
public class PolygonStyleProvider {
    private static final float STROKE_WIDTH = 2f;

    public PolygonOverlayStyle getStyle(GeoOverlayPolygon polygon) {
        int color = polygon.getColor();
        // The unsigned shift keeps alpha in 0..255 before it is quartered, and RGB is kept.
        // Example: 0xFF3366CC gives 0x3F3366CC, since 255 / 4 = 63.
        int fill = ((color >>> 24) / 4) << 24 | (color & 0x00FFFFFF);
        return new PolygonOverlayStyle(color, fill, STROKE_WIDTH);
    }
}
