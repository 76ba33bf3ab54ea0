package com.belronor.android.framework.map;

/**
 * Loads the map configuration and holds the layer definitions it was read with.
 */
interface SettingsInitializer {

    LayerDefinitionStore getSettingsStore();

    void loadConfig(SdkProfile config);
}
