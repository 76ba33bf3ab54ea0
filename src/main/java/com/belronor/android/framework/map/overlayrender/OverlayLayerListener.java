package com.belronor.android.framework.map.overlayrender;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Told of map clicks by the host.
 */
public interface OverlayLayerListener {

    /**
     * @param point the clicked point
     * @param region the area around it that counts as hit
     * @return true if the click was handled
     */
    boolean onMapClick(LatLng point, LatLngBounds region);

    /**
     * @return the position of the listener's marker, or null
     */
    LatLng getPosition();
}
