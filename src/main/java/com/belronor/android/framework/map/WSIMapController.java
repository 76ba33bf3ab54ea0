package com.belronor.android.framework.map;

import android.content.Context;
import android.graphics.Point;

import com.belronor.android.framework.map.listener.ChangeListener;
import com.belronor.android.framework.map.listener.ChangeNotifier;
import com.belronor.android.framework.map.overlay.geodata.GeoDataManager;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlayrender.CameraChangeListener;
import com.belronor.android.framework.map.overlayrender.MapCameraPosition;
import com.belronor.android.framework.map.overlayrender.OverlayHost;
import com.belronor.android.framework.map.overlayrender.OverlayLayerListener;
import com.belronor.android.framework.map.overlayrender.TileOverlayLayer;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayGroup;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.util.LayerManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of a WSIMapView as its users and its overlays drive it: the camera, the map type, the
 * raster layers and their loop mode, the geodata overlays as markers; and the host of the overlays,
 * which hands them the map, its size and camera and the map and marker clicks, and opens the
 * callout of what they find tapped.
 */
public final class WSIMapController implements MapWrapper, OverlayHost, ChangeListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /** Half the side of the square around a tapped point that counts as hit, in dp. */
    private static final int CLICK_RADIUS_DP = 12;

    private final WSIMapView view;
    private final Context context;
    private final GoogleMap map;
    private final LayerManager layerManager;
    private final RadarController radarController;
    private final List<MapMarker> markers = new ArrayList<MapMarker>();
    /**
     * Copy-on-write lists. A listener or overlay may add or remove itself while being called, and
     * the loop goes on over the old snapshot.
     */
    private final List<TileOverlayLayer> overlays = new CopyOnWriteArrayList<TileOverlayLayer>();
    private final List<CameraChangeListener> cameraListeners = new CopyOnWriteArrayList<CameraChangeListener>();
    private final List<OverlayLayerListener> clickListeners = new CopyOnWriteArrayList<OverlayLayerListener>();
    /**
     * One object reused for every camera change. Listeners receive this object, not a copy, so
     * each update overwrites what earlier calls handed out.
     */
    private final MapCameraPosition cameraPosition = new MapCameraPosition();
    private GoogleMap.OnCameraMoveListener cameraMoveListener;
    private GoogleMap.OnCameraIdleListener cameraIdleListener;
    private boolean activated = true;

    WSIMapController(WSIMapView view, GoogleMap map, LayerManager layerManager, GeoDataManager geoDataManager) {
        this.view = view;
        this.context = view.getContext();
        this.map = map;
        this.layerManager = layerManager;
        this.radarController = layerManager.getSetting(RadarController.class);
        final OverlaySettings overlaySettings = layerManager.getSetting(OverlaySettings.class);
        // The overlays the geodata manager fetches: those of the selected groups and the effective ones.
        final Map<String, GeoOverlay> overlays = new LinkedHashMap<String, GeoOverlay>();
        for (GeoOverlayGroup group : overlaySettings.getSelectedOverlays()) {
            overlays.putAll(group.getOverlays());
        }
        // Put last, so an effective overlay with the same id as a group's overlay replaces it. The
        // entry keeps the position of its first put.
        overlays.putAll(overlaySettings.getEffectiveOverlays());
        for (GeoOverlay overlay : overlays.values()) {
            // One marker per distinct id: group overlays first, then effective ones. This list
            // never changes after construction.
            markers.add(new GeoDataLayer(overlay, geoDataManager, overlaySettings));
        }
        // The map holds one listener of each kind, so these replace any set earlier. The owner's
        // move and idle listeners are chained through setOnCameraMoveListener and
        // setCameraIdleListener instead.
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraIdleListener(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        // Told the stored map type at once, and each one chosen later.
        layerManager.getSetting(ChangeNotifier.class).addListener(this);
    }

    private MapLayerInfo info(MapLayer layer) {
        return new MapLayerInfoImpl(context, layer, layerManager);
    }

    /**
     * Redraws the raster layers, as after a change of a layer's opacity.
     */
    public void refreshLayers() {
        for (TileOverlayLayer overlay : overlays) {
            overlay.onRefresh();
        }
    }

    void onSizeChanged(int width, int height) {
        for (TileOverlayLayer overlay : overlays) {
            overlay.onSizeChanged(width, height);
        }
    }

    /**
     * Tells the camera listeners where the camera is and what the map shows, once the map has a size.
     */
    private void updateCamera() {
        // Skipped while the view has no size, e.g. before its first layout.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            final CameraPosition position = map.getCameraPosition();
            final LatLngBounds region = map.getProjection().getVisibleRegion().latLngBounds;
            // Zoom is cut toward zero, e.g. 7.8 gives 7. The exact zoom is passed along as well.
            final int zoom = (int) position.zoom;
            cameraPosition.set(position.bearing, position.target, position.tilt, zoom, zoom, position.zoom, region);
            for (CameraChangeListener listener : cameraListeners) {
                listener.onCameraChanged(cameraPosition);
            }
        }
    }

    @Override
    public void onChange(MapType mapType) {
        map.setMapType(mapType.getValue());
    }

    /**
     * The overlays stop drawing while the camera moves.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        for (TileOverlayLayer overlay : overlays) {
            overlay.onAttach();
        }
    }

    @Override
    public void onCameraMove() {
        updateCamera();
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    @Override
    public void onCameraIdle() {
        updateCamera();
        // Camera listeners get the final position before the overlays are told, and before the
        // owner's idle listener runs.
        for (TileOverlayLayer overlay : overlays) {
            overlay.onDetach();
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /**
     * @return the area around the point that counts as hit by a tap there
     */
    private LatLngBounds clickRegion(LatLng point) {
        final Projection projection = map.getProjection();
        final Point p = projection.toScreenLocation(point);
        // Radius in pixels, e.g. 12 dp at density 2.0 gives 24 px.
        final int r = Math.round(CLICK_RADIUS_DP * context.getResources().getDisplayMetrics().density);
        // Screen y grows downward, so (x - r, y + r) is the south-west corner and (x + r, y - r)
        // the north-east, the order LatLngBounds takes them in.
        return new LatLngBounds(projection.fromScreenLocation(new Point(p.x - r, p.y + r)),
                projection.fromScreenLocation(new Point(p.x + r, p.y - r)));
    }

    /**
     * The first overlay listener that takes the click handles it.
     */
    @Override
    public void onMapClick(LatLng point) {
        final LatLngBounds region = clickRegion(point);
        for (OverlayLayerListener listener : clickListeners) {
            // Registration order decides. Listeners after the one that takes the click never see
            // it.
            if (listener.onMapClick(point, region)) {
                return;
            }
        }
    }

    /**
     * A marker's click goes to the overlay listener whose marker it is, as a click at the marker;
     * the map handles the others as it does by default.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        final LatLng position = marker.getPosition();
        for (OverlayLayerListener listener : clickListeners) {
            // Matched on exact coordinates. With two listeners at one spot, the first registered
            // gets the click.
            if (position.equals(listener.getPosition())) {
                // The listener's answer is returned as is. False lets the map apply its default
                // marker handling.
                return listener.onMapClick(position, clickRegion(position));
            }
        }
        return false;
    }

    // MapWrapper

    @Override
    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    @Override
    public void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        map.animateCamera(update, callback);
    }

    @Override
    public void animateCamera(CameraUpdate update, int duration, GoogleMap.CancelableCallback callback) {
        map.animateCamera(update, duration, callback);
    }

    /**
     * @return the layer shown, the "none" layer when none is, or null for a map without layers
     */
    @Override
    public MapLayerInfo getCurrentLayerInfo() {
        final MapLayer layer = radarController.getLayer();
        if (layer != null) {
            return info(layer);
        }
        for (MapLayer each : radarController.getLayerMap().values()) {
            // Case-sensitive match on the data source id "NONE". The first such layer found in the
            // layer map is returned.
            if ("NONE".equals(each.getDataSourceId())) {
                return info(each);
            }
        }
        return null;
    }

    @Override
    public List<MapLayerInfo> getLayerInfos() {
        final List<MapLayerInfo> infos = new ArrayList<MapLayerInfo>();
        for (MapLayer layer : radarController.getLayerMap().values()) {
            infos.add(info(layer));
        }
        return infos;
    }

    /**
     * Takes only infos made by this class (getLayerInfos, getCurrentLayerInfo). Any other
     * implementation fails the cast.
     */
    @Override
    public void setCurrentLayerInfo(MapLayerInfo overlay) {
        ((MapLayerInfoImpl) overlay).applyLayer(radarController);
    }

    @Override
    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    @Override
    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    /**
     * Keeps the type in the settings, which set it on the map.
     */
    @Override
    public void setMapType(MapType type) {
        // The map type reaches the map in onChange, when the notifier calls back, not here.
        layerManager.getSetting(ChangeNotifier.class).notifyChanged(type);
    }

    /**
     * Sets the loop mode of the raster layers.
     */
    @Override
    public void setCameraListener(LayerLoopMode mapCameraListener) {
        radarController.setDisplayMode(mapCameraListener.toNative());
    }

    /**
     * @return the loop mode of the raster layers
     */
    @Override
    public LayerLoopMode getCameraListener() {
        return LayerLoopMode.fromNative(radarController.getDisplayMode());
    }

    @Override
    public boolean isMyLocationEnabled() {
        return map.isMyLocationEnabled();
    }

    @Override
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        map.setMyLocationEnabled(myLocationEnabled);
    }

    @Override
    public void setCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    @Override
    public void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener mapCameraListener) {
        cameraMoveListener = mapCameraListener;
    }

    /**
     * @return the geodata overlays of the settings: those of the selected groups and the effective ones
     */
    @Override
    public List<MapMarker> getMarkers() {
        return markers;
    }

    @Override
    public float getZoom() {
        return map.getCameraPosition().zoom;
    }

    // OverlayHost

    @Override
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void addOverlay(TileOverlayLayer overlay) {
        overlays.add(overlay);
        // Given the current size at once, which is 0 by 0 before layout. The view's onSizeChanged
        // passes the real size later.
        overlay.onSizeChanged(view.getWidth(), view.getHeight());
    }

    @Override
    public void removeOverlay(TileOverlayLayer overlay) {
        overlays.remove(overlay);
    }

    @Override
    public void addCameraChangeListener(CameraChangeListener listener) {
        cameraListeners.add(listener);
        // A listener added late gets the last camera at once, provided one has been recorded.
        if (cameraPosition.isValid()) {
            listener.onCameraChanged(cameraPosition);
        }
    }

    @Override
    public void removeCameraChangeListener(CameraChangeListener listener) {
        cameraListeners.remove(listener);
    }

    @Override
    public void addOverlayLayerListener(OverlayLayerListener listener) {
        clickListeners.add(listener);
    }

    @Override
    public void removeOverlayLayerListener(OverlayLayerListener listener) {
        clickListeners.remove(listener);
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setActivated(boolean activated) {
        // Only stored here. What it switches depends on the overlays that read isActivated.
        this.activated = activated;
    }

    /**
     * Nothing here waits for the end of a loop: the layer goes on looping.
     */
    @Override
    public void notifyLayerDone() {
    }

    @Override
    public void showItemsInfo(List<GeoOverlayItem> items, LatLng point) {
        view.showCallout(items);
    }
}
