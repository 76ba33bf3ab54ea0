package com.sydania.news.map;

/**
 * Makes the map provider of a map screen by its map type: 1 traffic, 2 radar, 0 a map fragment
 * inflated from a layout (no arguments), loaded later with a radar or traffic map.
 */
public final class MapProviderFactory {

    private MapProviderFactory() {
    }

    /**
     * @return the provider, or null for an unknown map type
     */
    public static MapProvider createMapProvider(int mapType) {
        // All three known types get the same provider class; the type is not passed on to it.
        switch (mapType) {
            case 0:
            case 1:
            case 2:
                return new WsiMapProvider();
            default:
                return null;
        }
    }
}
