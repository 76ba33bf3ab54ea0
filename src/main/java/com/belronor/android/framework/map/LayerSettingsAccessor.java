/*
 * LayerManager bound to one group index: it reads settings from that group in the shared registry,
 * falls back to group 1, and exposes the SDK profile it was built with.
 */
package com.belronor.android.framework.map;

import android.util.SparseArray;

import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.Setting;
import com.belronor.android.framework.map.util.SettingsManager;

/**
 * The versioned settings delegate
 */
class LayerSettingsAccessor implements LayerManager {
    /**
     * Holds the manager's registry by reference, so it sees groups added after this accessor is
     * built.
     */
    private final SparseArray<SettingsManager> settingsByIndex;
    private final int index;
    private final SdkProfile config;

    LayerSettingsAccessor(SdkProfile config, int index, SparseArray<SettingsManager> settingsByIndex) {
        this.settingsByIndex = settingsByIndex;
        this.index = index;
        this.config = config;
    }

    @Override
    public <T extends Setting> T getSetting(Class<T> type) {
        // For example, index 2 with no setting of this type returns group 1's instance.
        int realIndex = index;
        // select default group 1 if requested group has no such setting
        if (!((BaseSettingsManager) settingsByIndex.get(realIndex)).hasSetting(type)) {
            realIndex = 1;
        }
        return ((BaseSettingsManager) settingsByIndex.get(realIndex)).getSetting(type);
    }

    @Override
    public SdkProfile getConfig() {
        return config;
    }
}
