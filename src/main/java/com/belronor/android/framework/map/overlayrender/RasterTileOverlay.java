package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.map.util.pool.ObjectPool;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayer;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerParameters;
import com.belronor.android.framework.map.overlay.rasterlayer.TileInfo;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTile;
import com.belronor.android.framework.map.overlayrender.TiledRasterOverlay.TileDescriptor;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.util.MapLog;

/**
 * Base class for all overlays, which support presentation of the raster tiles.
 */
abstract class RasterTileOverlay extends MapOverlay implements
    RasterLayer {

  private static final int MSG_ACTIVE_RASTER_LAYER_CHANGED = 1;
  private static final int MSG_FRAME_CHANGED = 2;

  /** A raster layer for which the overlay will presents the tiles. */
  private final RasterLayerParameters rasterLayer;
  /** Objects pull used for tile descriptors initialization. */
  private final ObjectPool<TileDescriptor> tileObjectPool;
  /** The raster layer frame which contains current configuration State */
  private RasterLayerFrameState frameState;

  private class HandlerCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
      boolean success = true;
      switch (msg.what) {
      case MSG_ACTIVE_RASTER_LAYER_CHANGED:
        MapLog.debug(simpleName,
            "handleMessage :: active raster layer state has changed");

        resetOverlay();
        break;

      case MSG_FRAME_CHANGED:
        MapLog.debug(simpleName,
            "handleMessage :: raster layer frame has changed");
        onFrameChanged();
        break;
      default:
        MapLog.debug(simpleName,
            "handleMessage :: unknown message [" + msg.what + "]");
        success = false;
      }

      return success;
    }

  }

  /** Handler that processes incoming raster layer events. */
  private final Handler handler;

  RasterTileOverlay(Context context,
      RasterLayerParameters rasterLayer,
      ObjectPool<TileDescriptor> tileObjectPool,
      RadarController radarRepository) {
    super(context);

    // The handler binds to the looper of the constructing thread, so construction must happen on a
    // thread that has a looper.
    this.handler = new Handler(new HandlerCallback());

    this.rasterLayer = rasterLayer;
    this.tileObjectPool = tileObjectPool;
  }

  @Override
  protected void detachFromHost() {
    super.detachFromHost();

    MapLog.debug(simpleName,
        "stopOverlayDataProcessing "
            + rasterLayer.getClass().getSimpleName());
    // Drops queued layer events, so a detached overlay does not clear or refresh itself
    // afterwards.
    handler.removeMessages(MSG_ACTIVE_RASTER_LAYER_CHANGED);
    handler.removeMessages(MSG_FRAME_CHANGED);

  }

  final RasterLayerParameters getRasterLayer() {
    return rasterLayer;
  }

  final RasterLayerFrameState getFrameState() {
    return frameState;
  }

  /**
   * Obtains a pooled tile request initialized with the coordinates of the
   * given tile.
   * 
   * @param tile
   *          - source {@link TileInfo} of the tile. It should not be null.
   * @return the tile request, or null if the pool has been released
   */
  RasterTile obtainTile(TileInfo tile) {

    TileDescriptor tileDescriptor = null;

    // Returns null once the pool has been released; callers must handle that.
    if (!tileObjectPool.isReleased()) {
      tileDescriptor = tileObjectPool.getInstance();

      if (tileDescriptor != null) {
        // The descriptor records its own pool so that it can return itself there.
        tileDescriptor.setPool(tileObjectPool);
        tileDescriptor.setX(tile.getX());
        tileDescriptor.setY(tile.getY());
        tileDescriptor.setZoom(tile.getZoom());
      }
    }

    return tileDescriptor;
  }

  /**
   * Handles a change of the raster layer frame.
   */
  void onFrameChanged() {
    if (MapLog.enabled)
      MapLog.debug(simpleName, "processActiveRasterLayerStateChange");
  }

  /**
   * Handles a change of the active raster layer state by clearing the overlay.
   */
  void resetOverlay() {
    if (MapLog.enabled)
      MapLog.debug(simpleName,
          "processActiveRasterLayerStateChange :: clearing...");
    this.clear();
  }

  @Override
  public final void onActiveRasterLayerStateChanged() {
    MapLog.debug(simpleName, "onActiveRasterLayerStateChanged");

    // Removing before sending collapses a burst of state changes into one reset.
    handler.removeMessages(MSG_ACTIVE_RASTER_LAYER_CHANGED);
    handler.sendEmptyMessage(MSG_ACTIVE_RASTER_LAYER_CHANGED);
  }

  @Override
  public final void onRasterLayerTilesFrameChanged(
      RasterLayerFrameState rasterLayerFrameState) {
    MapLog.debug(simpleName, "onRasterLayerFrameChanged :: rasterLayerFrameState = " + rasterLayerFrameState);
    
    // Stored before posting, so the handler reads the latest frame state even when several updates
    // have collapsed into one message.
    this.frameState = rasterLayerFrameState;
    handler.removeMessages(MSG_FRAME_CHANGED);
    handler.sendEmptyMessage(MSG_FRAME_CHANGED);

  }

  /**
   * This callback method can be overridden in order to react to raster layer
   * settings changes.
   * 
   * @param overlaySettings
   */
  @Override
  public void onRasterLayerSettingsChanged(RadarConfig overlaySettings) {
    MapLog.debug(simpleName, 
            "onRasterLayerSettingsChanged :: rasterLayerSettings = " + overlaySettings);
  }
}
