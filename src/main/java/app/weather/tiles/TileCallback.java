/*
 * Receives each tile from TileLoader; data may be null.
 */
package app.weather.tiles;

public interface TileCallback {
    void onTileLoaded(TileUrl url, byte[] data);
}
