/*
 * Implements OverlayHost for tests by keeping the overlays and camera listeners that overlays
 * register in lists. showCamera pushes the view size to every overlay first and then a camera
 * position to every listener. getMap exposes MapDouble's map, so tests can read the tile and
 * ground overlays added to it; notifyLayerDone is counted in loopsDone and showItemsInfo replaces
 * shownItems. The copy-on-write lists let tests read them, and overlays add or remove themselves,
 * while other code iterates.
 */
package com.belronor.android.framework.map.overlayrender;

import com.belronor.android.framework.map.MapDouble;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test double of the overlays' host: hands out a map double's GoogleMap, keeps the overlays and
 * listeners added, and shows a camera to them on request.
 */
public final class HostDouble implements OverlayHost {
    /**
     * Map double centred on Denver's coordinates at zoom 5.
     */
    final MapDouble mapDouble = new MapDouble(new LatLng(39.74, -104.99), 5f);
    final List<TileOverlayLayer> overlays = new CopyOnWriteArrayList<>();
    final List<CameraChangeListener> cameraListeners = new CopyOnWriteArrayList<>();
    /**
     * Number of notifyLayerDone calls; RasterLayerTest waits for it to reach 1 when a loop ends.
     */
    final AtomicInteger loopsDone = new AtomicInteger();
    final List<GeoOverlayItem> shownItems = new CopyOnWriteArrayList<>();
    /**
     * Starts true and changes only through setActivated.
     */
    private boolean activated = true;

    /** Tells the overlays the view's size and a camera showing the region at the given zoom. */
    void showCamera(LatLngBounds region, int width, int height, int zoom) {
        MapCameraPosition position = new MapCameraPosition();
        // The same zoom fills all three zoom arguments, and the region's centre and the region
        // itself are passed along.
        position.set(0, region.getCenter(), 0, zoom, zoom, zoom, region);
        // Sizes go out before the camera, so overlays know the view size when the camera position
        // reaches them.
        for (TileOverlayLayer overlay : overlays) {
            overlay.onSizeChanged(width, height);
        }
        for (CameraChangeListener listener : cameraListeners) {
            listener.onCameraChanged(position);
        }
    }

    @Override
    public com.google.android.gms.maps.GoogleMap getMap() {
        return mapDouble.map;
    }

    @Override
    public void addOverlay(TileOverlayLayer overlay) {
        overlays.add(overlay);
    }

    @Override
    public void removeOverlay(TileOverlayLayer overlay) {
        overlays.remove(overlay);
    }

    @Override
    public void addCameraChangeListener(CameraChangeListener listener) {
        cameraListeners.add(listener);
    }

    @Override
    public void removeCameraChangeListener(CameraChangeListener listener) {
        cameraListeners.remove(listener);
    }

    /**
     * Overlay layer listeners are accepted but neither kept nor called.
     */
    @Override
    public void addOverlayLayerListener(OverlayLayerListener listener) {
    }

    @Override
    public void removeOverlayLayerListener(OverlayLayerListener listener) {
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public void notifyLayerDone() {
        loopsDone.incrementAndGet();
    }

    @Override
    public void showItemsInfo(List<GeoOverlayItem> items, LatLng point) {
        // Each call replaces the previous items. Clear and addAll are two steps, so a reader
        // between them sees an empty list.
        shownItems.clear();
        shownItems.addAll(items);
    }
}
