package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Set;

/**
 * A projection that lays a viewport out as the Web-Mercator tiles of one zoom level.
 */
public interface RasterTileGrid extends ViewportProjection {

    /**
     * @param viewportSize viewport width in pixels
     * @param bounds the visible region
     * @param zoomLevel the tiles' zoom level
     */
    void configure(int viewportSize, LatLngBounds bounds, int zoomLevel);

    /**
     * Fills the grid of the tiles that cover the viewport, rows from north to south.
     */
    void buildTileGrid();

    /**
     * Rows run north to south as buildTileGrid fills them, so the grid reflects the last configure
     * only after buildTileGrid has run again.
     */
    TileInfo[][] getTileGrid();

    Set<TileInfo> getTiles();

    /**
     * @return the tile with the given index, or null for another zoom level
     */
    TileInfo getTile(int x, int y, int zoom);
}
