package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

/**
 * Told the geodata of each overlay, by its kind and overlay id, as it arrives or goes.
 */
public interface GeoDataListener {

    /**
     * When a listener is added, it is called at once for data already held. Fresh data arrives on
     * the fetching task's thread.
     */
    void onGeoOverlayUpdated(GeoDataType dataType, String overlayIdentifier, GeoDataCollection collection);

    /**
     * Called only for overlays that held data.
     */
    void onGeoOverlayRemoved(GeoDataType dataType, String overlayIdentifier);

    /**
     * Drops the overlay's data as if it had been removed.
     */
    void removeGeoOverlay(GeoDataType dataType, String overlayIdentifier);
}
