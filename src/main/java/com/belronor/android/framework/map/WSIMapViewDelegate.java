package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Told by the WSIMapView what happens on its map: the frames and modes of the active raster layer,
 * the callouts it opens and closes, and the geodata overlays it updates.
 */
public interface WSIMapViewDelegate {

    /**
     * Another frame of the active raster layer is shown.
     *
     * @param downloadedModifiedTiles the index of the frame shown
     * @param totalModifiedTiles the number of frames
     * @param timeCode the frame's time, in milliseconds since 1970
     */
    void onActiveRasterLayerTilesFrameChanged(int downloadedModifiedTiles, int totalModifiedTiles, long timeCode);

    /**
     * Called only when the mode differs from the previous settings. The first settings never call
     * it.
     */
    void onActiveRasterLayerDataDisplayModeChanged(LayerLoopMode layerLoopMode);

    /**
     * The active raster layer has no frames to show.
     */
    void onActiveRasterLayerTilesUpdateFailed();

    /**
     * Follows the same rule as the data display mode.
     */
    void onActiveRasterLayerTimeDisplayModeChanged(TimeDirection timeDisplayMode);

    /**
     * @return true when the delegate shows the callout view itself, false to let the map view show it
     */
    boolean onShowCalloutView(View view, GeoDataType geoData);

    /**
     * Called after the map view has removed the callout that asked to close.
     */
    void onDismissCalloutView();

    void onGeoOverlayUpdated(MapMarker marker);

    void onGeoOverlayUpdateFailed(MapMarker marker);
}
