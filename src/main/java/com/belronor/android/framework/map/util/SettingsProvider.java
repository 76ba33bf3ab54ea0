package com.belronor.android.framework.map.util;

/**
 * Hands out the loaded settings by type, and one LayerManager per preferences group.
 */
public interface SettingsProvider {

    <T extends Setting> T getSettings(Class<T> type);

    /**
     * The index selects the preferences group; its valid range depends on the implementation.
     */
    LayerManager getAccessor(int index);
}
