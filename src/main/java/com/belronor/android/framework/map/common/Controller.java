package com.belronor.android.framework.map.common;

import com.belronor.android.framework.map.util.Setting;

/**
 * A setting that drives part of the map and tells listeners about its changes.
 */
public interface Controller extends Setting {
}
