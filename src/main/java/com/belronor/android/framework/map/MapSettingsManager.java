package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.util.Setting;
import com.belronor.android.framework.map.util.SettingsManager;
import com.belronor.android.framework.map.util.SettingsProvider;
import com.belronor.android.framework.map.util.control.LayerControl;
import com.belronor.android.framework.map.label.LabelSource;
import com.belronor.android.framework.map.util.option.FeatureChecker;
import com.belronor.android.framework.map.util.units.Visitable;
import com.belronor.android.framework.map.named.NamedItem;
import com.belronor.android.framework.map.util.gateway.RequestSettings;
import com.belronor.android.framework.map.listener.ChangeNotifier;
import com.belronor.android.framework.map.radar.RadarController;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.SAXException;

import app.map.util.Units;

public class MapSettingsManager implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        SettingsInitializer,
        SettingsProvider {
    // Tag for logging
    protected final String tag = MapSettingsManager.class.getSimpleName();
    /**
     * Preference groups keyed by version index. Group 1 is the default and the fallback target.
     */
    protected final SparseArray<SettingsManager> settingsRegistry = new SparseArray<SettingsManager>();
    /**
     * Cached settings accessors by group index
     */
    protected final SparseArray<LayerManager> accessorCache = new SparseArray<LayerManager>();

    // listeners
    protected final Set<ElementParser> layerListeners = new HashSet<ElementParser>();
    protected final Set<ElementParser> skinListeners = new HashSet<ElementParser>();
    // parsers of the layer definition store
    protected final Set<ElementParser> settingsListeners = new HashSet<ElementParser>();

    /**
     * The store filled by parsing the Map Layer Definitions input stream
     */
    private final LayerDefinitionStore settingsStore;

    /**
     * The top of the stack selects the group used by getSettings. It holds 1 from construction
     * onward.
     */
    private final Stack<Integer> indexStack = new Stack<Integer>();
    /**
     * The application context
     */
    protected final Context context;
    /**
     * The service that maintains parsing for loading app config input stream
     */
    private SettingsLoader layerDefinitions;

    /**
     * Receives the layer-definition parsers once in loadConfig. layerDefinitions and
     * skinDefinitions, by contrast, are rebuilt for each group.
     */
    private final SettingsLoader layerDefinitionsLoader;
    /**
     * The service that maintains parsing for loading skin config input stream
     */
    private SettingsLoader skinDefinitions;
    /**
     * The SDK profile instance that holds flags and configuration for SDK
     * flavor
     */
    private SdkProfile config;

    MapSettingsManager(Context context) {
        // cache context
        this.context = context;
        Units.setScale(context.getResources().getDisplayMetrics().density);
        // create store
        this.settingsStore = createSettingsStore();
        layerDefinitionsLoader = new DefaultSettingsLoader();
        // default group of preferences
        this.indexStack.push(1);
        // Group 1 must exist before any lookup, because every fallback reads
        // settingsRegistry.get(1).
        this.settingsRegistry.put(1, new DefaultSettingsGroup(this.context));
    }

    /**
     * Order matters. Layer definitions come first, then master, app and custom config, each later
     * stream overwriting earlier values. Skins follow the same master, app, custom order.
     */
    private void initializeSettings(SdkProfile appConfigRes, int version) {

        MapLog.debug(tag, "initializeSettings :: providing settings with preferences storage");
        // default layers settings
        MapLog.debug(tag, "initializeSettings :: start reading map layers definitions settings");
        applyLayerDefinitions(openLayersStream());
        MapLog.debug(tag, "initializeSettings :: start reading master settings");
        applyAppConfig(openMasterStream());
        MapLog.debug(tag, "initializeSettings :: start reading app settings");
        applyAppConfig(openAppConfigStream(appConfigRes));
        MapLog.debug(tag, "initializeSettings :: start reading custom settings");
        applyAppConfig(openCustomSettingsStream());
        // skin configuration settings
        MapLog.debug(tag, "initializeSettings :: start reading master skin settings");
        loadSkinSettings(openMasterSkinStream());
        MapLog.debug(tag, "initializeSettings :: start reading app skin");
        loadSkinSettings(openMapSkinStream());
        MapLog.debug(tag, "initializeSettings :: start reading custom skin");
        loadSkinSettings(openCustomSkinStream());

        // initialize specified group
        BaseSettingsManager settingsGroup = (BaseSettingsManager) settingsRegistry.get(version);
        // These casts assume the group, or group 1 as fallback, holds the concrete types that
        // registerLayers creates.
        settingsGroup.applyVersion((GeoOverlayConfig) resolveSettings(OverlaySettings.class, version));
        ((InrixPreferences) resolveSettings(RequestSettings.class, version)).ensureConfig();

        LayerSettingsManager overlay = (LayerSettingsManager) resolveSettings(
                RadarController.class, version);
        settingsGroup.applyVersionTo(overlay);

        settingsGroup.attachContext((MapTypeStore) resolveSettings(
                ChangeNotifier.class, version));
    }

    private void parseLayerDefinitionsStream(InputStream inputStream) throws IOException,
            SAXException {
        layerDefinitionsLoader.parse(inputStream);
    }

    /**
     * Update app configuration settings from the given stream
     * 
     * @param inputStream
     */
    private void applyAppConfig(InputStream inputStream) {
        // A null stream is skipped silently here, unlike the layer and skin loaders, which log an
        // error.
        if (inputStream != null) {
            try {
                parseAppConfig(inputStream);
            } catch (Exception e) { // catch all exceptions that may be thrown
                // by parse engine
                MapLog.errorWithCause(tag,
                        "updateAppConfigurationSettingsFromXmlResource :: failed to read sertting", e);
            }
        }
    }

    /**
     * Update Map Layer Definitions settings from the given stream
     * 
     * @param inputStream The map layers configuration stream
     */
    private void applyLayerDefinitions(InputStream inputStream) {
        if (inputStream != null) {
            try {
                parseLayerDefinitionsStream(inputStream);
            } catch (Exception e) { // catch all exceptions that may be thrown
                // by parse engine
                MapLog.errorWithCause(tag,
                        "updateMapLayersDefinitionsFromXmlResource :: failed to parse input stream; mapLayersConfigInputStream = "
                                + inputStream, e);

            }
        } else {
            MapLog.error(tag,
                    "updateMapLayersDefinitionsFromXmlResource :: input stream is not available");
        }
    }

    /**
     * Parse and apply map skin config file.
     * 
     * @param inputStream
     */
    private void loadSkinSettings(InputStream inputStream) {
        if (inputStream != null) {
            try {
                // read data from input stream
                parseSkin(inputStream);
            } catch (Exception e) { // catch all exceptions that may be thrown
                // by parse engine
                MapLog.errorWithCause(tag,
                        "updateMapSkinSettings :: failed to parse skin configuration", e);
            }
        } else {
            MapLog.error(tag,
                    "updateMapSkinSettings :: failed to get input stream to parse skin settings");
        }
    }

    private void dispatchAll(Set<ElementParser> listeners, SettingsLoader registrar) {
        for (ElementParser parser : listeners) {
            registrar.addParser(parser);
        }
    }

    /**
     * Use the source to provide parser, register it in the given set
     */
    protected void register(Set<ElementParser> listeners, ParserProvider source) {
        // Each call creates a new parser, so registering a source twice adds two parsers.
        listeners.add(source.createParser());
    }

    /**
     * Notify all settings that initialization is done
     */
    protected void notifySettingsInitialized() {
        MapLog.debug(tag, "onSettingsInitialized");
        // Covers every group, so settings in all versions receive onInit after all streams are
        // loaded.
        for (int i = 0; i < settingsRegistry.size(); i++) {
            for (Setting setting : ((BaseSettingsManager) settingsRegistry
                    .get(settingsRegistry.keyAt(i))).getAllSettings()) {
                ((BasePreferenceStore) setting).onInit();
            }
        }
    }

    /**
     * parseAppConfig
     * 
     * @param inputStream
     * @throws IOException
     * @throws SAXException
     */
    protected void parseAppConfig(InputStream inputStream) throws IOException, SAXException {
        layerDefinitions.parse(inputStream);
    }

    /**
     * Parses the skin configuration stream
     * 
     * @param inputStream
     * @throws IOException
     * @throws SAXException
     */
    protected void parseSkin(InputStream inputStream) throws IOException, SAXException {
        skinDefinitions.parse(inputStream);
    }

    protected void attachOverlayStore(Setting store, SettingsManager subject) {
        // attach to service
        registerSetting(subject, FeatureChecker.class, store);
    }

    protected void attachGeodataSettings(Setting setting, SettingsManager sm) {
        registerSetting(sm, OverlaySettings.class, setting);
    }

    protected void attachLayerConfig(Setting provider, SettingsManager settingsManager) {
        registerSetting(settingsManager, LayerControl.class, provider);
    }

    protected void attachMapProvider(Setting setting, SettingsManager sm) {
        registerSetting(sm, Visitable.class, setting);
    }

    protected void attachNetworkSettings(Setting store, SettingsManager subject) {
        registerSetting(subject, RequestSettings.class, store);
    }

    protected void attachOverlaySettings(Setting settings, SettingsManager subject) {
        registerSetting(subject, RadarController.class, settings);
    }

    protected void attachServiceSettings(Setting source, SettingsManager settingsManager) {
        registerSetting(settingsManager, LabelSource.class, source);
    }

    protected void attachPresentationSettings(Setting store, SettingsManager settingsManager) {
        registerSetting(settingsManager, ChangeNotifier.class, store);
    }

    protected void attachStyleSettings(Setting store, SettingsManager subject) {
        registerSetting(subject, NamedItem.class, store);
    }

    /**
     * Indicates if some type present in specified list
     * 
     * @param list should contain at least one in order to return positive
     *            result if list is null than positive result will be returned
     * @param type the type to check
     * @return match as boolean
     */
    protected boolean supports(List<Class<? extends Setting>> list, Class<? extends Setting> type) {
        // A null list means "no restriction": the setting is supported.
        return list == null || list.contains(type);
    }

    @Override
    public <T extends Setting> T getSettings(Class<T> clazz) {
        // Resolves against the group on top of indexStack, with fallback to group 1.
        return resolveSettings(clazz, indexStack.peek());
    }

    @Override
    public LayerDefinitionStore getSettingsStore() {
        return this.settingsStore;
    }

    /**
     * Perform setup according to config format and instantiate loaders
     */
    @Override
    public void loadConfig(SdkProfile config) {
        this.config = config;
        SparseArray<SettingsManager> settings = getSettingsArray();
        // Happens once, before the group loop, so the layer-definitions loader is not given
        // duplicate parsers for each group.
        dispatchAll(settingsListeners, layerDefinitionsLoader);
        // populate groups stored in registry
        for (int i = 0; i < settings.size(); i++) {
            // reinit loaders
            layerListeners.clear();
            skinListeners.clear();
            layerDefinitions = new SettingsRegistry();
            skinDefinitions = new SkinSettingsLoader();
            int key = settings.keyAt(i);
            // do register not only listeners but settings preferences as well
            registerLayers((BaseSettingsManager) settings.get(key));
            // dispatch result
            dispatchAll(layerListeners, layerDefinitions);
            dispatchAll(skinListeners, skinDefinitions);
            // load settings to certain versions
            initializeSettings(config, key);
        }
        // initialize layers
        notifySettingsInitialized();
    }

    @Override
    public LayerManager getAccessor(int index) {
        // one accessor per preferences group
        LayerManager accessor = this.accessorCache.get(index);
        // create if null
        if (accessor == null) {
            accessor = new LayerSettingsAccessor(config, index, settingsRegistry);
            this.accessorCache.put(index, accessor);
        }
        return accessor;
    }

    protected void registerSetting(SettingsManager manager, Class<? extends Setting> type,
            Setting store) {
        ((BaseSettingsManager) manager).putSetting(type, store);
    }

    protected FeatureStore createLayerSettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new FeatureStore(context, layerManager, sharedPreferences);
    }

    protected LayerSettingsManager createOverlaySettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new LayerSettingsManager(context, layerManager, this, sharedPreferences);
    }

    protected GeoOverlayConfig createGeodataSettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new GeoOverlayConfig(context, layerManager, this, sharedPreferences);
    }

    /**
     * Return layer provider implementation
     */
    protected LocationBasedOverlay createLayerProvider(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new LocationBasedOverlay(context,
                layerManager, sharedPreferences);
    }

    /**
     * Create new instance of layer definition store.
     * 
     * @return New instance of layer definition store
     */
    protected LayerDefinitionStore createSettingsStore() {
        // provides layer definitions
        LayerDefinitionStore store = new LayerDefinitionStore();
        // Registered here so that loadConfig can hand the parser to layerDefinitionsLoader.
        settingsListeners.add(store.createParser());
        return store;
    }

    protected UnitsPreferences createConfigSettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new UnitsPreferences(context, layerManager, sharedPreferences);
    }

    protected ServicesConfig createServicesSettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new ServicesConfig(
                context, layerManager, sharedPreferences);
    }

    protected InrixPreferences createServiceSettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new InrixPreferences(context, layerManager, sharedPreferences);
    }

    /**
     * Creates a setting for each type the group supports and registers it under that type. Its
     * parser goes to the skin set for PresentationSettings and to the layer set for all other
     * types.
     */
    protected void registerLayers(SettingsManager manager) {
        BaseSettingsManager baseManager = (BaseSettingsManager) manager;
        List<Class<? extends Setting>> types = baseManager.getSettingTypes();

        if (supports(types, FeatureChecker.class)) {
            FeatureStore layerStore = createLayerSettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            // attach to manager
            attachOverlayStore(layerStore, manager);
            // register listener
            register(layerListeners, layerStore);
        }
        if (supports(types, ChangeNotifier.class)) {
            MapTypeStore skinStore = createMapLayerSettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            // attach to manager
            attachPresentationSettings(skinStore, manager);
            // register listener
            register(skinListeners, skinStore);
        }
        if (supports(types, OverlaySettings.class)) {
            GeoOverlayConfig layerStore = createGeodataSettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            // attach to manager
            attachGeodataSettings(layerStore, manager);
            // register listener
            register(layerListeners, layerStore);
        }
        if (supports(types, RadarController.class)) {
            LayerSettingsManager overlay = createOverlaySettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            // attach to manager
            attachOverlaySettings(overlay, manager);
            // register listener
            register(layerListeners, overlay);
        }

        if (supports(types, LayerControl.class)) {
            LocationBasedOverlay provider = createLayerProvider(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            attachLayerConfig(provider, manager);
            register(layerListeners, provider);
        }
        if (supports(types, RequestSettings.class)) {
            InrixPreferences service = createServiceSettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            attachNetworkSettings(service, manager);
            register(layerListeners, service);
        }
        if (supports(types, LabelSource.class)) {
            ServicesConfig source = createServicesSettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            attachServiceSettings(source, manager);
            register(layerListeners, source);
        }
        if (supports(types, NamedItem.class)) {
            AppInfo subjectStore = createStyleSettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            attachStyleSettings(subjectStore, manager);
            register(layerListeners, subjectStore);
        }
        if (supports(types, Visitable.class)) {
            UnitsPreferences provider = createConfigSettings(baseManager.getPrefs(),
                    this.getAccessor(baseManager.getVersion()));
            attachMapProvider(provider, manager);
            register(layerListeners, provider);
        }
    }

    protected MapTypeStore createMapLayerSettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new MapTypeStore(context, layerManager, sharedPreferences);
    }

    /**
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
     *      String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    protected AppInfo createStyleSettings(SharedPreferences sharedPreferences,
            LayerManager layerManager) {
        return new AppInfo(context, layerManager, sharedPreferences);
    }

    /**
     * Open input stream for app configuration file
     * 
     * @param config The configuration instance
     * @return Opened input stream for application configuration file
     */
    protected InputStream openAppConfigStream(SdkProfile config) {
        return MapSettingsManager.class.getResourceAsStream(config.getConfigFileName());
    }

    /**
     * Open input stream for application map skin file
     * 
     * @return Opened input stream for application map skin file
     */
    protected InputStream openMapSkinStream() {
        return MapTypeStore.class.getResourceAsStream("map_skin.xml");
    }

    protected InputStream openCustomSettingsStream() {
        // Null means no custom stream. Subclasses override this to supply one.
        return null;
    }

    protected InputStream openCustomSkinStream() {
        return null;
    }

    protected InputStream openLayersStream() {
        // open stream for map layers definition configuration file
        return MapSettingsManager.class.getResourceAsStream("maplayers_config.xml");
    }

    protected InputStream openMasterStream() {
        // open stream for master application configuration file
        return MapSettingsManager.class.getResourceAsStream("master_map_config.xml");
    }

    protected InputStream openMasterSkinStream() {
        return MapTypeStore.class.getResourceAsStream("master_skin.xml");
    }

    public <T extends Setting, K extends SettingsManager> T resolveSettings(
            Class<T> clazz, int index) {
        // select default group 1 if requested group has no such setting
        if (!((BaseSettingsManager) settingsRegistry.get(index)).hasSetting(clazz)) {
            index = 1;
        }
        return ((BaseSettingsManager) settingsRegistry.get(index)).getSetting(clazz);
    }

    protected SparseArray<SettingsManager> getSettingsArray() {
        return this.settingsRegistry;
    }
}
