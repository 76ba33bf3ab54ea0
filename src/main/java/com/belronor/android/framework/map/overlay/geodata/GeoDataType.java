package com.belronor.android.framework.map.overlay.geodata;

/**
 * Kinds of geodata an overlay shows; the configuration's OverlayIndex is the position in this
 * list.
 */
public enum GeoDataType {
    WEATHER_FRONT,
    TROPICAL_MODEL_TRACK,
    LIGHTNING,
    COASTAL,
    WEATHER_ALERT,
    EARTHQUAKE,
    STORM_CELL,
    EWSD_STORM_CELL,
    HURRICANE,
    TRAFFIC_INCIDENT,
    BUOY,
    TIDE,
    UNKNOWN;

    /**
     * An index outside the known kinds gives UNKNOWN.
     */
    public static GeoDataType fromIndex(int index) {
        GeoDataType[] values = values();
        return index >= 0 && index < values.length ? values[index] : UNKNOWN;
    }
}
