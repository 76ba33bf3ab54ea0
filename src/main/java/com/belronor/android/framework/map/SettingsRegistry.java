package com.belronor.android.framework.map;

/**
 * Loads the master, application and custom map configuration documents (root MapConfig).
 */
class SettingsRegistry extends DefaultSettingsLoader {

    SettingsRegistry() {
        // Same handler order and commit steps as the parent class; only the root name differs.
        super("MapConfig");
    }
}
