package com.belronor.android.framework.map.util;

import com.belronor.android.framework.map.SdkProfile;

/**
 * Looks up the settings of one preferences group by type.
 */
public interface LayerManager {

    /**
     * @return the setting registered under the given type, or null if none is
     */
    <T extends Setting> T getSetting(Class<T> type);

    /**
     * @return the SDK profile the settings were loaded for
     */
    SdkProfile getConfig();
}
