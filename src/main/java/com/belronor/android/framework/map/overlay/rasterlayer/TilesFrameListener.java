package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * Told when another frame of the active raster layer is shown.
 */
public interface TilesFrameListener {

    /**
     * Called on whichever thread showed the frame or finished loading the layer.
     */
    void onRasterLayerTilesFrameChanged(RasterLayerFrameState frameState);
}
