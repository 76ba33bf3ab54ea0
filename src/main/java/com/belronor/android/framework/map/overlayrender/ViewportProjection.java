package com.belronor.android.framework.map.overlayrender;

import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileGrid;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Projection of a viewport (geographical bounds shown over a pixel width) between LatLng and
 * screen pixels. Instances are pooled: release() gives one back.
 */
public interface ViewportProjection {

    boolean hasBounds();

    /**
     * Writes into the caller's PointF rather than returning a new one.
     */
    void toScreenPoint(LatLng pos, PointF result) throws IllegalArgumentException;

    LatLng toLatLng(PointF point) throws IllegalArgumentException;

    double getWorldSize();

    LatLngBounds getBounds();

    /**
     * @return the Web-Mercator tile grid of the viewport, for projections that have one
     */
    RasterTileGrid getTileProvider();

    void setViewport(int sizeInPixels, LatLngBounds bounds);

    /**
     * After release the instance goes back to the pool and may be handed out again; isReleased
     * tells which state it is in.
     */
    void release();

    boolean isReleased();
}
