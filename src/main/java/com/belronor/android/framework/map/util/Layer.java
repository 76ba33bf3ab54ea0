package com.belronor.android.framework.map.util;

/**
 * A setting that describes a layer of the map.
 */
public interface Layer extends Setting {
}
