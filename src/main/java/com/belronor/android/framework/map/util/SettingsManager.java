package com.belronor.android.framework.map.util;

/**
 * One group of preference-backed settings, keyed by setting type.
 */
public interface SettingsManager {
}
