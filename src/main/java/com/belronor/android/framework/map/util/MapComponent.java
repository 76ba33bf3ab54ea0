package com.belronor.android.framework.map.util;

/**
 * A setting that belongs to the map as a whole rather than to one layer.
 */
public interface MapComponent extends Setting {
}
