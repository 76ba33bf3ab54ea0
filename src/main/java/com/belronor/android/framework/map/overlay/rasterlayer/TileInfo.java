package com.belronor.android.framework.map.overlay.rasterlayer;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * One Web-Mercator tile of a viewport: its index, its size and top-left corner on screen, and its
 * geographical bounds.
 */
public interface TileInfo {

    int getZoom();

    int getX();

    int getY();

    /**
     * Top-left corner in screen pixels. TileImage.draw places the image from here.
     */
    PointF getScreenPoint();

    int getTileSize();

    LatLngBounds getBounds();

    boolean isInitialized();
}
