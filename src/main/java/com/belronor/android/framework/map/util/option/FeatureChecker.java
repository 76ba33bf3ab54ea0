package com.belronor.android.framework.map.util.option;

import com.belronor.android.framework.map.util.Setting;

/**
 * Tells whether a named feature of the map is enabled.
 */
public interface FeatureChecker extends Setting {

    /**
     * Names are plain strings, so no enum catches a misspelt name.
     */
    boolean isFeatureEnabled(String featureName);
}
