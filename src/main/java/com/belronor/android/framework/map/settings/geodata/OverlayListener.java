package com.belronor.android.framework.map.settings.geodata;

/**
 * Told when an overlay is switched on or off; the category may be null.
 */
public interface OverlayListener {

    /**
     * category may be null whether the overlay was switched on or off.
     */
    void onOverlayChanged(GeoOverlay overlay, GeoCategory category, boolean enabled);
}
