package com.belronor.android.framework.map.overlay.location.model;

/**
 * Told the map's location.
 */
public interface LocationModelListener {

    /**
     * LocationModel never passes null here. requestUpdate may repeat an unchanged location.
     */
    void onLocationChanged(WSIMapLocation location);
}
