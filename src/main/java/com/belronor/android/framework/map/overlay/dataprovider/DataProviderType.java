package com.belronor.android.framework.map.overlay.dataprovider;

import java.util.Locale;

/**
 * The provider type names of the layer definitions document, e.g.
 * {@code <DataProvider type="Tiles">}.
 */
public enum DataProviderType {
    TILES(ITilesDataProvider.TILES),
    GEODATA(ITilesDataProvider.GEODATA),
    /**
     * UNKNOWN has no provider, so getProvider and getProviderName both give null for it.
     */
    UNKNOWN(null);

    private final ITilesDataProvider provider;

    DataProviderType(ITilesDataProvider provider) {
        this.provider = provider;
    }

    /**
     * Case-insensitive; null or unknown names give UNKNOWN.
     */
    public static DataProviderType fromTypeName(String typeName) {
        if (typeName != null) {
            try {
                // The name is trimmed and upper-cased with Locale.ROOT, so " tiles " gives TILES
                // whatever the device locale is.
                return valueOf(typeName.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignore) {
            }
        }
        return UNKNOWN;
    }

    public ITilesDataProvider getProvider() {
        return provider;
    }

    /**
     * @return the name of the provider, as ITilesDataProvider.valueOf takes it
     */
    public String getProviderName() {
        return provider == null ? null : provider.name();
    }
}
