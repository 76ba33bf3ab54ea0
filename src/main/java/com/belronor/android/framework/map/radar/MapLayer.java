/*
 * Describes one radar map layer, holding its data source, localized names, unit-dependent
 * descriptions, geometry, styling and flags, which are filled through setters. Names and
 * descriptions are resolved with fallbacks: names by locale, and descriptions by the speed or
 * temperature unit read from a Visitable. The ID sets are created on first use and cached. equals
 * and hashCode cover all fields except priority and the cached ID sets; because they are mutable,
 * change a layer only while it is not held in a hash-based collection.
 */
package com.belronor.android.framework.map.radar;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.util.PollingInterval;
import com.belronor.android.framework.map.util.units.SpeedUnit;
import com.belronor.android.framework.map.util.units.TemperatureUnit;
import com.belronor.android.framework.map.util.units.Visitable;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import shared.common.core.base.util.Locales;
import shared.common.core.base.util.TextUtil;

public class MapLayer {

    /**
     * Lower-cased with the default locale, which matches how getDescription builds its lookup
     * keys, so stored keys and lookup keys agree.
     */
    private static final String[] speedUnitNames = new String[] {
        SpeedUnit.MPH.toString().toLowerCase(),
        SpeedUnit.KPH.toString().toLowerCase()
    };

    private static final String[] temperatureUnitNames = new String[] {
        TemperatureUnit.F.toString().toLowerCase(),
        TemperatureUnit.C.toString().toLowerCase()
    };

    /** Data source of this layer. */
    LayerDataSource dataSource;

    /**
     * Created by the first getIdSet call and reused afterwards.
     */
    private LayerIdSets idSet;

    /** Localized display names keyed by language. */
    final Map<String, String> localizedNames = new LinkedHashMap<String, String>(2);

    /**
     * Descriptions keyed by a lower-case unit name, or by "" for the unit independent description.
     */
    final Map<String, String> descriptionsByKey = new LinkedHashMap<String, String>();

    /**
     * -1 until setIndex is called.
     */
    int index = -1;

    boolean hasTime;

    private boolean animated;

    private String label;

    private SweepArmLength range;

    private LatLng location;

    private SweepArmSpeed style;

    Set<GeoOverlay> geodataFilters = null;
    /**
     * -1.0f marks opacity as not yet set; isComplete tests for exactly this value.
     */
    private float opacity = -1.0f;

    private boolean enabled;

    private PollingInterval mode;

    /**
     * -1 until set; not part of equals or hashCode.
     */
    private int priority = -1;

    private LayerAppearance settings;

    /** Whether descriptions are chosen by the current display units. */
    boolean displayModeSpecific;

    private boolean sorted;

    /**
     * Complete once location, range, style and opacity have been set; data source and enabled
     * state are not checked.
     */
    public boolean isComplete() {
        return location != null && range != null && style != null && opacity != -1.0f;
    }

    public void putLocalizedName(String loc, String localizedName) {
        localizedNames.put(loc, localizedName);
    }

