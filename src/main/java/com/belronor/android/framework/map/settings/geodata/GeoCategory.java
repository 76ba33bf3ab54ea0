package com.belronor.android.framework.map.settings.geodata;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import shared.common.core.base.util.Locales;

/**
 * One choice of a geodata overlay with categories; its id is the id of the overlay definition it
 * shows. DISABLED is the choice that shows nothing.
 */
public class GeoCategory {
    /**
     * A shared instance with no layer. equals is not overridden, so only this object matches it.
     */
    public static final GeoCategory DISABLED = new GeoCategory("DISABLED");

    /**
     * Insertion order decides which name localizedName falls back to when neither language has
     * one.
     */
    private final Map<String, String> localizedNames = new LinkedHashMap<String, String>(2);
    private String id;
    private GeoLayer layer;
    private boolean turnOnByDefault;

    public GeoCategory() {
    }

    private GeoCategory(String id) {
        this.id = id;
    }

    /**
     * @return the definition id, or null without a definition
     */
    public String getId() {
        return id;
    }

    public GeoLayer getLayer() {
        return layer;
    }

    public void setLayer(GeoLayer layer) {
        this.layer = layer;
        // The id follows the layer, so passing null clears the id as well.
        this.id = layer == null ? null : layer.getId();
    }

    public void setLocalizedName(String language, String name) {
        localizedNames.put(language, name);
    }

    public String getName() {
        return localizedName(localizedNames);
    }

    public boolean isTurnOnByDefault() {
        return turnOnByDefault;
    }

    public void setTurnOnByDefault(boolean turnOnByDefault) {
        this.turnOnByDefault = turnOnByDefault;
    }

    /**
     * The name for the device language, else for the default locale, else the first non-empty one,
     * else null.
     */
    static String localizedName(Map<String, String> names) {
        // Keys are plain language codes as Locale.getLanguage returns them, such as "en", not
        // "en_US".
        String name = names.get(Locale.getDefault().getLanguage());
        if (name == null || name.isEmpty()) {
            name = names.get(Locales.DEFAULT_LOCALE.getLanguage());
        }
        if (name == null || name.isEmpty()) {
            Collection<String> all = names.values();
            // Stops at the first non-empty value in insertion order. When all values are empty,
            // the last one is returned, so {"de": "", "fr": ""} gives "" rather than null.
            for (Iterator<String> it = all.iterator(); it.hasNext() && (name == null || name.isEmpty()); ) {
                name = it.next();
            }
        }
        return name;
    }
}
