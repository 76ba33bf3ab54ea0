/*
 * Settings group backed by the app's default shared preferences, reporting version 1 and giving no
 * list of setting types.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.util.Setting;

import java.util.List;

class DefaultSettingsGroup extends BaseSettingsManager {
    DefaultSettingsGroup(Context context) {
        super(context);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected SharedPreferences openPrefs(int index) {
        // The index argument is ignored, so every index opens the same default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected List<Class<? extends Setting>> createSettingTypes() {
        // A null list makes supports() in the settings manager accept every setting type for this
        // group.
        return null;
    }
}