    public void setGeodataFilters(Set<GeoOverlay> geodataFilters) {
        this.geodataFilters = geodataFilters;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void setDataSource(LayerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * If stripping a variant suffix changes the description, each variant of the group is
     * registered under its own key. For example, if a description strips to "Wind", the speed
     * group stores "Wind_mph" under "mph" and "Wind_kph" under "kph". Returns whether this
     * happened and leaves displayModeSpecific unchanged.
     */
    private boolean registerVariants(String description, String[] variants) {
        String s = TextUtil.stripVariant(description, "_", variants);
        boolean changed = !s.equals(description);

        if (changed) {
            for (String v : variants) {
                descriptionsByKey.put(v, s + "_" + v);
            }
        }

        return changed;
    }

    /**
     * Unkeyed descriptions are tried as speed variants first and then as temperature variants.
     * Only one matching neither is stored under "" and clears displayModeSpecific, so setting that
     * flag to true before adding such a description is undone by it. Keyed descriptions never
     * touch the flag.
     */
    public void putDescription(String key, String description) {
        description = TextUtil.normalize(description);

        // Null and empty keys are treated alike.
        if (key == null || "".equals(key)) {
            boolean changed = registerVariants(description, speedUnitNames);

            if (!changed) {
                changed = registerVariants(description, temperatureUnitNames);
            }

            if (!changed) {
                descriptionsByKey.put("", description);
                setDisplayModeSpecific(false);
            }
        } else {
            // Lower-cased with the default locale so it matches the keys getDescription builds.
            descriptionsByKey.put(key.toLowerCase(), description);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(PollingInterval mode) {
        this.mode = mode;
    }

    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRange(SweepArmLength range) {
        this.range = range;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setStyle(SweepArmSpeed style) {
        this.style = style;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setSettings(LayerAppearance settings) {
        this.settings = settings;
    }

    /**
     * Whether descriptions should be looked up by the current speed or temperature unit.
     */
    public void setDisplayModeSpecific(boolean displayModeSpecific) {
        this.displayModeSpecific = displayModeSpecific;
    }

    public void setLabel(String caption) {
        this.label = caption;
    }

    /**
     * Unsupported on this class; every call throws UnsupportedOperationException.
     */
    public CompositeLayer newDataProvider() {
        throw new UnsupportedOperationException();
    }

    /**
     * Package-private factory used by getIdSet; a subclass in this package can override it to
     * supply its own LayerIdSets.
     */
    LayerIdSets createIdSet() {
        return new LayerIdSets(this);
    }

    public Set<GeoOverlay> getGeodataFilters() {
        return geodataFilters;
    }

    /**
     * Null when no data source is set or the source has no provider.
     */
    public ITilesDataProvider getDataProvider() {
        LayerDataSource ds = dataSource;
        ITilesDataProvider ret = null;

        if (ds != null) {
            ret = ds.getProvider();
        }

        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        MapLayer other = (MapLayer) obj;

        if (geodataFilters == null) {
            if (other.geodataFilters != null)
                return false;
        } else if (!geodataFilters.equals(other.geodataFilters))
            return false;

        if (enabled != other.enabled) {
            return false;
        }
        if (displayModeSpecific != other.displayModeSpecific) {
            return false;
        }

        if (dataSource == null) {
            if (other.dataSource != null)
                return false;
        } else if (!dataSource.equals(other.dataSource))
            return false;

        if (descriptionsByKey == null) {
            if (other.descriptionsByKey != null)
                return false;
        } else if (!descriptionsByKey.equals(other.descriptionsByKey))
            return false;

        if (localizedNames == null) {
            if (other.localizedNames != null)
                return false;
        } else if (!localizedNames.equals(other.localizedNames))
            return false;

        if (index != other.index) {
            return false;
        }

        if (animated != other.animated) {
            return false;
        }

        if (mode == null) {
            if (other.mode != null)
                return false;
        } else if (!mode.equals(other.mode))
            return false;

        if (hasTime != other.hasTime) {
            return false;
        }

        if (sorted != other.sorted) {
            return false;
        }

        if (range == null) {
            if (other.range != null)
                return false;
        } else if (!range.equals(other.range))
            return false;

        // Compares bit patterns, matching hashCode: NaN equals NaN, and 0.0f differs from -0.0f.
        if (Float.floatToIntBits(opacity) != Float.floatToIntBits(other.opacity))
            return false;

        if (location == null) {
            if (other.location != null)
                return false;
        } else if (!location.equals(other.location))
            return false;

        if (style == null) {
            if (other.style != null)
                return false;
        } else if (!style.equals(other.style))
            return false;

        if (settings == null) {
            if (other.settings != null)
                return false;
        } else if (!settings.equals(other.settings))
            return false;

        if (label == null) {
            if (other.label != null)
                return false;
        } else if (!label.equals(other.label))
            return false;

        return true;
    }

    public String getDataSourceName() {
        LayerDataSource ds = dataSource;
        String ret = null;

        if (ds != null) {
            ret = ds.getName();
        }

        return ret;
    }

    public LayerDataSource getDataSource() {
        return dataSource;
    }

    /**
     * The same instance is returned every time, so all callers share its reused live and archived
     * sets.
     */
    public LayerIdSets getIdSet() {
        if (idSet == null) {
            idSet = createIdSet();
        }

        return idSet;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + (geodataFilters == null ? 0 : geodataFilters.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (sorted ? 1231 : 1237);
        result = prime * result + (displayModeSpecific ? 1231 : 1237);
        result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
        result = prime * result + ((descriptionsByKey == null) ? 0 : descriptionsByKey.hashCode());
        result = prime * result + ((localizedNames == null) ? 0 : localizedNames.hashCode());
        result = prime * result + index;
        result = prime * result + (animated ? 1231 : 1237);
        result = prime * result + ((mode == null) ? 0 : mode.hashCode());
        result = prime * result + (hasTime ? 1231 : 1237);
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + ((range == null) ? 0 : range.hashCode());
        result = prime * result + Float.floatToIntBits(opacity);
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        result = prime * result + ((style == null) ? 0 : style.hashCode());
        result = prime * result + ((settings == null) ? 0 : settings.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        return result;
    }

    public String getDataSourceId() {
        LayerDataSource ds = dataSource;
        String ret = null;

        if (ds != null) {
            ret = ds.getId();
        }

        return ret;
    }

    /**
     * @param visitable
     * @return display-mode-specific description or the default one, null if none
     */
    public String getDescription(Visitable visitable) throws Resources.NotFoundException {
        String ret = null;

        if (descriptionsByKey.isEmpty()) {
            // Already null
        } else {
            // With the flag set, the speed unit is tried first. For example, a speed unit whose
            // toString is "KPH" looks up "kph". If there is no entry for it, the temperature
            // unit's key is tried next. A null visitable throws here, although it is never read
            // when no descriptions exist.
            if (displayModeSpecific) {
                Enum<?> speedUnit = visitable.getSpeedUnit();

                if (speedUnit != null) {
                    String key = speedUnit.toString().toLowerCase();
                    ret = descriptionsByKey.get(key);
                }

                if (ret == null) {
                    Enum<?> temperatureUnit = visitable.getTemperatureUnit();

                    if (temperatureUnit != null) {
                        String key = temperatureUnit.toString().toLowerCase();
                        ret = descriptionsByKey.get(key);
                    }
                }
            }

            // The "" entry is the fallback even in display-mode-specific mode; the result stays
            // null when only unit keys exist and none matches.
            if (ret == null) {
                ret = descriptionsByKey.get("");
            }
        }

        return ret;
    }

    /**
     * @param context
     * @return the name for the current locale, for the null key, for the default locale, the first one or null if none
     */
    public String getLocalizedName(Context context) {
        // For example, "en" under an English default locale.
        String ret = localizedNames.get(Locale.getDefault().getLanguage());

        if (TextUtils.isEmpty(ret)) {
            // LinkedHashMap accepts a null key, so a name stored with a null language serves as a
            // locale-independent entry.
            ret = localizedNames.get(null);
        }

        if (TextUtils.isEmpty(ret)) {
            ret = localizedNames.get(Locales.DEFAULT_LOCALE.getLanguage());

            if (TextUtils.isEmpty(ret)) {
                // Last resort is the earliest inserted name, since LinkedHashMap iterates in
                // insertion order; null when no names exist.
                Collection<String> names = localizedNames.values();
                Iterator<String> i = names.iterator();

                if (i.hasNext()) {
                    ret = i.next();
                }
            }
        }

        return ret;
    }

    public String getDataSourceDescription() {
        LayerDataSource ds = dataSource;
        String ret = null;

        if (ds != null) {
            ret = ds.getDescription();
        }

        return ret;
    }

    PollingInterval getMode() {
        return mode;
    }

    /**
     * Requires a data source with a provider; otherwise getDataProvider returns null and this
     * throws NullPointerException.
     */
    public long getTimestamp() {
        ITilesDataProvider dataProvider = getDataProvider();
        PollingInterval mode = getMode();
        return dataProvider.getAggregator().getTimestamp(mode);
    }

    public SweepArmLength getRange() {
        return range;
    }

    public LatLng getLocation() {
        return location;
    }

    public SweepArmSpeed getStyle() {
        return style;
    }

    public int getPriority() {
        return priority;
    }

    public float getOpacity() {
        return opacity;
    }

    public LayerAppearance getSettings() {
        return settings;
    }

    /**
     * False for both a null set and an empty one.
     */
    public boolean hasGeodataFilters() {
        return geodataFilters != null && !geodataFilters.isEmpty();
    }

    /**
     * @return true if the layer is archived
     */
    public boolean isArchived() {
        // ArchiveLayer overrides this to return true, which moves the layer's display names from
        // the live ID set to the archived one in LayerIdSets.
        return false;
    }

    public boolean isLive() {
        return false;
    }

    /**
     * True only when a data source exists and reports itself available.
     */
    public boolean isDataSourceAvailable() {
        LayerDataSource ds = dataSource;
        return ds != null && ds.isAvailable();
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // May return null when no localized names are set.
        return getLocalizedName(null);
    }
}
