package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;

import com.belronor.android.framework.map.CalloutViewFactory;
import com.belronor.android.framework.map.OverlayFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.util.LayerManager;
import com.sydania.news.R;

import java.util.List;

/**
 * Kinds of geodata an overlay shows; the configuration's OverlayIndex is the position in this
 * list. Each kind is drawn from its minimum to its maximum zoom and has a callout of its own.
 */
public enum GeoDataType {
    /**
     * The order is the configured OverlayIndex, so moving or inserting a kind changes what a
     * stored index means: index 2 is LIGHTNING. The arguments are minimum zoom, maximum zoom and
     * the callout title's plural resource, where 0 means no title.
     */
    WEATHER_FRONT(0, 12, R.plurals.geo_callout_title_pressure_center),
    TROPICAL_MODEL_TRACK(0, 12, 0),
    LIGHTNING(5, 21, 0),
    COASTAL(4, 21, 0),
    WEATHER_ALERT(4, 21, 0),
    EARTHQUAKE(0, 21, 0),
    STORM_CELL(4, 21, 0),
    EWSD_STORM_CELL(4, 21, R.plurals.geo_callout_title_storm_cell),
    HURRICANE(0, 21, 0),
    TRAFFIC_INCIDENT(9, 21, 0),
    BUOY(5, 21, 0),
    TIDE(6, 21, 0),
    /**
     * A maximum of -1 is below the minimum of 0, so there is no zoom at which UNKNOWN is visible.
     */
    UNKNOWN(0, -1, 0);

    private final int minZoom;
    private final int maxZoom;
    private final int titleResource;

    GeoDataType(int minZoom, int maxZoom, int titleResource) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.titleResource = titleResource;
    }

    /**
     * An index outside the known kinds gives UNKNOWN.
     */
    public static GeoDataType fromIndex(int index) {
        GeoDataType[] values = values();
        return index >= 0 && index < values.length ? values[index] : UNKNOWN;
    }

    /**
     * UNKNOWN is never drawn.
     */
    public boolean isVisibleAtZoom(int zoom) {
        // Both ends count: LIGHTNING shows from zoom 5 through 21 but not at 4.
        return zoom >= minZoom && zoom <= maxZoom;
    }

    /**
     * @return the loader of what the callout shows beyond the items themselves, or null when the
     *         items are all it needs: only EWSD storm cells load details, and only with the
     *         extended callout feature
     */
    public OverlayFactory createOverlayFactory(LayerManager layerManager) {
        return this == EWSD_STORM_CELL && layerManager.getSetting(OverlaySettings.class).isExtendedCalloutEnabled()
                ? new EWSDStormCellDetailsLoader() : null;
    }

    /**
     * Every kind gets the same callout class, which picks its content by kind.
     */
    public CalloutViewFactory createViewFactory(LayerManager layerManager) {
        return new GeoDataViewFactory(this);
    }

    /**
     * @return the callout title for the items, empty for kinds without a callout
     */
    public String getTitle(Context context, List<GeoOverlayItem> items) {
        // The plural form is picked by the item count, so 1 and 3 items can get different titles.
        return titleResource == 0 ? "" : context.getResources().getQuantityString(titleResource, items.size());
    }
}
