package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.label.LabelSource;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.settings.geodata.GeoCategory;
import com.belronor.android.framework.map.settings.geodata.GeoLayer;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayGroup;
import com.belronor.android.framework.map.settings.geodata.OverlayListener;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.util.gateway.GatewayConfig;
import com.belronor.android.framework.map.util.gateway.RequestSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.map.sdk.core.util.TaskManager;
import app.map.util.GeoMath;

/**
 * Fetches the geodata of the switched-on overlays from the geodata service and hands each answer
 * to its listeners. It starts with its first listener: it then fetches every overlay switched on
 * and follows the overlay settings, fetching an overlay when it is switched on or its area moves
 * (updateOverlay) and telling the listeners when one is switched off. A listener added later is
 * told the data already there.
 *
 * <p>The service is asked {ServicesURL}/geodata/{layer}?bbox={south},{west},{north},{east}&time={ms}
 * and answers as GeoDataCollection.parse reads: the layer is the "Layer" parameter of the
 * overlay's definition (or of its chosen category's), the box the overlay's area (latitude,
 * longitude, radius in miles) where it has one, else the world, the time now. Traffic incidents come
 * from the traffic gateway where the profile has one: {gateway URL}?action=incidents&token={app id}
 * &vendor={account id}&bbox={south},{west},{north},{east}, answered the same way.
 */
public class GeoDataManager implements OverlayListener {

    private static final String TAG = GeoDataManager.class.getSimpleName();
    /**
     * This is roughly how many miles one degree of latitude spans, so a 138-mile radius is 2°.
     */
    private static final double MILES_PER_DEGREE = 69.0;
    /**
     * The task executor uses these for its attempts and for the pause between them.
     */
    private static final int FETCH_ATTEMPTS = 3;
    private static final int RETRY_DELAY_MILLIS = 1000;

    private final LayerManager layerManager;
    private final TaskManager.TaskExecutor taskExecutor = TaskManager.getExecutor();
    /**
     * Fetch tasks loop over the listeners while listeners are added or removed elsewhere. A
     * copy-on-write set keeps those loops from failing.
     */
    private final Set<GeoDataListener> listeners = new CopyOnWriteArraySet<GeoDataListener>();
    /**
     * Written by fetch tasks and read when a listener is replayed, so it has to be concurrent.
     */
    private final Map<GeoOverlay, GeoDataCollection> collections = new ConcurrentHashMap<GeoOverlay, GeoDataCollection>();

    public GeoDataManager(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    /**
     * @return the services URL of the configuration, ending in '/', or null without one
     */
    static String serviceUrl(LayerManager layerManager) {
        return layerManager.getSetting(LabelSource.class).getSubtitle();
    }

    private OverlaySettings settings() {
        return layerManager.getSetting(OverlaySettings.class);
    }

    public void addGeoDataListener(GeoDataListener listener) {
        // Adding a listener twice changes nothing and replays nothing.
        if (!listeners.add(listener)) {
            return;
        }
        // The first listener starts the fetching. Later listeners are only replayed the data
        // already held.
        if (listeners.size() == 1) {
            start();
        } else {
            for (Map.Entry<GeoOverlay, GeoDataCollection> entry : collections.entrySet()) {
                // Only the new listener is told here.
                listener.onGeoOverlayUpdated(entry.getKey().getDataType(), entry.getKey().getId(), entry.getValue());
            }
        }
    }

    public void removeGeoDataListener(GeoDataListener listener) {
        // When the last listener goes, overlay changes are no longer followed. Held data stays,
        // and the next first listener calls start again, which fetches everything anew.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            settings().removeListener(this);
        }
    }

    /**
     * Fetches each overlay of the settings that is switched on.
     */
    private void start() {
        final OverlaySettings settings = settings();
        settings.addListener(this);
        // Keying by id means an overlay that appears in several groups is fetched once. Effective
        // overlays are added last, so they replace same-id entries from the groups.
        final Map<String, GeoOverlay> overlays = new LinkedHashMap<String, GeoOverlay>();
        for (GeoOverlayGroup group : settings.getSelectedOverlays()) {
            overlays.putAll(group.getOverlays());
        }
        overlays.putAll(settings.getEffectiveOverlays());
        for (GeoOverlay overlay : overlays.values()) {
            if (settings.isLayerEnabled(overlay.getId())) {
                updateOverlay(overlay);
            }
        }
    }

    @Override
    public void onOverlayChanged(GeoOverlay overlay, GeoCategory category, boolean enabled) {
        if (enabled) {
            updateOverlay(overlay);
        } else {
            remove(overlay);
        }
    }

