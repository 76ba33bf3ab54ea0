package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.overlayrender.Cancelable;

/**
 * What a raster layer overlay draws from: the tile images of the frame shown, and the frame
 * stepping of a looping layer.
 */
public interface RasterLayerParameters {

    /**
     * Blocks until the image is loaded.
     *
     * @return the tile's image in the shown frame, or null when there is none or the load was
     *         canceled
     */
    TileImage loadTileImage(RasterTile tile, Cancelable cancelable);

    /**
     * Shows the frame with the given index.
     */
    void showFrame(int index);
}
