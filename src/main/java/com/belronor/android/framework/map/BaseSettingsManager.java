/*
 * Keeps a registry of Setting objects keyed by their class, the preferences that a subclass opens,
 * and a fixed version of 1 that is handed to overlay, layer and map-type objects. Subclasses
 * decide which setting types exist and how preferences are opened.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.util.Setting;
import com.belronor.android.framework.map.util.SettingsManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSettingsManager implements SettingsManager {
    private final Map<Class<? extends Setting>, Setting> settingsByType = new HashMap<Class<? extends Setting>, Setting>();
    protected final Context context;
    private final SharedPreferences prefs;
    private final List<Class<? extends Setting>> settingTypes;

    /**
     * openPrefs and createSettingTypes are abstract calls made from the constructor, so they run
     * before any subclass field initializers; implementations should rely only on their argument
     * and the context already assigned.
     */
    BaseSettingsManager(Context context) {
        this.context = context;

        prefs = openPrefs(Context.MODE_PRIVATE);

        settingTypes = createSettingTypes();
    }

    void putSetting(Class<? extends Setting> cls, Setting setting) {
        // A second registration for the same class replaces the first.
        settingsByType.put(cls, setting);
    }

    public int getVersion() {
        return 1;
    }

    List<Class<? extends Setting>> getSettingTypes() {
        return settingTypes;
    }

    <T extends Setting> T getSetting(Class<T> settingType) {
        // Returns null for an unregistered type, which hasSetting can tell apart; the cast is
        // unchecked, so it holds only if each entry was stored under its own class.
        Setting setting = settingsByType.get(settingType);
        return (T) setting;
    }

    Collection<Setting> getAllSettings() {
        // HashMap.values is a live view, so later putSetting calls show through it.
        return settingsByType.values();
    }

    protected abstract SharedPreferences  openPrefs(int mode);

    SharedPreferences getPrefs() {
        return prefs;
    }

    void applyVersion(GeoOverlayConfig overlayConfig) {
        overlayConfig.updateActive(getVersion());
    }

    void applyVersionTo(LayerSettingsManager layerSettings) {
        layerSettings.initLayersForSet(getVersion());
    }

    protected abstract List<Class<? extends Setting>> createSettingTypes();

    void attachContext(MapTypeStore layer) {
        layer.selectMapType(getVersion(), 1);
    }

    <T extends Setting> boolean hasSetting(Class<T> settingType) {
        return settingsByType.containsKey(settingType);
    }
}
