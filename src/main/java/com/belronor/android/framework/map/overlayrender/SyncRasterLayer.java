/*
 * Draws a raster layer through a TileProviderLayer that asks BitmapTileRenderer for one bitmap per
 * requested tile. Each frame change calls clear, which empties both the base state and the inner
 * layer so tiles of the old frame are not kept. Lifecycle, visibility and z-index calls go to the
 * base class first and then to the inner layer, except saving state, where the inner layer goes
 * first.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerParameters;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTile;
import com.belronor.android.framework.map.overlay.rasterlayer.TileImage;
import com.belronor.android.framework.map.overlay.rasterlayer.TileInfo;
import com.belronor.android.framework.map.radar.RadarController;

import app.map.util.pool.ObjectPool;

class SyncRasterLayer extends RasterTileOverlay {

    private final TileOverlayLayer tileOverlay;

    SyncRasterLayer(final Context context,
            final RasterLayerParameters parameters,
            final ObjectPool<TiledRasterOverlay.TileDescriptor> overlayPool,
            final RadarController radarController) {

        super(context, parameters, overlayPool, radarController);
        tileOverlay = new TileProviderLayer(this.context, new BitmapTileRenderer(
                simpleName));
    }

    @Override
    protected void onFrameChanged() {

        super.onFrameChanged();
        // Clearing on every frame change discards tiles that belong to the previous frame.
        clear();
    }

    @Override
    public void clear() {

        super.clear();
        tileOverlay.clear();
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        tileOverlay.onLowMemory();
    }

    @Override
    public void setEnabled(boolean enable) {

        super.setEnabled(enable);
        tileOverlay.setEnabled(enable);
    }

    @Override
    public void onCreate(OverlayHost host) {

        super.onCreate(host);
        tileOverlay.onCreate(host);
        tileOverlay.setZIndex(getZIndex());
        tileOverlay.setVisible(isVisible());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        tileOverlay.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
        tileOverlay.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        tileOverlay.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        tileOverlay.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {

        super.onStart();
        tileOverlay.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        tileOverlay.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        tileOverlay.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setVisible(boolean visible) {

        super.setVisible(visible);
        tileOverlay.setVisible(visible);
    }

    @Override
    public void setZIndex(float zIndex) {

        super.setZIndex(zIndex);
        tileOverlay.setZIndex(zIndex);
    }

    @Override
    public void onMapAttached(OverlayHost mapHost) {

        super.onMapAttached(mapHost);
        tileOverlay.onMapAttached(overlayHost);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        tileOverlay.onDetach();
    }

    private class BitmapTileRenderer extends AsyncTileProvider {

        BitmapTileRenderer(String simpleName) {

            super(simpleName);
        }

        /**
         * Returns null when no descriptor is obtained or the loaded image is missing or invalid;
         * the descriptor is released right after loading, and the image is freed once its bitmap
         * has been taken.
         */
        @Override
        protected Bitmap renderTile(TileInfo geometry,
                ViewportProjection projection, Cancelable canceled) {
            final RasterTile rasterTile = obtainTile(geometry);
            if (rasterTile != null) {
                final TileImage tileImage = getRasterLayer()
                        .loadTileImage(rasterTile, canceled);
                rasterTile.release();
                if (tileImage != null && tileImage.isValid()) {
                    final Bitmap bitmap = tileImage.getBitmap();
                    tileImage.free();
                    return bitmap;
                }
            }
            return null;
        }
    }
}
