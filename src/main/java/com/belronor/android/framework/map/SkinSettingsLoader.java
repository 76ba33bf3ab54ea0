package com.belronor.android.framework.map;

/**
 * Loads the master, application and custom skin documents (root MapSkin).
 */
class SkinSettingsLoader extends DefaultSettingsLoader {

    SkinSettingsLoader() {
        // Same handler order and commit steps as the parent class; only the root name differs.
        super("MapSkin");
    }
}
