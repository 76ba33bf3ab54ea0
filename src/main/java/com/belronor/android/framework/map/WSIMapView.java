/*
 * Shows a Google map with the framework's overlays, forwarding the owner's lifecycle calls to the
 * map view, the overlays and the radar site managers. The constructor loads the settings at once,
 * but the map itself arrives asynchronously after onCreate. Until then the controller and
 * googleMap are null and the overlay list is empty, so earlier lifecycle calls reach only the map
 * view and are replayed from the recorded state when the map is ready. Callbacks from the raster
 * layer manager, the radar controller and the geodata manager are posted to the main thread before
 * the delegate hears of them.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belronor.android.framework.map.overlay.geodata.GeoDataListener;
import com.belronor.android.framework.map.overlay.geodata.GeoDataManager;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.location.model.LocationModel;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerListener;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerManager;
import com.belronor.android.framework.map.overlay.rasterlayer.TilesFrameListener;
import com.belronor.android.framework.map.overlayrender.DismissListener;
import com.belronor.android.framework.map.overlayrender.OverlayType;
import com.belronor.android.framework.map.overlayrender.TileOverlayLayer;
import com.belronor.android.framework.map.radar.MapEventListener;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.radar.SweepArmLength;
import com.belronor.android.framework.map.radar.SweepArmSpeed;
import com.belronor.android.framework.map.util.LayerManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.radar.RadarOverlay;
import app.radar.RadarStatusManager;
import app.radar.SmartRadarManager;

/**
 * The map view of the framework: a Google map with the framework's overlays (raster layers,
 * geodata, location, sweeping radar), zoom controls, the callouts of tapped geodata and the markers
 * of the radar sites. It loads the map settings of the SDK key's profile and runs its parts through
 * the lifecycle calls of its owner (onCreate, onStart, onResume, onPause, onStop, onDestroy).
 */
