/*
 * Immutable drawing style of a polygon: stroke colour, fill colour and stroke width, all fixed at
 * construction.
 */
package com.belronor.android.framework.map.settings.geodata;

/**
 * How a polygon is drawn.
 */
public class PolygonOverlayStyle {
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    /**
     * PolygonStyleProvider passes the polygon's ARGB colour as stroke and a quarter-alpha copy as
     * fill.
     */
    public PolygonOverlayStyle(int strokeColor, int fillColor, float strokeWidth) {
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
