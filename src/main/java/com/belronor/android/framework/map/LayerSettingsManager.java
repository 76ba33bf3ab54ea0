/*
 * Keeps the map's raster layer choice in shared preferences and builds the layer configuration
 * that listeners receive. A nested SAX parser registers callbacks on the settings XML. These
 * collect layer definitions, basemap layers, raster layer ids per set, default active ids, local
 * radar values, looping limits and name overrides. Its onDone then links the parsed layers to
 * geodata overlays. After that, initLayersForSet splits the layers into usable and unavailable
 * groups and records tile ids per provider, and onInit applies the default layer on a first start.
 * Setters write a preference and then call notifyLayerListeners, which rebuilds the config from
 * the current layer, display mode, time direction and grid.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import app.resources.ResString;
import app.map.util.GeoMath;
import app.map.util.Holder;
import app.map.util.LogoUtil;
import app.map.util.NetworkType;
import app.map.util.TextParser;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.util.PollingInterval;
import com.belronor.android.framework.map.util.PollingUnit;
import com.belronor.android.framework.map.util.TransparencyUnit;
import com.belronor.android.framework.map.radar.ArchiveLayer;
import com.belronor.android.framework.map.radar.CompositeLayer;
import com.belronor.android.framework.map.radar.SweepArmLengthUnit;
import com.belronor.android.framework.map.radar.GridType;
import com.belronor.android.framework.map.radar.LayerAppearance;
import com.belronor.android.framework.map.radar.LayerDataSource;
import com.belronor.android.framework.map.radar.LayerIdSets;
import com.belronor.android.framework.map.radar.LayerMap;
import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.config.layer.LoopingLimits;
import com.belronor.android.framework.map.radar.MapEventListener;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarConfigBuilder;
import com.belronor.android.framework.map.radar.RadarConfigBuilderImpl;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.radar.SweepArmSpeedUnit;
import com.belronor.android.framework.map.radar.SweepArmLength;
import com.belronor.android.framework.map.radar.SweepArmSpeed;
import com.belronor.android.framework.map.radar.TimeDirection;
import com.belronor.android.framework.map.util.option.FeatureChecker;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayMap;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

class LayerSettingsManager extends BasePreferenceStore
        implements RadarController {

    /**
     * Source of LayerDataSource objects by id, read through getSettingsStore().getLayers() when
     * LayerID elements are parsed and when local radar settings are applied.
     */
    private final SettingsInitializer dataProviders;
    /**
     * Preference key names come from string resources, so they are resolved once here in the
     * constructor rather than on every read.
     */
    private final String layerTypePrefKey;

    private final String basemapLayerTypePrefKey;
    private final String timeDisplayModePrefKey;
    private final String dataDisplayModePrefKey;
    private final String sweepingRadarGridPrefKey;

    LayerSettingsManager(Context ctx, LayerManager lm, SettingsInitializer di, SharedPreferences prefs) {
        super(ctx, lm, prefs);

        this.dataProviders = di;

        layerTypePrefKey = context.getString(ResString.layer_type);

        basemapLayerTypePrefKey = context.getString(ResString.basemap_layer_type);
        timeDisplayModePrefKey = context.getString(ResString.layer_time_display_mode);
        dataDisplayModePrefKey = context.getString(ResString.layer_data_display_mode);
        sweepingRadarGridPrefKey = context.getString(ResString.sweeping_radar_grid);
    }

    /**
     * Values read from the LocalRadarSettings element; applyLocalRadar copies them onto the layer
     * stored under the key "LocalRadar".
     */
    private static class LocalRadarSettings {
        private double latitude;
        private double longitude;
        private String name;
        private SweepArmSpeed speed;
        private SweepArmLength radius;
        private float opacity;

        private void applyTo(MapLayer layer, Map<String, LayerDataSource> ds) {
            // The data source is looked up by the LayerID text captured while parsing.
            layer.setDataSource(ds.get(name));
            // A latitude and longitude both exactly 0.0 are treated as no location and give a null
            // location; for example 0.0/0.0 gives null, while 0.0/12.5 gives LatLng(0.0, 12.5).
            layer.setLocation(0.0 == latitude && 0.0 == longitude ? null : new LatLng(latitude, longitude));
            layer.setStyle(speed);
            layer.setPriority(-1);
            layer.setRange(radius);
            layer.setOpacity(opacity);
        }
    }

    /**
     * HashMap that writes a debug line for each put; it backs the cache of layers keyed by primary
     * and basemap source ids.
     */
    private static class LoggingLayerMap extends HashMap<Pair<String, String>, MapLayer> {
        private static final long serialVersionUID = 3897999731918840385L;
        private static final String tag = LoggingLayerMap.class.getSimpleName();

        @Override
        public MapLayer put(Pair<String, String> key, MapLayer value) {
            MapLog.debug(tag, new StringBuilder("put :: key = ").append(key != null ? "[" + key.first + ", " + key.second + "]" : key).append(", layer = ").append(value).toString());
            return super.put(key, value);
        }
    }

    /**
     * Produces ArchiveLayer instances; parseBasemapLayers passes this factory, so each basemap
     * Layer element becomes an ArchiveLayer.
     */
    private static class DefaultLayerFactory implements LayerFactory {
        @Override
        public MapLayer newInstance() {
            return new ArchiveLayer();
        }
    }

    /**
     * Produces plain MapLayer instances, used for LayerDefinitions entries and for the source
     * layers nested inside a MultiLayer.
     */
    private static class BasicLayerFactory implements LayerFactory {
        @Override
        public MapLayer newInstance() {
            return new MapLayer();
        }
    }

    /**
     * Supplies the new layer object that parseLayerElements fills when each Layer element starts.
     */
    interface LayerFactory {
        MapLayer newInstance();
    }

    /**
     * Builds the cache key from the two source ids and uses "" for a missing side; for example,
     * primary "A" with no basemap gives ("A", ""), and both present gives ("A", "B").
     */
    private Pair<String, String> layerKeyPair(MapLayer primary, MapLayer basemap) {
        return Pair.create(primary == null ? "" : primary.getIdSet().getSourceId(), basemap != null ? basemap.getIdSet().getSourceId() : "");
    }

    /**
     * Holds the layer that getLayer returns for each primary/basemap pair, so CompositeLayer.merge
     * and buildLayers run once per pair and not on every call.
     */
    private final LoggingLayerMap pairLayerCache = new LoggingLayerMap();

    /**
     * Shared builder: refreshLayerState writes its fields, and config objects are built from it
     * only while the layerListeners lock is held.
     */
    private final RadarConfigBuilder layerBuilder = new RadarConfigBuilderImpl();
    /**
     * Keeps registration order for notification and ignores a duplicate add; the set is also the
     * lock that guards the builder.
     */
    private final Set<MapEventListener> layerListeners = new LinkedHashSet<MapEventListener>();

    /**
     * Usable primary layers filled by initLayersForSet; getPrimaryLayer looks up the stored id
     * here.
     */
    private final LayerMap layers = new LayerMap();
    /**
     * Usable basemap layers filled by initLayersForSet from multiLayers; getBasemapLayer looks up
     * the stored id here.
     */
    private final LayerMap basemapLayers = new LayerMap();

    /**
     * Layers without a source id or with an unavailable geodata overlay; they are kept out of the
     * layer maps and add no tile ids.
     */
    private final Set<MapLayer> unavailableLayers = new LinkedHashSet<MapLayer>();
    private final Set<MapLayer> unavailableBasemapLayers = new LinkedHashSet<MapLayer>();
    /**
     * Set when the LayerDefinitions element ends; maps LayerID text to the parsed layer, including
     * composite layers from MultiLayer elements.
     */
    private Map<String, MapLayer> layerDefinitionsById;
    /**
     * Filled by applyMultiLayers from the parsed basemap layers, then split by initLayersForSet
     * into basemapLayers and unavailableBasemapLayers.
     */
    private Set<MapLayer> multiLayers;

    /**
     * Chosen by selectLayersForSet and used only by onInit on a first start, together with
     * localRadarGeodata.
     */
    private MapLayer defaultLayer;
    private Set<GeoOverlay> localRadarGeodata;

    /**
     * A layer with no geodata filters passes. Otherwise every filter overlay must be available in
     * OverlaySettings, and the first unavailable one returns false.
     */
    private boolean isGeodataEnabled(MapLayer layer) {
        if (!layer.hasGeodataFilters())
            return true;
        for (GeoOverlay overlay : layer.getGeodataFilters()) {
            if (!settings.getSetting(OverlaySettings.class).isOverlayAvailable(overlay))
                return false;
        }
        return true;
    }

    /**
     * A layer is usable only when it has a source id and all of its geodata overlays are
     * available.
     */
    private boolean isLayerUsable(MapLayer layer) {
        return layer.getIdSet().getSourceId() != null && isGeodataEnabled(layer);
    }

    /**
     * Refreshes the builder and builds one config inside the lock, so setListener or
     * removeListener cannot change the set or the builder during notification; every listener
     * receives the same config instance.
     */
    private void notifyLayerListeners() {
        synchronized (layerListeners) {
            refreshLayerState();

            RadarConfig config = layerBuilder.build();

            for (MapEventListener listener : layerListeners) {
                listener.onRasterLayerSettingsChanged(config);
            }
        }
    }

    /**
     * Reads the default active ids for the set and falls back to set 1's ids when the set has
     * none. An id found among the parsed overlays joins localRadarGeodata; otherwise an id found
     * in the definitions becomes defaultLayer, and the last such id wins. For example, ids
     * {"A","B"}, where A is an overlay and B a layer, give geodata {A} and defaultLayer B.
     */
    private void selectLayersForSet(Map<String, MapLayer> mlBySourceId, GeoOverlayMap aBySourceId, int set) {
        Set<String> dlSrcIds = defaultLayerIdsByType.get(set, defaultLayerIdsByType.get(1));
        if (dlSrcIds != null && !dlSrcIds.isEmpty()) {
            // Replaced only when a non-empty id set exists; with none, earlier values of both
            // fields stay as they were.
            localRadarGeodata = new HashSet<GeoOverlay>();
            for (String srcId : dlSrcIds) {
                if (aBySourceId.containsKey(srcId))
                    localRadarGeodata.add(aBySourceId.get(srcId));
                else if (mlBySourceId.containsKey(srcId))
                    defaultLayer = mlBySourceId.get(srcId);
            }
        }
    }

    /**
     * Keeps a single stored alpha. The first call with a layer that has settings stores that
     * layer's alpha. Later, when the given layer's alpha differs, the stored value is written to
     * every layer in the primary map. For example, stored 128 and layer alpha 255 set 128 on each
     * primary layer that has settings.
     */
    private void syncTransparency(MapLayer ml) {
        if (ml != null && ml.getSettings() != null) {
            // -1 marks that no alpha has been stored yet.
            int oTrans = prefs.getInt("[layer_transparency]layer_id_", -1);
            int nTrans = ml.getSettings().getAlpha();

            if (-1 == oTrans) {
                prefs.edit().putInt("[layer_transparency]layer_id_", nTrans).apply();
            } else if (nTrans != oTrans) {
                for (MapLayer layer : getLayerMap().values()) {
                    if (layer != null && layer.getSettings() != null)
                        layer.getSettings().setAlpha(oTrans);
                }
            }
        }
    }

    /**
     * Disables the old layer's overlays before enabling the new layer's overlays, so an overlay
     * shared by both ends up enabled. A null layer passes null to putString, which on Android
     * removes the key.
     */
    private void setActiveLayerPref(MapLayer oldLayer, MapLayer layer, String key) {
        if (oldLayer != null && oldLayer.hasGeodataFilters()) {
            for (GeoOverlay overlay : oldLayer.getGeodataFilters())
                settings.getSetting(OverlaySettings.class).setOverlayEnabled(overlay, false, null);
        }

        String newValue = null == layer ? null : layer.getIdSet().getSourceId();
        prefs.edit().putString(key, newValue).apply();

        if (layer != null && layer.hasGeodataFilters()) {
            for (GeoOverlay overlay : layer.getGeodataFilters())
                settings.getSetting(OverlaySettings.class).setOverlayEnabled(overlay, true, null);
        }
    }

    /**
     * The grid type is set only for a layer whose isComplete is true; any other layer, or no
     * layer, gets a null grid.
     */
    private void refreshLayerState() {
        MapLayer layer = getLayer();

        layerBuilder.setLayer(layer);
        layerBuilder.setDisplayMode(getDisplayMode());
        layerBuilder.setDataSource(getTimeDisplayMode());
        layerBuilder.setGridType(layer != null && layer.isComplete() ? getSweepingRadarGrid() : null);
    }

    /**
     * A newly added listener receives the current config at once; adding a listener that is
     * already registered does nothing.
     */
    @Override
    public void setListener(MapEventListener listener) {
        synchronized (layerListeners) {
            if (layerListeners.add(listener)) {
                refreshLayerState();
                listener.onRasterLayerSettingsChanged(layerBuilder.build());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Reads the flag written by setVisible, which is false until setVisible stores a value.
        return prefs.getBoolean("param_enable_map_looping_on_recreate", false);
    }

    /**
     * Order matters. A FUTURE time mode falls back to PAST when the new layer's data source is
     * unavailable, and the display mode resets to STATIC. The overlays and stored id are swapped
     * only after those steps, then listeners are notified and onLayerChanged runs. The first two
     * setters may also notify, using the layer still stored.
     */
    @Override
    public void setLayer(MapLayer layer) {
        MapLog.debug(tag, "setCurrentMapLayer " + layer);

        if (layer != null && !layer.isDataSourceAvailable())
            if (TimeDirection.FUTURE == getTimeDisplayMode()) {
                setTimeDisplayMode(TimeDirection.PAST);
            }

        setDisplayMode(LayerPlaybackMode.STATIC);

        setActiveLayerPref(getPrimaryLayer(), layer, layerTypePrefKey);

        notifyLayerListeners();

        onLayerChanged(layer);
    }

    /**
     * Empty hook that runs at the end of setLayer, after listeners have been notified; a subclass
     * may override it.
     */
    protected void onLayerChanged(MapLayer layer) {

    }

    @Override
    public Set<String> getLayerIdsFor(ITilesDataProvider key) {
        // Returns the tile ids collected by initLayersForSet for that provider, or null for a
        // provider that received none.
        return layerIdsByProvider.get(key);
    }

    @Override
    public void removeListener(MapEventListener listener) {
        synchronized (layerListeners) {
            layerListeners.remove(listener);
        }
    }

    /**
     * Each call returns a new parser whose callbacks write into this manager's fields.
     */
    @Override
    public ElementParser createParser() {
        return new GeodataSettingsParser();
    }

    @Override
    public void setVisible(boolean enabled) {
        prefs.edit().putBoolean("param_enable_map_looping_on_recreate", enabled).apply();
    }

    /**
     * A missing or empty value is stored as STATIC and returned. Stored text goes to valueOf,
     * which throws IllegalArgumentException for a name that is not a constant.
     */
    @Override
    public LayerPlaybackMode getDisplayMode() {
        String dmValue = prefs.getString(dataDisplayModePrefKey, null);
        LayerPlaybackMode result;

        if (TextUtils.isEmpty(dmValue))
            putStringOrRemove(dataDisplayModePrefKey, (result = LayerPlaybackMode.STATIC).name());
        else
            result = LayerPlaybackMode.valueOf(dmValue);

        return result;
    }

    /**
     * Stores and broadcasts the mode only when it applies to the current combined layer; a null or
     * inapplicable mode is ignored without notice.
     */
    @Override
    public void setDisplayMode(LayerPlaybackMode mode) {
        if (mode != null && mode.isApplicable(getLayer())) {
            putStringOrRemove(dataDisplayModePrefKey, mode.name());
            notifyLayerListeners();
        }
    }

    /**
     * Rewrites a stored layer id into its normalized form. A missing key marks a first start:
     * "NONE" is stored, then defaultLayer is applied and the default geodata overlays are enabled.
     * Because "NONE" is written first, getPrimaryLayer returns null inside setLayer, so no
     * previous overlays are disabled.
     */
    @Override
    public void onInit() {
        String lType = prefs.getString(layerTypePrefKey, null);

        boolean firstStart = false;

        if (!TextUtils.isEmpty(lType)) {
            String fixedType = LayerIdNormalizer.normalize(lType);
            if (!lType.equals(fixedType))
                prefs.edit().putString(layerTypePrefKey, fixedType).apply();
        }

        // Only a missing key counts as a first start; a stored empty string is neither normalized
        // nor treated as first start.
        if (lType == null) {
            prefs.edit().putString(layerTypePrefKey, "NONE").apply();
            firstStart = true;
        }

        if (firstStart) {
            if (null != defaultLayer)
                setLayer(defaultLayer);

            if (null != localRadarGeodata && !localRadarGeodata.isEmpty()) {
                OverlaySettings ov = settings.getSetting(OverlaySettings.class);
                for (GeoOverlay go : localRadarGeodata)
                    ov.setOverlayEnabled(go, true, null);
            }
        }
    }

    /**
     * Both layers present gives a CompositeLayer merged and built once per pair. One layer gives
     * that layer itself. Neither gives null. If merge returns null, nothing is cached and the
     * merge is tried again on the next call. Transparency is synced on every non-null path.
     */
    @Override
    public MapLayer getLayer() {
        MapLayer ml = getPrimaryLayer();
        MapLayer lml = getBasemapLayer();

        MapLayer result;
        Pair<String, String> key = layerKeyPair(ml, lml);

        if (ml != null && lml != null) {
            if ((result = pairLayerCache.get(key)) == null) {
                result = CompositeLayer.merge(ml, lml);
                if (null != result) {
                    ((CompositeLayer) result).buildLayers();
                    pairLayerCache.put(key, result);
                }
            }
            syncTransparency(result);
        } else if (ml != null) {
            if ((result = pairLayerCache.get(key)) == null)
                pairLayerCache.put(key, result = ml);
            syncTransparency(result);
        } else if (lml != null) {
            if ((result = pairLayerCache.get(key)) == null)
                pairLayerCache.put(key, result = lml);
            syncTransparency(result);
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public boolean isFlagged() {
        return settings.getSetting(FeatureChecker.class).isFeatureEnabled("PastFutureLooping");
    }

    /**
     * Stored "NONE" means no layer is chosen. A stored id found as a key returns its layer. An id
     * that only matches a layer id is rewritten to that layer's source id. In any other case the
     * first layer whose data source id is not "NONE" becomes active.
     */
    @Override
    public MapLayer getPrimaryLayer() {
        String layerId = prefs.getString(layerTypePrefKey, null);

        if ("NONE".equals(layerId))
            return null;

        MapLayer result = null;

        // The fallback is found before the lookup so it is ready when the stored id matches
        // nothing.
        for (MapLayer ml : getLayerMap().values())
            if (!"NONE".equals(ml.getDataSource().getId())) {
                result = null != ml ? ml : null;
                break;
            }

        if (layerId != null && getLayerMap().containsKey(layerId))
            result = getLayerMap().get(layerId);
        else {
            // A stored layer id is rewritten to the matching source id
            for (MapLayer ml : getLayerMap().values()) {
                LayerIdSets lis = ml.getIdSet();

                // A match on layer id stores the source id and returns the matched layer; the next
                // call then finds the source id directly.
                if (lis.getLayerId().equals(layerId)) {
                    prefs.edit().putString(layerTypePrefKey, lis.getSourceId()).apply();
                    return ml;
                }
            }

            // With no match, the fallback is stored and its overlays are enabled; a missing
            // preference also ends here. For example, an unknown stored id "X" is replaced by the
            // first layer whose data source id is not "NONE".
            setActiveLayerPref(null, result, layerTypePrefKey);
        }

        return result;
    }

    /**
     * A missing or "NONE" preference gives no basemap. A known id returns its layer. Otherwise the
     * first animated basemap layer is made active and stored; if no layer is animated, null is
     * returned and the preference stays unchanged.
     */
    public MapLayer getBasemapLayer() {
        String layerId = prefs.getString(basemapLayerTypePrefKey, null);

        if ("NONE".equals(layerId) || layerId == null)
            return null;

        MapLayer result = null;

        if (basemapLayers != null && basemapLayers.containsKey(layerId))
            result = basemapLayers.get(layerId);
        else {
            for (MapLayer ml : basemapLayers.values())
                if (ml.isAnimated()) {
                    setActiveLayerPref(null, ml, basemapLayerTypePrefKey);
                    result = ml;
                    break;
                }
        }

        return result;
    }

    /**
     * A missing or empty value is stored as PAST and returned; other text goes through valueOf.
     */
    public TimeDirection getTimeDisplayMode() {
        String sv = prefs.getString(timeDisplayModePrefKey, null);
        TimeDirection result;

        if (TextUtils.isEmpty(sv))
            prefs.edit().putString(timeDisplayModePrefKey, (result = TimeDirection.PAST).name()).apply();
        else
            result = TimeDirection.valueOf(sv);
        return result;
    }

    /**
     * Ignores a null mode, a mode that is not valid for the current layer, or a mode equal to the
     * stored name, so listeners are notified only on a real change.
     */
    public void setTimeDisplayMode(TimeDirection timeMode) {
        if (timeMode != null && timeMode.isValid(getLayer(), this)
                && !prefs.getString(timeDisplayModePrefKey, "").equals(timeMode.name())) {
            putStringOrRemove(timeDisplayModePrefKey, timeMode.name());
            notifyLayerListeners();
        }
    }

    @Override
    public LayerMap getLayerMap() {
        return layers;
    }

    /**
     * Reads the stored grid name and falls back to the name of GridType.NONE when no value is
     * stored.
     */
    public GridType getSweepingRadarGrid() {
        return GridType.parse(prefs.getString(sweepingRadarGridPrefKey, GridType.NONE.name()));
    }

    /**
     * Must run after parsing, since it reads layerSetsByType, multiLayers and layerDefinitionsById
     * set by the parser. Unusable layers are set aside and skip tile collection. Each usable layer
     * adds its tile ids for every TimeDirection to layerIdsByProvider. The defaults are chosen
     * last.
     */
    void initLayersForSet(int set) {
        if (layerSetsByType != null && layerSetsByType.size() != 0) {
            Set<MapLayer> ls = layerSetsByType.get(set);
            if (ls != null) {
                for (MapLayer ml : ls) {
                    if (!isLayerUsable(ml)) {
                        unavailableLayers.add(ml);
                        continue;
                    } else {
                        layers.addLayer(ml);
                    }

                    for (TimeDirection timeDir : TimeDirection.values())
                        ml.getIdSet().collectTiles(layerIdsByProvider, timeDir);
                }
            }
        }

        if (multiLayers != null) {
            for (MapLayer ml : multiLayers) {
                if (!isLayerUsable(ml)) {
                    unavailableBasemapLayers.add(ml);
                    continue;
                } else {
                    basemapLayers.addLayer(ml);
                }

                for (TimeDirection timeDir : TimeDirection.values())
                    ml.getIdSet().collectTiles(layerIdsByProvider, timeDir);
            }
        }

        MapLog.debug(tag, "initRasterLayers :: configuredDataProviderLayerIDs = " + layerIdsByProvider);

        // The OverlaySettings instance must be a GeoOverlayConfig, or this cast throws
        // ClassCastException.
        GeoOverlayConfig cfg = (GeoOverlayConfig) settings.getSetting(OverlaySettings.class);
        selectLayersForSet(layerDefinitionsById, cfg.getParsedOverlays(), set);
    }

    /**
     * Picks the parsed looping limit by network: the cell value for MOBILE and the wifi value for
     * WIFI and every other type.
     */
    @Override
    public int getSweepAngle() {
        NetworkType net = GeoMath.getNetworkType(context);

        switch (net) {
            case WIFI:
                return LoopingLimits.wifi;
            case MOBILE:
                return LoopingLimits.cell;
            default:
                return LoopingLimits.wifi;
        }
    }

    /**
     * Ordered layers per set key; applyRasterLayers puts a "NONE" placeholder at the head of each
     * set when it creates it.
     */
    private SparseArray<Set<MapLayer>> layerSetsByType;
    /**
     * Default active ids per set, stored when a DefaultActiveLayers element ends.
     */
    private final SparseArray<Set<String>> defaultLayerIdsByType = new SparseArray<Set<String>>();
    /**
     * EnumMap keyed by provider; each value holds the tile layer ids collected from usable layers.
     */
    private final Map<ITilesDataProvider, Set<String>> layerIdsByProvider = new EnumMap<ITilesDataProvider, Set<String>>(ITilesDataProvider.class);

    /**
     * parseElement only registers android.sax callbacks. The callbacks fill this object's state in
     * document order, and onDone joins the results once parsing ends. Child callbacks use the
     * holder value set by their parent's start callback, so they depend on that nesting.
     */
    protected class GeodataSettingsParser extends XmlElementHandler<String> {
        private final BasicLayerFactory plainLayerFactory = new BasicLayerFactory();
        private final DefaultLayerFactory defaultLayerFactory = new DefaultLayerFactory();

        /**
         * LayerID lists per raster set; applyRasterLayers clears them after use.
         */
        private final SparseArray<Set<String>> rws = new SparseArray<Set<String>>();
        /**
         * Geodata overlay names per source id, filled by OverlaysParser for layers in
         * LayerDefinitions, including those nested in a MultiLayer.
         */
        private final Map<String, Set<String>> layerDefinitionIds = new HashMap<String, Set<String>>();

        /**
         * Geodata overlay names per source id for layers in BasemapLayers.
         */
        private final Map<String, Set<String>> basemapIds = new HashMap<String, Set<String>>();

        private LocalRadarSettings localRadarL;
        private Map<String, MapLayer> basemapLayers;
        /**
         * The default active id set being collected for the current element.
         */
        private Set<String> als;
        /**
         * Created when LayerNameOverrides starts; it stays null when that element is absent, and
         * applyLayerNameOverrides then does nothing.
         */
        private Map<String, Map<String, String>> layerNameOverrides;

        /**
         * The limits are written to static LoopingLimits fields, so the last values parsed apply
         * to every instance.
         */
        private void parseLoopingRestrictions(Element top) {
            Element loopingRestrictions = top.getChild("LoopingRestrictions");
            loopingRestrictions.getChild("WIFI").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    LoopingLimits.wifi = TextParser.parseInt(body, 12);
                }
            });
            loopingRestrictions.getChild("CELL").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    LoopingLimits.cell = TextParser.parseInt(body, 5);
                }
            });
        }

        /**
         * Each MultiLayer becomes a CompositeLayer. Its nested Layer elements are parsed with
         * plain MapLayer instances into a separate LayerMap, which becomes its source layers at
         * the end. The composite is stored under its data source id in the same map as the plain
         * definitions.
         */
        private void parseMultiLayers(Element p, final Holder<Map<String, MapLayer>> layersTo, final Holder<Map<String, Set<String>>> idsTo) {
            Element multiLayer = p.getChild("MultiLayer");

            final Holder<CompositeLayer> multiLayerHolder = new Holder<CompositeLayer>();
            final Holder<Map<String, MapLayer>> sourceLayers = new Holder<Map<String, MapLayer>>();

            multiLayer.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    // Nested Layer end callbacks have already run by now, so every source layer is
                    // present.
                    multiLayerHolder.value.setSourceLayers(new LinkedHashSet<MapLayer>(sourceLayers.value.values()));
                    layersTo.value.put(multiLayerHolder.value.getDataSource().getId(), multiLayerHolder.value);

                    multiLayerHolder.value = null;
                    sourceLayers.value = null;
                }

                @Override
                public void start(Attributes attributes) {
                    multiLayerHolder.value = new CompositeLayer();
                    sourceLayers.value = new LayerMap();
                }
            });
            multiLayer.getChild("Name").setTextElementListener(new TextElementListener() {

                @Override
                public void end(String body) {
                }

                @Override
                public void start(Attributes attributes) {
                    for (String lang : supportedLanguages)
                        multiLayerHolder.value.putLocalizedName(lang, attributes.getValue("", lang));
                }
            });
            multiLayer.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    // An unknown id gets a new data source that carries only the id, so
                    // getDataSource().getId() in the end callback still has a value.
                    LayerDataSource ds = dataProviders.getSettingsStore().getLayers().get(body);
                    if (null == ds) {
                        ds = new LayerDataSource();
                        ds.setId(body);
                    }
                    multiLayerHolder.value.setDataSource(ds);
                }
            });
            multiLayer.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    multiLayerHolder.value.setHasTime(TextParser.parseBoolean(body));
                }
            });
            // The units attribute is captured at start and used as the description key when the
            // element ends.
            multiLayer.getChild("LegendFileName").setTextElementListener(new TextElementListener() {

                private String descKey;

                @Override
                public void start(Attributes attributes) {
                    descKey = attributes.getValue("", "units");
                }

                @Override
                public void end(String body) {
                    multiLayerHolder.value.putDescription(descKey, body);
                    descKey = null;
                }
            });
            multiLayer.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    multiLayerHolder.value.setDisplayModeSpecific(TextParser.parseBoolean(body));
                }
            });
            multiLayer.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    multiLayerHolder.value.setIndex(LogoUtil.resolveLogo(LogoUtil.toLogoName(body), context, -1));
                }
            });
            parseLayerElements(multiLayer, sourceLayers, idsTo, plainLayerFactory);
        }

        /**
         * Each Layer maps its LayerID to per-language names read from attributes of its Name
         * element. The name map is created at Layer start and stored at Layer end. A language
         * without an attribute maps to null.
         */
        private void parseLayerNameOverrides(Element parent) {
            Element lno = parent.getChild("LayerNameOverrides");
            lno.setStartElementListener(new StartElementListener() {

                @Override
                public void start(Attributes attributes) {
                    layerNameOverrides = new HashMap<String, Map<String, String>>();
                }
            });
            final Holder<Map<String, String>> names = new Holder<Map<String, String>>();
            final Holder<String> layerId = new Holder<String>();
            Element layer = lno.getChild("Layer");
            layer.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    names.value = new HashMap<String, String>();
                }

                @Override
                public void end() {
                    layerNameOverrides.put(layerId.value, names.value);
                }
            });
            layer.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    layerId.value = body;
                }
            });

            layer.getChild("Name").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for (String lang : supportedLanguages) {
                        names.value.put(lang, attributes.getValue("", lang));
                    }
                }
            });
        }

        /**
         * Skips a null layer; geodata is applied only when a collecting set exists, which means
         * some overlay names were parsed.
         */
        private void addLayerWithGeodata(MapLayer layer, Set<GeoOverlay> gSet, Map<String, Set<String>> gbl, GeoOverlayMap gbsn, Set<MapLayer> collector) {
            if (layer != null) {
                if (gSet != null)
                    applyGeodataRecursive(layer, gbl, gbsn, gSet);
                collector.add(layer);
            }
        }

        /**
         * The override names, keyed by the LayerID text, replace the layer's localized names
         * language by language.
         */
        private void applyLayerNameOverrides(String layerId, MapLayer layer) {
            if (layerNameOverrides != null) {
                Map<String, String> no = layerNameOverrides.get(layerId);

                if (no != null)
                    for (Map.Entry<String, String> entry : no.entrySet())
                        layer.putLocalizedName(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Turns parsed basemap layers into multiLayers in document order and applies local radar,
         * geodata and name overrides. The union of their overlays becomes the secondary overlays,
         * or null when no overlay names were parsed.
         */
        private void applyMultiLayers(GeoOverlayConfig gc, Map<String, Set<String>> gbl, GeoOverlayMap gbsn) {
            if (basemapLayers != null) {
                multiLayers = new LinkedHashSet<MapLayer>();
                Set<GeoOverlay> gSet = createGeodataSet(gbl);

                applyLocalRadar(basemapLayers);

                for (Map.Entry<String, MapLayer> entry : basemapLayers.entrySet()) {
                    MapLayer layer = entry.getValue();
                    addLayerWithGeodata(layer, gSet, gbl, gbsn, multiLayers);
                    applyLayerNameOverrides(entry.getKey(), layer);
                }

                gc.setSecondaryOverlays(gSet);
            }
        }

        /**
         * For each raster set, the ordered layer set is created on first use with "NONE" at its
         * head. Then each listed definition is added in LayerID order, and unknown ids are
         * skipped. The primary overlays become this set's union. rws is cleared afterwards, so a
         * second onDone without new RasterLayers elements adds nothing.
         */
        private void applyRasterLayers(GeoOverlayConfig gc, Map<String, Set<String>> gbl, GeoOverlayMap gbsn) {
            if (rws != null && rws.size() != 0 && layerDefinitionsById != null) {
                if (LayerSettingsManager.this.layerSetsByType == null)
                    LayerSettingsManager.this.layerSetsByType = new SparseArray<Set<MapLayer>>();
                for (int i = 0; i != rws.size(); ++i) {
                    Set<MapLayer> layers;

                    int key = rws.keyAt(i);

                    if ((layers = layerSetsByType.get(key)) == null) {
                        layerSetsByType.put(key, layers = new LinkedHashSet<MapLayer>());
                        layers.add(createNoneLayer());
                    }

                    Set<GeoOverlay> gSet = createGeodataSet(gbl);

                    applyLocalRadar(layerDefinitionsById);

                    for (String layerId : rws.get(key)) {
                        MapLayer layer = layerDefinitionsById.get(layerId);

                        addLayerWithGeodata(layer, gSet, gbl, gbsn, layers);
                        if (layer != null)
                            applyLayerNameOverrides(layerId, layer);
                    }

                    gc.setPrimaryOverlays(gSet);
                }
                rws.clear();
            }
        }

        /**
         * For a live layer, the provider's sub-layers are handled first. Then the layer gets the
         * overlays named under its own source id, or null filters when no names exist. Each
         * resolved overlay also joins gSet.
         */
        private void applyGeodataRecursive(MapLayer layer, Map<String, Set<String>> gbl, GeoOverlayMap gbsn, Set<GeoOverlay> gSet) {
            if (layer.isLive())
                for (MapLayer l : layer.newDataProvider().getLayers())
                    applyGeodataRecursive(l, gbl, gbsn, gSet);

            Set<GeoOverlay> aSet = resolveGeodataNames(gbl.get(layer.getIdSet().getSourceId()), gbsn);

            layer.setGeodataFilters(aSet);

            if (aSet != null)
                gSet.addAll(aSet);
        }

        private Set<GeoOverlay> createGeodataSet(Map<String, Set<String>> gbl) {
            return gbl != null && !gbl.isEmpty() ? new HashSet<GeoOverlay>() : null;
        }

        /**
         * Returns null when there are no names or no parsed overlays; otherwise it looks up each
         * name in the order given.
         */
        private Set<GeoOverlay> resolveGeodataNames(Set<String> names, GeoOverlayMap gbsn) {
            if (names == null || names.isEmpty() || gbsn == null || gbsn.isEmpty())
                return null;
            Set<GeoOverlay> result = new LinkedHashSet<GeoOverlay>();
            for (String name : names)
                result.add(gbsn.get(name));
            return result;
        }

        /**
         * Placeholder whose data source id is "NONE"; getPrimaryLayer and the preference value
         * "NONE" both use that id to mean no layer. Its name is stored under a null language key.
         */
        private MapLayer createNoneLayer() {
            MapLayer none = new MapLayer();
            none.putLocalizedName(null, context.getString(ResString.settings_none_layer_selected));
            LayerDataSource ds = new LayerDataSource();
            ds.setId("NONE");
            none.setDataSource(ds);
            return none;
        }

        /**
         * Start clears the previous result and the secondary overlays. Layer children become
         * ArchiveLayers, and end publishes the collected map.
         */
        private void parseBasemapLayers(Element p) {
            Element basemapLayers;
            basemapLayers = p.getChild("BasemapLayers");

            final Holder<Map<String, MapLayer>> layersHolder = new Holder<Map<String, MapLayer>>();
            final Holder<Map<String, Set<String>>> idsHolder = new Holder<Map<String, Set<String>>>();

            basemapLayers.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    GeodataSettingsParser.this.basemapLayers = layersHolder.value;
                    layersHolder.value = null;
                }

                @Override
                public void start(Attributes attributes) {
                    GeodataSettingsParser.this.basemapLayers = null;

                    GeoOverlayConfig cfg = (GeoOverlayConfig) settings.getSetting(OverlaySettings.class);
                    cfg.setSecondaryOverlays(null);

                    idsHolder.value = basemapIds;
                    layersHolder.value = new LinkedHashMap<String, MapLayer>();
                }
            });

            parseLayerElements(basemapLayers, layersHolder, idsHolder, defaultLayerFactory);
        }

        /**
         * Shared handling for Layer elements. The layer is created at start, filled by child
         * callbacks, then stored under its LayerID at end, and both holders are cleared.
         */
        private void parseLayerElements(Element parent, final Holder<Map<String, MapLayer>> layersTo, final Holder<Map<String, Set<String>>> idsTo, final LayerFactory f) {
            Element layers = parent.getChild("Layer");
            final Holder<MapLayer> layerHolder = new Holder<MapLayer>();
            final Holder<String> layerIdHolder = new Holder<String>();

            layers.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    layersTo.value.put(layerIdHolder.value, layerHolder.value);
                    layerHolder.value = null;
                    layerIdHolder.value = null;
                }

                @Override
                public void start(Attributes attributes) {
                    layerHolder.value = f.newInstance();
                }
            });

            layers.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    layerIdHolder.value = body;
                    layerHolder.value.setDataSource(dataProviders.getSettingsStore().getLayers().get(body));
                }
            });
            layers.getChild("Name").setTextElementListener(new TextElementListener() {

                @Override
                public void end(String body) {
                }

                @Override
                public void start(Attributes attributes) {
                    for (String lang : supportedLanguages)
                        layerHolder.value.putLocalizedName(lang, attributes.getValue("", lang));
                }
            });
            layers.getChild("PollingIntervalSeconds").setTextElementListener(new TextElementListener() {

                @Override
                public void start(Attributes attributes) {
                }

                @Override
                public void end(String body) {
                    // The element text is read as a polling interval in seconds.
                    layerHolder.value.setMode(new PollingInterval(PollingUnit.SEC, TextParser.parseInt(body, 0)));
                }

            });
            layers.getChild("ShowLegend").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    layerHolder.value.setHasTime(TextParser.parseBoolean(body));
                }
            });
            layers.getChild("ShowLoop").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    layerHolder.value.setEnabled(TextParser.parseBoolean(body));
                }
            });
            layers.getChild("LegendFileName").setTextElementListener(new TextElementListener() {

                private String units;

                @Override
                public void start(Attributes attributes) {
                    units = attributes.getValue("", "units");
                }

                @Override
                public void end(String body) {
                    layerHolder.value.putDescription(units, body);
                    units = null;
                }

            });
            layers.getChild("UnitDependent").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    layerHolder.value.setDisplayModeSpecific(TextParser.parseBoolean(body));
                }
            });
            layers.getChild("Transparency").setTextElementListener(new TextElementListener() {

                private TransparencyUnit tu;

                @Override
                public void start(Attributes attributes) {
                    tu = TransparencyUnit.parse(attributes.getValue("", "units"));
                }

                @Override
                public void end(String body) {
                    // Combines the units parsed at start with the numeric body to form the layer's
                    // appearance.
                    layerHolder.value.setSettings(new LayerAppearance(tu, TextParser.parseInt(body, 0)));
                    tu = null;
                }

            });
            layers.getChild("BumpMapping").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    layerHolder.value.setSorted(TextParser.parseBoolean(body));
                }
            });
            layers.getChild("WarningText").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    layerHolder.value.setLabel(body);
                }
            });
            layers.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    layerHolder.value.setIndex(LogoUtil.resolveLogo(LogoUtil.toLogoName(body), context, -1));
                }
            });

            // Binds Overlays handling under the same Layer element; the overlay names go to idsTo
            // under the current layer's source id.
            new OverlaysParser(this, idsTo, layerHolder).bindElement(layers);
        }

        /**
         * Start resets layerDefinitionsById and the primary overlays. Plain Layer and MultiLayer
         * children land in one ordered map, which becomes layerDefinitionsById at end.
         */
        private void parseLayerDefinitions(Element p) {
            Element definitions = p.getChild("LayerDefinitions");
            final Holder<Map<String, MapLayer>> layersHolder = new Holder<Map<String, MapLayer>>();
            final Holder<Map<String, Set<String>>> idsHolder = new Holder<Map<String, Set<String>>>();

            definitions.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    layerDefinitionsById = layersHolder.value;
                    layersHolder.value = null;
                }

                @Override
                public void start(Attributes attributes) {
                    layerDefinitionsById = null;

                    GeoOverlayConfig cfg = (GeoOverlayConfig) settings.getSetting(OverlaySettings.class);
                    cfg.setPrimaryOverlays(null);

                    layersHolder.value = new LinkedHashMap<String, MapLayer>();
                    idsHolder.value = layerDefinitionIds;
                }
            });

            parseLayerElements(definitions, layersHolder, idsHolder, plainLayerFactory);
            parseMultiLayers(definitions, layersHolder, idsHolder);
        }

        /**
         * The entry keyed "LocalRadar" receives the parsed local radar settings when they exist,
         * and every live layer gets its provider's layers built.
         */
        private void applyLocalRadar(Map<String, MapLayer> layers) {
            for (Map.Entry<String, MapLayer> entry : layers.entrySet()) {
                String key = entry.getKey();
                MapLayer value = entry.getValue();
                if ("LocalRadar".equals(key) && null != localRadarL)
                    localRadarL.applyTo(value, dataProviders.getSettingsStore().getLayers());
                if (value.isLive())
                    value.newDataProvider().buildLayers();
            }
        }

        /**
         * A new settings object is created each time the element starts, and each child element
         * copies one value into it.
         */
        private void parseLocalRadarSettings(Element r) {
            Element localRadarSettings = r.getChild("LocalRadarSettings");
            localRadarSettings.setStartElementListener(new StartElementListener() {

                @Override
                public void start(Attributes attributes) {
                    localRadarL = new LocalRadarSettings();
                }
            });
            localRadarSettings.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    localRadarL.name = body;
                }
            });
            localRadarSettings.getChild("Latitude").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    localRadarL.latitude = TextParser.parseDouble(body, 0.0);
                }
            });
            localRadarSettings.getChild("Longitude").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    localRadarL.longitude = TextParser.parseDouble(body, 0.0);
                }
            });
            localRadarSettings.getChild("RadiusMiles").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    // The cast truncates toward zero, so a radius of 25.9 becomes 25 miles; the
                    // speed below is truncated the same way.
                    localRadarL.radius = new SweepArmLength(SweepArmLengthUnit.MILES, (int) TextParser.parseFloat(body, -1));
                }
            });
            localRadarSettings.getChild("SpeedSeconds").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    localRadarL.speed = new SweepArmSpeed(SweepArmSpeedUnit.SECONDS, (int) TextParser.parseFloat(body, -1));
                }
            });
            localRadarSettings.getChild("Opaqueness").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    localRadarL.opacity = TextParser.parseFloat(body, -1);
                }
            });
        }

        /**
         * Element start replaces the set's id list with an empty ordered set; each LayerID is
         * appended, and the set ignores a repeated id.
         */
        protected final void parseRasterLayers(Element rasterLayers, final int set) {
            rasterLayers.setStartElementListener(new StartElementListener() {

                @Override
                public void start(Attributes attributes) {
                    rws.put(set, new LinkedHashSet<String>());
                }
            });
            rasterLayers.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    rws.get(set).add(body);
                }
            });
        }

        /**
         * Collects ids into a new set each time the element starts and stores it under the set key
         * when the element ends.
         */
        protected final void parseDefaultActiveLayers(Element layers, final int set) {
            layers.setElementListener(new ElementListener() {

                @Override
                public void end() {
                    defaultLayerIdsByType.put(set, als);
                }

                @Override
                public void start(Attributes attributes) {
                    als = new LinkedHashSet<String>();
                }
            });
            layers.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    als.add(body);
                }
            });
        }

        /**
         * Raster sets are applied before basemap layers; both steps use the overlay map already
         * parsed into OverlaySettings.
         */
        @Override
        public void onDone() {
            GeoOverlayConfig gc = (GeoOverlayConfig) settings.getSetting(OverlaySettings.class);
            GeoOverlayMap gSet = gc.getParsedOverlays();

            applyRasterLayers(gc, layerDefinitionIds, gSet);
            applyMultiLayers(gc, basemapIds, gSet);
        }

        /**
         * Only registers callbacks; nothing is read until the document is parsed. The weather
         * elements use set key 1, which selectLayersForSet also uses as its fallback.
         */
        @Override
        protected void parseElement(Element r) {
            parseLocalRadarSettings(r);

            parseLayerDefinitions(r);
            parseBasemapLayers(r);
            parseLoopingRestrictions(r);

            parseRasterLayers(r.getChild("RasterLayersWeather"), 1);
            parseDefaultActiveLayers(r.getChild("DefaultActiveLayersWeather"), 1);
            parseLayerNameOverrides(r);
        }
    }

}
