package com.belronor.android.framework.map.radar;

/**
 * Told the current radar configuration whenever the raster layer settings change.
 */
public interface MapEventListener {

    /**
     * Receives the configuration now in effect, not just the setting that changed.
     */
    void onRasterLayerSettingsChanged(RadarConfig config);
}
