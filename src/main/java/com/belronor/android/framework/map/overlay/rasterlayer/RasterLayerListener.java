package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * Told when the active raster layer changed, so the tiles shown so far are stale.
 */
public interface RasterLayerListener {

    /**
     * RasterLayerManager calls this on its frame-loading thread, not the main thread.
     */
    void onActiveRasterLayerStateChanged();
}
