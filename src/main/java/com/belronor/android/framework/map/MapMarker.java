package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * A geodata overlay as the map's users switch it: refresh shows it, reload takes it off the map.
 */
public interface MapMarker {

    /**
     * Takes the overlay off the map. It is refresh that shows the overlay again.
     */
    void reload();

    /**
     * Moves the overlay's area to the location, radius in miles.
     */
    void updateLocation(LatLng latLng, double radius);

    /**
     * @return whether the overlay's data has been loaded
     */
    boolean isReady();

    void refresh();

    String getName();
}