    /**
     * Fetches the overlay's data again in the background, or drops it when the overlay is off.
     */
    public void updateOverlay(final GeoOverlay overlay) {
        final OverlaySettings settings = settings();
        // An overlay with categories takes its layer from the selected category. If none is
        // selected, the layer is null and the overlay's data is dropped.
        final GeoCategory category = overlay.hasCategories() ? settings.findSelectedCategory(overlay) : null;
        final GeoLayer layer = category != null ? category.getLayer() : overlay.hasCategories() ? null : overlay.getLayer();
        final String base = serviceUrl(layerManager);
        // If the overlay is off, has no layer, or there is no services URL, its data is dropped
        // and listeners are told.
        if (!settings.isLayerEnabled(overlay.getId()) || layer == null || base == null) {
            remove(overlay);
            return;
        }
        // Only traffic incidents use the gateway, and only when the request settings have one.
        // Otherwise they go through the geodata service like the other overlays.
        final GatewayConfig gateway = GeoDataType.TRAFFIC_INCIDENT == overlay.getDataType()
                ? layerManager.getSetting(RequestSettings.class).getGatewayConfig() : null;
        final String url = gateway != null
                ? gateway.getUrl() + "?action=incidents&token=" + gateway.getAppId() + "&vendor=" + gateway.getAccountId() + "&bbox="
                        + area(overlay)
                : base + "geodata/" + layer.getProvider().getDescription(layer.getParameters()) + "?bbox=" + area(overlay)
                        + "&time=" + System.currentTimeMillis();
        // Fetching and parsing run in the background, so listeners are called on the task's
        // thread.
        taskExecutor.submit(new TaskManager.Task() {
            @Override
            public void execute() throws Throwable {
                final GeoDataCollection collection = GeoDataCollection.parse(overlay.getDataType(), GeoMath.fetchText(url, "UTF-8"),
                        overlay.isDecluttering());
                // Switched off while the answer was on its way
                if (!settings().isLayerEnabled(overlay.getId())) {
                    return;
                }
                // Stored only after the enabled check, so an overlay switched off mid-fetch never
                // gets data back.
                collections.put(overlay, collection);
                overlay.setLoadState(GeoOverlay.LoadState.LOADED);
                for (GeoDataListener listener : listeners) {
                    listener.onGeoOverlayUpdated(overlay.getDataType(), overlay.getId(), collection);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Reached only after every attempt has failed. Earlier data stays in place and
                // listeners are not told.
                overlay.setLoadState(GeoOverlay.LoadState.FAILED);
                MapLog.errorWithCause(TAG, "updateOverlay :: failed to fetch " + url, t);
            }
        }, FETCH_ATTEMPTS, RETRY_DELAY_MILLIS);
    }

    private void remove(GeoOverlay overlay) {
        // The overlay is marked NOT_LOADED even if nothing was held, but listeners hear only about
        // overlays that had data.
        overlay.setLoadState(GeoOverlay.LoadState.NOT_LOADED);
        if (collections.remove(overlay) != null) {
            for (GeoDataListener listener : listeners) {
                listener.onGeoOverlayRemoved(overlay.getDataType(), overlay.getId());
            }
        }
    }

    /**
     * @return "south,west,north,east" of the overlay's area, or of the world without one
     */
    private static String area(GeoOverlay overlay) {
        final Map<String, String> parameters = overlay.getParameters();
        // All three parameters are needed for an area. Missing any one of them means the whole
        // world is asked for.
        if (parameters.get("latitude") != null && parameters.get("longitude") != null && parameters.get("radius") != null) {
            try {
                final double latitude = Double.parseDouble(parameters.get("latitude"));
                final double longitude = Double.parseDouble(parameters.get("longitude"));
                final double radius = Double.parseDouble(parameters.get("radius")) / MILES_PER_DEGREE;
                // Longitude degrees narrow with latitude: at 60°, cos is 0.5, so a 2° radius spans
                // 4° of longitude. The floor of 0.01 stops the division by zero at the poles and
                // caps the widening at 100×.
                final double radiusLongitude = radius / Math.max(0.01, Math.cos(Math.toRadians(latitude)));
                return (latitude - radius) + "," + (longitude - radiusLongitude) + "," + (latitude + radius) + ","
                        + (longitude + radiusLongitude);
            } catch (NumberFormatException e) {
                // Unparsable parameters fall back to the whole world.
                MapLog.warn(TAG, "area :: no area in " + parameters);
            }
        }
        return "-90,-180,90,180";
    }
}
