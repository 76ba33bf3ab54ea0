package app.weather.tiles;

import store.cache.LruCache;

/**
 * The bytes of the tiles fetched lately, by tile; the least recently used go first.
 */
final class TileCache {

    /**
     * Each get and put locks the shared cache, so threads reach it one at a time.
     */
    private static final LruCache<byte[]> cache = new LruCache<byte[]>(300);

    private TileCache() {
    }

    static byte[] get(TileUrl tile) {
        synchronized (cache) {
            return cache.get2(tile);
        }
    }

    static void put(TileUrl tile, byte[] data) {
        synchronized (cache) {
            cache.put2(tile, data);
        }
    }
}