public class WSIMapView extends FrameLayout implements LocationModelProvider, MapEventListener, TilesFrameListener,
        RasterLayerListener, GeoDataListener {

    /**
     * The lifecycle states are ordered CREATED < STARTED < RESUMED, so onMapReadyInternal can test
     * them with >=.
     */
    private static final int CREATED = 0;
    private static final int STARTED = 1;
    private static final int RESUMED = 2;

    private final MapView mapView;
    private final LayerManager layerManager;
    private final RadarController radarController;
    private final RasterLayerManager rasterLayerManager;
    private final GeoDataManager geoDataManager;
    private final LocationModel locationModel = new LocationModel();
    private final List<TileOverlayLayer> overlays = new ArrayList<TileOverlayLayer>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The state of the last lifecycle call, kept so a map that becomes ready later can bring its
     * overlays up to it.
     */
    private int state = CREATED;
    /**
     * Set only by onCreate; onDestroy checks it before destroying the map view.
     */
    private boolean created;
    /**
     * Kept from onCreate because the overlays that restore from it are built only when the map is
     * ready.
     */
    private Bundle savedState;
    private GoogleMap googleMap;
    /**
     * Null until the map is ready; isMapReady, onSizeChanged and the posted callbacks test it.
     */
    private WSIMapController controller;
    private WSIMapViewDelegate delegate;
    private OnMapReadyCallback mapReadyCallback;
    private RadarStatusManager radarStatusManager;
    private SmartRadarManager smartRadarManager;
    private CalloutView callout;
    /**
     * The previous config, compared with each new one so the delegate hears only of changes; while
     * it is null the delegate is not told anything.
     */
    private RadarConfig lastConfig;
    /** The layer id of the radar site whose layer the site markers chose, while it shows. */
    private String siteLayerId;

    /**
     * @param sdkKey the key of the SDK profile whose map settings are loaded; without a matching
     *        key the undefined profile runs
     */
    public WSIMapView(Context context, String sdkKey) {
        super(context);
        final MapSettingsManager settings = new MapSettingsManager(context);
        settings.loadConfig(SdkProfile.of(sdkKey));
        layerManager = settings.getAccessor(1);
        radarController = layerManager.getSetting(RadarController.class);
        rasterLayerManager = new RasterLayerManager(context, layerManager);
        geoDataManager = new GeoDataManager(layerManager);

        mapView = new MapView(context);
        addView(mapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ZoomControls zoomControls = new ZoomControls(context);
        zoomControls.setListener(new ZoomControls.ZoomListener() {
            @Override
            public void zoomIn() {
                // Taps on the zoom controls before the map is ready do nothing.
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                }
            }

            @Override
            public void zoomOut() {
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
            }

            @Override
            public void recenter() {
                final WSIMapLocation location = locationModel.getLocation();
                // Recentering needs both the map and a known location; otherwise the tap is
                // ignored.
                if (googleMap != null && location != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(location.getGeoCoordinates()));
                }
            }
        });
        // Halfway down the side, clear of what the map's owner lays over its corners.
        addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.END));
    }

    /**
     * Names the customer and product whose radar sites' status is followed; the sites whose layer
     * the map has get markers, and a site's layer shows as the local radar does (its sweep, opacity
     * and priority).
     */
    public void setRadarIds(String customerId, String productId) {
        // Site markers are set up only in onMapReadyInternal, so this must run before the map is
        // ready for them to appear.
        radarStatusManager = new RadarStatusManager(getContext(), customerId, productId);
        for (MapLayer localRadar : radarController.getLayerMap().values()) {
            // Each complete layer puts an entry for every layer, keyed by the layer's display
            // value and carrying that complete layer's priority, style and opacity. For example,
            // with layers A (complete) and B, both the A and B entries carry A's values. With no
            // complete layer nothing is put.
            if (localRadar.isComplete()) {
                for (MapLayer layer : radarController.getLayerMap().values()) {
                    final RadarOverlay overlay = new RadarOverlay();
                    overlay.layerName = layer.getLocalizedName(getContext());
                    overlay.zIndex = localRadar.getPriority();
                    overlay.overlay = localRadar.getStyle();
                    overlay.opacity = localRadar.getOpacity();
                    radarStatusManager.getAttributes().put(
                            new MapLayerInfoImpl(getContext(), layer, layerManager).getDisplayValue(), overlay);
                }
            }
        }
    }

    public RadarStatusManager getRadarStatusManager() {
        return radarStatusManager;
    }

    /**
     * Shows the local radar layer of a site, with the site's place, range, sweep and opacity.
     *
     * @return the layer, or null when no layer shows the site's data
     */
    public MapLayerInfo setRadarLayer(String layerId, String layerName, LatLng location, SweepArmLength range,
            SweepArmSpeed speed, float opacity, int priority) {
        // This reads the controller directly, so it needs isMapReady to be true. Layers are
        // matched by display value, not by name.
        for (MapLayerInfo info : controller.getLayerInfos()) {
            if (layerId.equals(info.getDisplayValue())) {
                final MapLayer layer = info.getLayer();
                // The name is stored under the device's language code, such as "en".
                layer.putLocalizedName(Locale.getDefault().getLanguage(), layerName);
                layer.setLocation(location);
                layer.setRange(range);
                layer.setStyle(speed);
                layer.setOpacity(opacity);
                layer.setPriority(priority);
                // The site's id is recorded before the switch, so the posted check in
                // onRasterLayerSettingsChanged sees this layer as the site's and leaves the
                // markers running.
                siteLayerId = layerId;
                controller.setCurrentLayerInfo(info);
                return info;
            }
        }
        return null;
    }

    public boolean isMapReady() {
        return controller != null;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public MapWrapper getWSIMap() {
        return controller;
    }

    public WSIMapController getWSIMapController() {
        return controller;
    }

    @Override
    public LocationModel getLocationModel() {
        return locationModel;
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        mapReadyCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        created = true;
        mapView.onCreate(savedInstanceState);
        // The map arrives later on the main thread; any lifecycle calls made in the meantime are
        // caught up in onMapReadyInternal.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                onMapReadyInternal(map);
            }
        });
    }

    /**
     * Builds the overlays on the map and brings them to the view's state, then starts the radar
     * site markers and tells the owner.
     */
    private void onMapReadyInternal(GoogleMap map) {
        googleMap = map;
        controller = new WSIMapController(this, map, layerManager, geoDataManager);
        // One overlay is built for each OverlayType value, and each gets the controller as its
        // host.
        for (OverlayType type : OverlayType.values()) {
            final TileOverlayLayer overlay = type.createOverlay(getContext(), rasterLayerManager, geoDataManager,
                    locationModel, layerManager);
            overlay.onCreate(controller);
            // The bundle from onCreate lets the overlays restore what onSaveInstanceState wrote
            // into it.
            if (savedState != null) {
                overlay.onRestoreInstanceState(savedState);
            }
            overlays.add(overlay);
        }
        // Replays the lifecycle calls that came before the map. For example, onCreate, onStart and
        // onResume all before the map is ready found an empty overlay list, so both the start and
        // the resume happen here.
        if (state >= STARTED) {
            startOverlays();
        }
        if (state == RESUMED) {
            for (TileOverlayLayer overlay : overlays) {
                overlay.onResume();
            }
        }
        // The listeners are added only now, so events before the map is ready are not passed on.
        rasterLayerManager.addListener(this);
        rasterLayerManager.addTilesListener(this);
        radarController.setListener(this);
        geoDataManager.addGeoDataListener(this);
        // Made only when setRadarIds ran earlier and put at least one entry; it is attached here
        // if already started, otherwise in onStart.
        if (radarStatusManager != null && !radarStatusManager.getAttributes().isEmpty()) {
            smartRadarManager = new SmartRadarManager(this);
            if (state >= STARTED) {
                smartRadarManager.attachToMap();
            }
        }
        if (mapReadyCallback != null) {
            mapReadyCallback.onMapReady(map);
        }
    }

    private void startOverlays() {
        for (TileOverlayLayer overlay : overlays) {
            overlay.onStart();
        }
    }

    public void onStart() {
        // The state is set first, so a map that becomes ready afterwards sees STARTED.
        state = STARTED;
        mapView.onStart();
        startOverlays();
        if (radarStatusManager != null) {
            radarStatusManager.start();
        }
        if (smartRadarManager != null) {
            smartRadarManager.attachToMap();
        }
    }

    public void onResume() {
        state = RESUMED;
        // The map view resumes before the overlays; onPause reverses this order.
        mapView.onResume();
        for (TileOverlayLayer overlay : overlays) {
            overlay.onResume();
        }
    }

    public void onPause() {
        // Pausing returns to STARTED, not CREATED, so a map that becomes ready now still starts
        // its overlays but does not resume them.
        state = STARTED;
        for (TileOverlayLayer overlay : overlays) {
            overlay.onPause();
        }
        mapView.onPause();
    }

    public void onStop() {
        // Overlays stop before the radar managers and the map view.
        state = CREATED;
        for (TileOverlayLayer overlay : overlays) {
            overlay.onStop();
        }
        if (smartRadarManager != null) {
            smartRadarManager.stop();
        }
        if (radarStatusManager != null) {
            radarStatusManager.stop();
        }
        mapView.onStop();
    }

    public void onDestroy() {
        // The open callout is removed and its callback cleared before the overlays go.
        dismissCallout();
        for (TileOverlayLayer overlay : overlays) {
            overlay.onDestroy();
        }
        // Cleared so that later lifecycle calls reach no destroyed overlay.
        overlays.clear();
        rasterLayerManager.removeListener(this);
        rasterLayerManager.removeTilesListener(this);
        radarController.removeListener(this);
        geoDataManager.removeGeoDataListener(this);
        // The map's view takes no destroy before its create, as when the owner gives up at once.
        if (created) {
            mapView.onDestroy();
        }
    }

    public void onLowMemory() {
        for (TileOverlayLayer overlay : overlays) {
            overlay.onLowMemory();
        }
        mapView.onLowMemory();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        for (TileOverlayLayer overlay : overlays) {
            overlay.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the map is ready there is no controller; overlays added later get the view's size
        // from the controller's addOverlay.
        if (controller != null) {
            controller.onSizeChanged(w, h);
        }
    }

    /**
     * Opens the callout of tapped geodata: the delegate may show it, else it shows at the bottom of
     * the map.
     */
    void showCallout(List<GeoOverlayItem> items) {
        // Only one callout is open at a time: the previous one is dismissed first.
        dismissCallout();
        callout = new CalloutView(getContext(), layerManager, new DismissListener() {
            @Override
            public void onClose(boolean closed) {
                dismissCallout();
                if (delegate != null) {
                    delegate.onDismissCalloutView();
                }
            }
        }, items, null);
        // The delegate returns true when it shows the callout itself; otherwise the callout is
        // laid full width at the bottom of this view.
        if (delegate == null || !delegate.onShowCalloutView(callout, callout.getDataType())) {
            addView(callout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
    }

    private void dismissCallout() {
        if (callout != null) {
            callout.clearCallback();
            // The parent check covers a callout the delegate never attached, and a callout placed
            // in some other container.
            if (callout.getParent() instanceof ViewGroup) {
                ((ViewGroup) callout.getParent()).removeView(callout);
            }
            callout = null;
        }
    }

    // What the map's parts tell, passed on to the radar site markers and the delegate

    @Override
    public void onRasterLayerSettingsChanged(final RadarConfig config) {
        // The new config becomes the last one, whatever happens below.
        final RadarConfig last = lastConfig;
        lastConfig = config;
        // After the settings have told every listener: the markers may switch the layer again. A
        // layer other than the site's they chose starts or stops them; while stopped, the overlays
        // take the marker clicks again.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no site markers there is nothing to switch.
                if (smartRadarManager != null && controller != null) {
                    final MapLayerInfo current = controller.getCurrentLayerInfo();
                    // For example, after setRadarLayer("X", ...) a change that leaves X showing
                    // does nothing. A switch to Y clears the site id and tells the markers, and if
                    // Y is not a radar layer, the controller takes back the marker clicks.
                    if (!current.getDisplayValue().equals(siteLayerId)) {
                        siteLayerId = null;
                        smartRadarManager.onLayerChanged(current);
                        if (!smartRadarManager.hasRadarLayer(current)) {
                            googleMap.setOnMarkerClickListener(controller);
                        }
                    }
                }
            }
        });
        final WSIMapViewDelegate d = delegate;
        // The first call only records the config, because there is nothing yet to compare it with.
        if (d != null && last != null) {
            if (last.getDisplayMode() != config.getDisplayMode()) {
                d.onActiveRasterLayerDataDisplayModeChanged(LayerLoopMode.fromNative(config.getDisplayMode()));
            }
            if (last.getDataSource() != config.getDataSource()) {
                d.onActiveRasterLayerTimeDisplayModeChanged(TimeDirection.fromPeriod(config.getDataSource()));
            }
        }
    }

    @Override
    public void onRasterLayerTilesFrameChanged(final RasterLayerFrameState frameState) {
        // The frame is read from frameState on the main thread, after this call has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final WSIMapViewDelegate d = delegate;
                if (d != null) {
                    d.onActiveRasterLayerTilesFrameChanged(frameState.getCurrentIndex(), frameState.getFrameCount(),
                            frameState.getTimeCode());
                }
            }
        });
    }

    /**
     * A layer whose frames could not be loaded is told to the delegate as a failed update.
     */
    @Override
    public void onActiveRasterLayerStateChanged() {
        // A null frame state while a layer is chosen counts as a failed load; with no layer
        // chosen, nothing is reported.
        if (rasterLayerManager.getFrameState() == null && radarController.getLayer() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final WSIMapViewDelegate d = delegate;
                    if (d != null) {
                        d.onActiveRasterLayerTilesUpdateFailed();
                    }
                }
            });
        }
    }

    @Override
    public void onGeoOverlayUpdated(GeoDataType dataType, final String overlayIdentifier, GeoDataCollection collection) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final WSIMapViewDelegate d = delegate;
                if (d != null && controller != null) {
                    for (MapMarker marker : controller.getMarkers()) {
                        // The controller fills its marker list only with GeoDataLayer objects, so
                        // the cast holds. The delegate is told once for each marker whose id
                        // matches.
                        if (((GeoDataLayer) marker).matchesId(overlayIdentifier)) {
                            d.onGeoOverlayUpdated(marker);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onGeoOverlayRemoved(GeoDataType dataType, String overlayIdentifier) {
    }

    @Override
    public void removeGeoOverlay(GeoDataType dataType, String overlayIdentifier) {
    }
}
