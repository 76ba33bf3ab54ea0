/*
 * Holds the map overlay configuration: a ParseHandler reads overlay definitions, traffic settings,
 * name overrides and grouped layer lists from XML, and when parsing finishes it builds numbered
 * group sets. updateActive then picks one group set and sorts overlays into layer and non-layer
 * maps, registering layer ids with their tile data providers along the way. Enabled state and
 * chosen categories live in SharedPreferences under keys derived from overlay ids, and
 * setOverlayEnabled writes them and notifies registered listeners. The parse and the primary and
 * secondary overlay sets must come before updateActive, since findOverlay, isLayerEnabled and
 * getLayerIds read the maps it fills.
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
import android.util.SparseArray;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.geodata.GeoCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayGroup;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayGroupSet;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayMap;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayPolygon;
import com.belronor.android.framework.map.settings.geodata.OverlayListener;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.settings.geodata.PolygonStyleProvider;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.PollingInterval;
import com.belronor.android.framework.map.util.PollingUnit;
import com.belronor.android.framework.map.util.gateway.RequestSettings;
import com.belronor.android.framework.map.util.option.FeatureChecker;

import app.framework.base.core.util.DateUtils;
import shared.common.core.base.util.Locales;
import app.map.util.LogoUtil;
import app.map.util.Holder;
import app.map.util.TextParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

class GeoOverlayConfig extends BasePreferenceStore implements OverlaySettings {
    /**
     * Parses the month/day text of ExcludeOptions dates, such as 3/15; the pattern carries no
     * year.
     */
    private static final DateFormat shortDateFormat = new SimpleDateFormat("M/d", Locales.DEFAULT_LOCALE);
    /**
     * Overlays from the OverlayDefinitions element, looked up by layer id; null until that element
     * starts parsing.
     */
    private GeoOverlayMap parsedOverlays;
    /**
     * Set through setPrimaryOverlays; updateActive sorts its members into layerOverlays or
     * nonLayerOverlays.
     */
    private Set<GeoOverlay> generalOverlays = new LinkedHashSet<>();
    /**
     * Set through setSecondaryOverlays and sorted the same way, after the primary set.
     */
    private Set<GeoOverlay> effectiveOverlays = new LinkedHashSet<>();
    /**
     * The group set chosen by the last updateActive call with a known index; starts as an empty
     * set so lookups work before any selection.
     */
    private GeoOverlayGroupSet selectedOverlays = new GeoOverlayGroupSet();
    /**
     * Group sets built by the parser, keyed by the set index given to parseGroupSet, for example 1
     * for OverlayGroupsWeather.
     */
    private final SparseArray<GeoOverlayGroupSet> geoOverlayGroupSets = new SparseArray<>();
    /**
     * Overlays judged to be layers by isLayer; returned by getEffectiveOverlays and searched by
     * findOverlay and isLayerEnabled.
     */
    private final GeoOverlayMap layerOverlays = new GeoOverlayMap();
    /**
     * Non-layer overlays found inside the selected groups; together with nonLayerOverlays they
     * make isOverlayAvailable return false.
     */
    private final GeoOverlayMap groupOverlays;
    private final GeoOverlayMap nonLayerOverlays;
    /**
     * Categories whose id is empty, gathered by isLayer.
     */
    private final Set<GeoCategory> emptyCategories;
    /**
     * Layer ids gathered per tile data provider by isLayer through collectTiles; read by
     * getLayerIds.
     */
    private final Map<ITilesDataProvider, Set<String>> providerIds;
    /**
     * Guarded by its own monitor in addListener, removeListener and setOverlayEnabled.
     */
    private final Set<OverlayListener> listeners;
    private final PolygonStyleProvider styleProvider;
    /**
     * Layer definitions used to resolve LayerID text into layers while parsing; a separate field
     * from the inherited settings that supply feature and request settings.
     */
    private final LayerDefinitionStore settings;

    /**
     * Raw data of one OverlayGroup element, kept until onDone can resolve its layer ids into
     * parsed overlays.
     */
    private static class GroupEntry {
        /**
         * Group title per language, taken from the Title element's attributes.
         */
        private final Map<String, String> attributes;
        /**
         * Layer ids in document order; the linked set drops a repeated id.
         */
        private final Set<String> layerIds;

        private GroupEntry() {
            this.attributes = new LinkedHashMap();
            this.layerIds = new LinkedHashSet();
        }
    }

    GeoOverlayConfig(Context context, LayerManager layerManager, SettingsInitializer settingsInitializer, SharedPreferences sharedPreferences) {
        super(context, layerManager, sharedPreferences);
        new GeoOverlayMap();
        this.groupOverlays = new GeoOverlayMap();
        this.nonLayerOverlays = new GeoOverlayMap();
        this.emptyCategories = new HashSet();
        this.providerIds = new EnumMap(ITilesDataProvider.class);
        this.listeners = new LinkedHashSet();
        // createStyleProvider is overridable and runs here, so a subclass override executes before
        // that subclass's own fields are initialized.
        this.styleProvider = createStyleProvider();
        this.settings = settingsInitializer.getSettingsStore();
    }

    /**
     * Key of the stored category id, for example overlay_cat_radar for an overlay with id radar;
     * getSavedCategory builds the same key inline, so the two must stay in step.
     */
    private String categoryPrefKey(GeoOverlay geoOverlay) {
        StringBuilder sb = new StringBuilder();
        sb.append("overlay_cat_");
        sb.append(geoOverlay.getId());
        return sb.toString();
    }

    /**
     * Key of the stored on/off flag for overlays without categories, for example overlay_radar.
     */
    private String overlayPrefKey(GeoOverlay geoOverlay) {
        StringBuilder sb = new StringBuilder();
        sb.append("overlay_");
        sb.append(geoOverlay.getId());
        return sb.toString();
    }

    /**
     * Returns the stored category id, else the default category's id, else null when neither
     * exists.
     */
    private String getSavedCategory(GeoOverlay geoOverlay) {
        GeoCategory defaultCategory = geoOverlay.getDefaultCategory();
        String id = defaultCategory != null ? defaultCategory.getId() : null;
        SharedPreferences sharedPreferences = this.prefs;
        StringBuilder sb = new StringBuilder();
        sb.append("overlay_cat_");
        sb.append(geoOverlay.getId());
        return sharedPreferences.getString(sb.toString(), id);
    }

    /**
     * Routes each overlay by isLayer into one of the two maps; a null or empty set adds nothing.
     */
    private void placeOverlay(Set<GeoOverlay> overlays, GeoOverlayMap layerMap, GeoOverlayMap otherMap) {
        if (overlays != null && !overlays.isEmpty()) {
            for (GeoOverlay geoOverlay : overlays) {
                (isLayer(geoOverlay) ? layerMap : otherMap).add(geoOverlay);
            }
        }
    }

    /**
     * Only non-layer overlays are kept; isLayer still runs on the layer overlays of the group, so
     * their ids reach providerIds as well.
     */
    private void processGroupOverlays(GeoOverlayGroup geoOverlayGroup) {
        for (GeoOverlay geoOverlay : geoOverlayGroup.getOverlays().values()) {
            if (!isLayer(geoOverlay)) {
                this.groupOverlays.add(geoOverlay);
            }
        }
    }

    /**
     * Not a pure check: it registers layer ids in providerIds and collects empty-id categories, so
     * each call repeats that work. With categories, it returns true if any category other than
     * DISABLED has a non-empty id. Without categories, it tests the overlay's own id.
     */
    private boolean isLayer(GeoOverlay geoOverlay) {
        boolean addLayerId;
        if (geoOverlay.hasCategories()) {
            addLayerId = false;
            for (GeoCategory geoCategory : geoOverlay.getCategories()) {
                if (TextUtils.isEmpty(geoCategory.getId())) {
                    this.emptyCategories.add(geoCategory);
                } else if (!GeoCategory.DISABLED.equals(geoCategory)) {
                    geoCategory.getLayer().getProvider().collectTiles(this.providerIds, geoCategory.getId());
                    addLayerId = true;
                }
            }
        } else {
            addLayerId = false;
            if (!TextUtils.isEmpty(geoOverlay.getId())) {
                geoOverlay.getLayer().getProvider().collectTiles(this.providerIds, geoOverlay.getId());
                addLayerId = true;
            }
        }
        return addLayerId;
    }

    /**
     * With categories, the overlay is on when the saved or default category id exists and is not
     * the DISABLED id: a saved id radar gives true, while no saved id and no default gives false.
     * Without categories, it reads the boolean flag, defaulting to isTurnOnByDefault.
     */
    private boolean isEnabled(GeoOverlay geoOverlay) {
        if (geoOverlay.hasCategories()) {
            String savedCategory = getSavedCategory(geoOverlay);
            String id = GeoCategory.DISABLED.getId();
            return (savedCategory == null || id.equals(savedCategory)) ? false : true;
        }
        return this.prefs.getBoolean(overlayPrefKey(geoOverlay), geoOverlay.isTurnOnByDefault());
    }

    @Override
    public GeoOverlayMap getEffectiveOverlays() {
        // Returns the layerOverlays field itself, which updateActive fills.
        return this.layerOverlays;
    }

    @Override
    public GeoOverlayGroupSet getSelectedOverlays() {
        return this.selectedOverlays;
    }

    /**
     * Matches the saved or default category id against the overlay's categories ignoring case, so
     * a stored RADAR finds a category with id radar; returns null when the id is empty or nothing
     * matches.
     */
    @Override
    public GeoCategory findSelectedCategory(GeoOverlay geoOverlay) {
        String savedCategory = getSavedCategory(geoOverlay);
        if (!TextUtils.isEmpty(savedCategory)) {
            Iterator it = geoOverlay.getCategories().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                GeoCategory geoCategory = (GeoCategory) it.next();
                if (savedCategory.equalsIgnoreCase(geoCategory.getId())) {
                    return geoCategory;
                }
            }
        }
        return null;
    }

    /**
     * Searches the selected group set first, falling back to layerOverlays.
     */
    @Override
    public GeoOverlay findOverlay(String layerId) {
        GeoOverlay find = this.selectedOverlays.find(layerId);
        return find == null ? this.layerOverlays.get(layerId) : find;
    }

    @Override
    public ElementParser createParser() {
        return new ParseHandler();
    }

    @Override
    public boolean isLayerEnabled(String layerId) {
        GeoOverlay geoOverlay;
        if (this.selectedOverlays.containsOverlay(layerId)) {
            geoOverlay = this.selectedOverlays.find(layerId);
        } else {
            // A layer id absent from both the selected groups and layerOverlays counts as
            // disabled.
            if (!this.layerOverlays.containsKey(layerId)) {
                return false;
            }
            geoOverlay = this.layerOverlays.get(layerId);
        }
        return isEnabled(geoOverlay);
    }

    /**
     * Reads the ids collected by isLayer, so results are only filled after updateActive has run;
     * the map may hold no entry for a provider.
     */
    @Override
    public Set<String> getLayerIds(ITilesDataProvider dataProvider) {
        return this.providerIds.get(dataProvider);
    }

    @Override
    public boolean isExtendedCalloutEnabled() {
        // Reads the EWSDExtendedCallout feature flag from the inherited settings, not from the
        // layer definition store.
        return super.settings.getSetting(FeatureChecker.class).isFeatureEnabled("EWSDExtendedCallout");
    }

    protected PolygonStyleProvider createStyleProvider() {
        return new PolygonStyleProvider();
    }

    /**
     * An overlay is unavailable once updateActive has placed it among non-layer overlays, either
     * from the selected groups or from the primary or secondary sets.
     */
    @Override
    public boolean isOverlayAvailable(GeoOverlay geoOverlay) {
        return !this.groupOverlays.containsValue(geoOverlay) && !this.nonLayerOverlays.containsValue(geoOverlay);
    }

    GeoOverlayMap getParsedOverlays() {
        return this.parsedOverlays;
    }

    @Override
    public boolean isInitialized() {
        // Always reports true; no initialization state is tracked here.
        return true;
    }

    @Override
    public void addListener(OverlayListener overlayListener) {
        synchronized (this.listeners) {
            this.listeners.add(overlayListener);
        }
    }

    /**
     * Selects the parsed group set with the given index and sorts the general and effective
     * overlays into layer and non-layer overlays.
     */
    void updateActive(int index) {
        // An index with no parsed group set keeps the previous selection but still sorts the
        // primary and secondary overlays.
        GeoOverlayGroupSet groupSet = this.geoOverlayGroupSets.get(index);
        if (groupSet != null) {
            this.selectedOverlays = groupSet;
            Iterator<GeoOverlayGroup> it = groupSet.iterator();
            while (it.hasNext()) {
                processGroupOverlays(it.next());
            }
        }
        // The layer and non-layer maps are only added to here, never cleared, and every call
        // reruns the provider registration inside isLayer.
        placeOverlay(this.generalOverlays, this.layerOverlays, this.nonLayerOverlays);
        placeOverlay(this.effectiveOverlays, this.layerOverlays, this.nonLayerOverlays);
    }

    /**
     * Hook called by setOverlayEnabled after listeners are told an overlay was turned on; empty by
     * default.
     */
    protected void onOverlayEnabled(GeoOverlay geoOverlay) {
    }

    /**
     * Keeps the given set itself; it takes effect at the next updateActive.
     */
    void setSecondaryOverlays(Set<GeoOverlay> overlays) {
        this.effectiveOverlays = overlays;
    }

    void setPrimaryOverlays(Set<GeoOverlay> overlays) {
        this.generalOverlays = overlays;
    }

    @Override
    public PolygonOverlayStyle getPolygonStyle(GeoOverlayPolygon geoOverlayPolygon) {
        return this.styleProvider.getStyle(geoOverlayPolygon);
    }

    @Override
    public void setOverlayEnabled(GeoOverlay geoOverlay, boolean enabled, GeoCategory geoCategory) {
        // A null overlay is ignored without touching preferences or listeners.
        if (geoOverlay != null) {
            if (geoOverlay.hasCategories()) {
                if (enabled) {
                    // Enabling needs a category from the overlay's own list; otherwise the call
                    // returns silently, with no preference write and no listener notification.
                    if (geoCategory == null || !geoOverlay.getCategories().contains(geoCategory)) {
                        return;
                    }
                    putStringOrRemove(categoryPrefKey(geoOverlay), geoCategory.getId());
                } else {
                    // Disabling stores the DISABLED id rather than removing the key, so
                    // getSavedCategory cannot fall back to the default category and make isEnabled
                    // report true.
                    this.prefs.edit().putString(categoryPrefKey(geoOverlay), GeoCategory.DISABLED.getId()).apply();
                }
            } else {
                // Overlays without categories store a plain flag; geoCategory is not stored here
                // but is still passed to listeners.
                this.prefs.edit().putBoolean(overlayPrefKey(geoOverlay), enabled).apply();
            }
            // Listeners run while the set's lock is held and the set is being iterated, so
            // onOverlayChanged must not add or remove listeners.
            synchronized (this.listeners) {
                for (OverlayListener listener : this.listeners) {
                    listener.onOverlayChanged(geoOverlay, geoCategory, enabled);
                }
            }
            if (enabled) {
                onOverlayEnabled(geoOverlay);
            }
        }
    }

    @Override
    public void removeListener(OverlayListener overlayListener) {
        synchronized (this.listeners) {
            this.listeners.remove(overlayListener);
        }
    }

    /**
     * Registers android.sax listeners on the configuration root and builds GeoOverlay objects as
     * elements stream past; per-element state travels in Holder objects that are filled at element
     * start and used by child elements. Grouping waits until onDone, so name overrides and overlay
     * definitions are resolved whatever order they appear in.
     */
    protected class ParseHandler extends XmlElementHandler<GeoOverlayGroupSet> {
        /**
         * Group entries of the group set element being parsed; replaced at each set's start.
         */
        private Set<GroupEntry> currentCategories;
        private GroupEntry currentGroup;
        /**
         * Traffic values per set index; parseTrafficSettings only ever writes index 0.
         */
        private SparseArray<Map<String, String>> settingsBySet;
        /**
         * Localized names per layer id from OverlayNameOverrides; null when that element is
         * absent, which applyOverrides tolerates.
         */
        private Map<String, Map<String, String>> stringsByLayer;
        /**
         * Group entries per set index, waiting to be resolved in onDone.
         */
        private final SparseArray<Set<GroupEntry>> groupSets = new SparseArray<>();
        /**
         * -1 until a TrafficSettings element starts, then 0; onDone passes it to the gateway
         * config only when it is not -1.
         */
        private int selectedSet = -1;
        /**
         * Feature checker handed to every GeoOverlayGroup built in processParsedGeoOverlayGroups.
         */
        protected final FeatureChecker geoOverlaySettings = GeoOverlayConfig.super.settings.getSetting(FeatureChecker.class);

        protected ParseHandler() {
        }

        /**
         * Turns each pending set of group entries into a GeoOverlayGroupSet, applying name
         * overrides to every overlay it places. A layer id with no parsed overlay aborts with a
         * NullPointerException naming that id; nothing happens when no sets were parsed or the map
         * is null.
         */
        private void processParsedGeoOverlayGroups(GeoOverlayMap geoOverlayMap) {
            if (this.groupSets.size() != 0 && geoOverlayMap != null) {
                int i = 0;
                while (i != this.groupSets.size()) {
                    int keyAt = this.groupSets.keyAt(i);
                    Set<GroupEntry> set = this.groupSets.get(keyAt);
                    GeoOverlayGroupSet groupSet = new GeoOverlayGroupSet();
                    for (GroupEntry groupEntry : set) {
                        GeoOverlayGroup geoOverlayGroup = new GeoOverlayGroup(this.geoOverlaySettings);
                        for (Map.Entry<String, String> entry : groupEntry.attributes.entrySet()) {
                            geoOverlayGroup.putAttribute(entry.getKey(), entry.getValue());
                        }
                        for (String layerId : groupEntry.layerIds) {
                            GeoOverlay geoOverlay = geoOverlayMap.get(layerId);
                            if (geoOverlay != null) {
                                applyOverrides(geoOverlay);
                                geoOverlayGroup.addOverlay(geoOverlay);
                            } else {
                                StringBuilder sb = new StringBuilder();
                                sb.append("processParsedGeoOverlayGroups :: missing overlay for ");
                                sb.append(layerId);
                                throw new NullPointerException(sb.toString());
                            }
                        }
                        groupSet.add(geoOverlayGroup);
                    }
                    // Keeps the set index, so a set parsed with index 1 is later chosen by
                    // updateActive(1).
                    GeoOverlayConfig.this.geoOverlayGroupSets.put(keyAt, groupSet);
                    i++;
                }
                // Clearing the pending sets stops a later onDone from building them again.
                this.groupSets.clear();
            }
        }

        /**
         * Collects name overrides per layer id: each Overlay element gets a fresh names map, its
         * LayerID text picks the key, and the map is stored when the element ends.
         */
        private void parseOverrides(Element element) {
            Element child = element.getChild("OverlayNameOverrides");
            child.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // A fresh map per OverlayNameOverrides element, so a second such element
                    // replaces the first.
                    ParseHandler.this.stringsByLayer = new HashMap();
                }
            });
            final Holder<Map<String, String>> namesRef = new Holder<>();
            final Holder<String> layerIdRef = new Holder<>();
            Element overlayElement = child.getChild("Overlay");
            overlayElement.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    namesRef.value = new HashMap<>();
                }

                @Override
                public void end() {
                    ParseHandler.this.stringsByLayer.put(layerIdRef.value, namesRef.value);
                }
            });
            overlayElement.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    layerIdRef.value = text;
                }
            });
            // The names sit in the Name element's attributes, one per supported language, so they
            // are read at element start; an absent attribute yields null from Attributes.getValue.
            overlayElement.getChild("Name").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for (String language : XmlElementHandler.supportedLanguages) {
                        namesRef.value.put(language, attributes.getValue("", language));
                    }
                }
            });
        }

        /**
         * Wires listeners for the children of one Overlay definition; each writes into ref.value,
         * which the enclosing Overlay listener sets at start and clears at end.
         */
        private void parseOverlay(Element element, final Holder<GeoOverlay> ref) {
            element.getChild("OverlayIndex").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // The text is read as an integer with 0 passed as the fallback, then mapped to
                    // a data type.
                    ref.value.setDataType(GeoDataType.fromIndex(TextParser.parseInt(text, 0)));
                }
            });
            element.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // Resolves the LayerID text to a layer definition from the layer definition
                    // store.
                    ref.value.setLayer(GeoOverlayConfig.this.settings.getOverlays().get(text));
                }
            });
            element.getChild("Name").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for (String language : XmlElementHandler.supportedLanguages) {
                        ref.value.setLocalizedName(language, attributes.getValue("", language));
                    }
                }

                @Override
                public void end(String text) {
                }
            });
            element.getChild("PollingIntervalSeconds").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                }

                @Override
                public void end(String text) {
                    // The element text gives seconds, so 300 becomes a 300-second interval.
                    ref.value.setPollingInterval(new PollingInterval(PollingUnit.SEC, TextParser.parseInt(text, 0)));
                }
            });
            element.getChild("Decluttering").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    ref.value.setDecluttering(TextParser.parseBoolean(text));
                }
            });
            element.getChild("TurnOnByDefault").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    ref.value.setTurnOnByDefault(TextParser.parseBoolean(text));
                }
            });
            element.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // -1 is passed to resolveLogo as the fallback resource id.
                    ref.value.setLogoResId(LogoUtil.resolveLogo(LogoUtil.toLogoName(text), GeoOverlayConfig.this.context, -1));
                }
            });
            parseCategories(element, ref);
            parseExcludeOptions(element, ref);
        }

        private void parseCategories(Element element, final Holder<GeoOverlay> ref) {
            Element child = element.getChild("Categories");
            child.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Starting a Categories element wipes earlier categories and selection, so the
                    // element's list replaces rather than extends them.
                    ref.value.clearCategories();
                    ref.value.clearSelection();
                }
            });
            final Holder<GeoCategory> categoryRef = new Holder<>();
            Element categoryElement = child.getChild("Category");
            categoryElement.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Each Category gets a new object; child listeners fill it, and end adds it to
                    // the overlay and empties the holder.
                    categoryRef.value = new GeoCategory();
                }

                @Override
                public void end() {
                    ref.value.addCategory(categoryRef.value);
                    categoryRef.value = null;
                }
            });
            categoryElement.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    categoryRef.value.setLayer(GeoOverlayConfig.this.settings.getOverlays().get(text));
                }
            });
            categoryElement.getChild("Name").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for (String language : XmlElementHandler.supportedLanguages) {
                        categoryRef.value.setLocalizedName(language, attributes.getValue("", language));
                    }
                }

                @Override
                public void end(String text) {
                }
            });
            categoryElement.getChild("TurnOnByDefault").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    categoryRef.value.setTurnOnByDefault(TextParser.parseBoolean(text));
                }
            });
        }

        /**
         * A filter is built per ExcludeOptions element and attached to the overlay only when the
         * element ends.
         */
        private void parseExcludeOptions(Element element, final Holder<GeoOverlay> ref) {
            Element child = element.getChild("ExcludeOptions");
            final Holder<GeoOverlayFilter> filterRef = new Holder<>();
            child.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    filterRef.value = new GeoOverlayFilter();
                }

                @Override
                public void end() {
                    ref.value.setExcludeFilter(filterRef.value);
                    filterRef.value = null;
                }
            });
            Element validDateElement = child.getChild("ValidDate");
            validDateElement.getChild("SinceDay").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // Dates use the month/day pattern, for example 3/15, and are then passed
                    // through DateUtils.normalize.
                    filterRef.value.setSinceDate(DateUtils.normalize(TextParser.parseDate(text, GeoOverlayConfig.shortDateFormat)));
                }
            });
            validDateElement.getChild("UpToDay").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    filterRef.value.setUpToDate(DateUtils.normalize(TextParser.parseDate(text, GeoOverlayConfig.shortDateFormat)));
                }
            });
            child.getChild("Height").getChild("LessOrEqual").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    // The height limit is an integer with 0 as fallback; the Range limit below is
                    // a float with 0.0 as fallback.
                    filterRef.value.setHeight(TextParser.parseInt(text, 0));
                }
            });
            child.getChild("Range").getChild("LessOrEqual").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    filterRef.value.setRange(TextParser.parseFloat(text, 0.0f));
                }
            });
        }

        /**
         * Each Overlay element under OverlayDefinitions becomes a GeoOverlay added to
         * parsedOverlays when it ends; the map is replaced whenever OverlayDefinitions starts.
         */
        private void parseOverlayDefinitions(Element element) {
            Element child = element.getChild("OverlayDefinitions");
            child.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    GeoOverlayConfig.this.parsedOverlays = new GeoOverlayMap();
                }
            });
            Element overlayElement = child.getChild("Overlay");
            // Shared between this listener and the child listeners set up in parseOverlay.
            final Holder<GeoOverlay> ref = new Holder<>();
            overlayElement.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    ref.value = new GeoOverlay();
                }

                @Override
                public void end() {
                    GeoOverlayConfig.this.parsedOverlays.add(ref.value);
                    ref.value = null;
                }
            });
            parseOverlay(overlayElement, ref);
        }

        /**
         * Collects latitude, longitude and radius text into a map stored as set 0, and sets
         * selectedSet to 0 so onDone updates the gateway selection.
         */
        private void parseTrafficSettings(Element element) {
            Element child = element.getChild("TrafficSettings");
            final Holder<Map<String, String>> ref = new Holder<>();
            child.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    ref.value = new HashMap<>();
                    ParseHandler.this.selectedSet = 0;
                }

                @Override
                public void end() {
                    ParseHandler.this.settingsBySet.put(0, ref.value);
                }
            });
            child.getChild("Latitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    ref.value.put("latitude", text);
                }
            });
            child.getChild("Longitude").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    ref.value.put("longitude", text);
                }
            });
            child.getChild("RadiusMiles").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    ref.value.put("radius", text);
                }
            });
        }

        /**
         * Copies each override onto the overlay, so it replaces the definition's name for that
         * language, with a null value when the override lacked that language's attribute.
         */
        private void applyOverrides(GeoOverlay geoOverlay) {
            Map<String, Map<String, String>> map = this.stringsByLayer;
            if (map != null) {
                Map<String, String> names = map.get(geoOverlay.getId());
                if (names != null) {
                    for (Map.Entry<String, String> entry : names.entrySet()) {
                        geoOverlay.setLocalizedName(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        /**
         * Runs after parsing: gives the TrafficIncidents overlay the traffic values of set 0,
         * which are null if no TrafficSettings element came, then builds the group sets. It reads
         * parsedOverlays, which only an OverlayDefinitions element creates.
         */
        @Override
        public void onDone() {
            GeoOverlay geoOverlay = GeoOverlayConfig.this.parsedOverlays.get("TrafficIncidents");
            if (geoOverlay != null) {
                geoOverlay.setTrafficSettings(this.settingsBySet.get(0));
                // The gateway selection changes only when a TrafficSettings element was seen and a
                // TrafficIncidents overlay exists.
                if (this.selectedSet != -1) {
                    ((InrixPreferences) GeoOverlayConfig.super.settings.getSetting(RequestSettings.class)).getGatewayConfig().setSelectedIndex(this.selectedSet);
                }
            }
            processParsedGeoOverlayGroups(GeoOverlayConfig.this.parsedOverlays);
        }

        /**
         * Each call below only attaches listeners to named children of the root, so nothing is
         * read yet; OverlayGroupsWeather is registered as set 1.
         */
        @Override
        protected void parseElement(Element element) {
            // A new map per parse, so traffic values from an earlier parse are not reused.
            this.settingsBySet = new SparseArray<>();
            parseTrafficSettings(element);
            parseOverlayDefinitions(element);
            parseGroupSet(element.getChild("OverlayGroupsWeather"), 1);
            parseOverrides(element);
        }

        /**
         * Each OverlayGroup builds a GroupEntry from its Title attributes and LayerID texts and
         * adds it to the current set at its end; this relies on parseGroupSet having created
         * currentCategories.
         */
        protected void parseOverlayGroup(Element element) {
            Element child = element.getChild("OverlayGroup");
            child.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    ParseHandler.this.currentGroup = new GroupEntry();
                }

                @Override
                public void end() {
                    ParseHandler.this.currentCategories.add(ParseHandler.this.currentGroup);
                }
            });
            child.getChild("Title").setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    for (String language : XmlElementHandler.supportedLanguages) {
                        // Titles are keyed by language, with null for a language the Title lacks.
                        ParseHandler.this.currentGroup.attributes.put(language, attributes.getValue("", language));
                    }
                }

                @Override
                public void end(String text) {
                }
            });
            child.getChild("LayerID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String text) {
                    ParseHandler.this.currentGroup.layerIds.add(text);
                }
            });
        }

        /**
         * Gathers the element's groups into a new ordered set and stores it under setIndex when
         * the element ends; a later element with the same index replaces the earlier set.
         */
        protected void parseGroupSet(Element element, final int setIndex) {
            element.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    ParseHandler.this.currentCategories = new LinkedHashSet();
                }

                @Override
                public void end() {
                    ParseHandler.this.groupSets.put(setIndex, ParseHandler.this.currentCategories);
                }
            });
            parseOverlayGroup(element);
        }
    }
}
