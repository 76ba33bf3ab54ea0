package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * The index of a tile whose image is asked for; pooled, so it is released once the image is
 * loaded.
 */
public interface RasterTile {

    int getZoom();

    int getX();

    int getY();

    boolean isInitialized();

    /**
     * Gives the tile back to its pool. The tile must not be used afterwards.
     */
    void release();
}
