package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.util.PollingInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One geodata overlay of the map configuration (an OverlayDefinitions entry); its id is the id of
 * the overlay definition it shows. An overlay either is switched on and off as a whole or, when it
 * has categories, shows one category at a time.
 */
public class GeoOverlay {
    /**
     * Insertion order matters for the name fallback in GeoCategory.localizedName.
     */
    private final Map<String, String> localizedNames = new LinkedHashMap<String, String>(2);
    private final List<GeoCategory> categories = new ArrayList<GeoCategory>();
    private final Map<String, String> parameters = new HashMap<String, String>();
    /**
     * Starts as UNKNOWN, so the data type is never null unless set to null.
     */
    private GeoDataType dataType = GeoDataType.UNKNOWN;
    private GeoLayer layer;
    private GeoCategory defaultCategory;
    private PollingInterval pollingInterval;
    private GeoOverlayFilter excludeFilter;
    private boolean decluttering;
    private boolean turnOnByDefault;
    /**
     * Stays -1 until setLogoResId is called.
     */
    private int logoResId = -1;
    /**
     * volatile, so a state set on a loading thread is seen by other threads without locking.
     */
    private volatile LoadState loadState = LoadState.NOT_LOADED;

    /**
     * Whether the overlay's data has been loaded.
     */
    public enum LoadState {
        NOT_LOADED, LOADED, FAILED;

        public boolean isReady() {
            // FAILED and NOT_LOADED both count as not ready.
            return this == LOADED;
        }
    }

    /**
     * @return the definition id, or null without a definition
     */
    public String getId() {
        // Read from the layer on every call, unlike GeoCategory, which copies the id when its
        // layer is set.
        return layer == null ? null : layer.getId();
    }

    public GeoLayer getLayer() {
        return layer;
    }

    public void setLayer(GeoLayer layer) {
        this.layer = layer;
    }

    public GeoDataType getDataType() {
        return dataType;
    }

    public void setDataType(GeoDataType dataType) {
        this.dataType = dataType;
    }

    public void setLocalizedName(String language, String name) {
        localizedNames.put(language, name);
    }

    public String getName() {
        return GeoCategory.localizedName(localizedNames);
    }

    public void setPollingInterval(PollingInterval pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    /**
     * @return whether single points drawn over each other are left out
     */
    public boolean isDecluttering() {
        return decluttering;
    }

    public void setDecluttering(boolean decluttering) {
        this.decluttering = decluttering;
    }

    public boolean isTurnOnByDefault() {
        return turnOnByDefault;
    }

    public void setTurnOnByDefault(boolean turnOnByDefault) {
        this.turnOnByDefault = turnOnByDefault;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public void setExcludeFilter(GeoOverlayFilter excludeFilter) {
        this.excludeFilter = excludeFilter;
    }

    public boolean hasCategories() {
        return !categories.isEmpty();
    }

    public List<GeoCategory> getCategories() {
        // The live list. Categories added through it are never considered for the default
        // category.
        return categories;
    }

    /**
     * The first added category that is turned on by default becomes the default one.
     */
    public void addCategory(GeoCategory category) {
        // When no added category is on by default, defaultCategory stays null and the overlay
        // starts off.
        categories.add(category);
        if (defaultCategory == null && category.isTurnOnByDefault()) {
            defaultCategory = category;
        }
    }

    public void clearCategories() {
        // Leaves defaultCategory as it is; call clearSelection too when categories are loaded
        // again.
        categories.clear();
    }

    public void clearSelection() {
        // Only forgets the default; the category list is untouched.
        defaultCategory = null;
    }

    /**
     * @return the category shown when the user chose none, or null when the overlay is off by
     *         default
     */
    public GeoCategory getDefaultCategory() {
        return defaultCategory;
    }

    /**
     * The request parameters (such as the traffic area) are replaced by the given ones; null
     * clears them.
     */
    public void setTrafficSettings(Map<String, String> settings) {
        // The same map instance is kept, so a map obtained from getParameters sees the new
        // entries.
        parameters.clear();
        if (settings != null) {
            parameters.putAll(settings);
        }
    }

    public Map<String, String> getParameters() {
        // The live map, not a copy; changing it changes the overlay's request parameters.
        return parameters;
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }
}
