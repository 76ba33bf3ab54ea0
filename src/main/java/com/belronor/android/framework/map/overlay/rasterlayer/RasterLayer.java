package com.belronor.android.framework.map.overlay.rasterlayer;

import com.belronor.android.framework.map.overlayrender.TileOverlayLayer;
import com.belronor.android.framework.map.radar.MapEventListener;

/**
 * An overlay that shows the tiles of the active raster layer, told the layer's changes, frames
 * and settings.
 */
public interface RasterLayer extends TileOverlayLayer, RasterLayerListener, TilesFrameListener, MapEventListener {
}
