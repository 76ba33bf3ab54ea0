package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.util.PollingInterval;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The data providers the map's layers and overlays come from; each is also the key under which
 * the layer ids it must serve are collected. A layer's provider parameters name its past layer id
 * ("Layer") and, where it has forecast data, its future layer id ("ForecastLayer").
 */
public enum ITilesDataProvider {
    /** Raster tile server. */
    TILES,
    /** Geodata service (fronts, pressure centers, storm cells...). */
    GEODATA;

    public boolean isReady() {
        // Every provider always counts as ready.
        return true;
    }

    /**
     * The provider reads its layers' parameters and collects their ids itself.
     */
    public ITilesDataProvider getAggregator() {
        return this;
    }

    /**
     * @return the future (forecast) layer id, or null when the layer has none
     */
    public String getName(Map<String, String> parameters) {
        // This gives the future id, even though the method is called getName.
        return parameters == null ? null : parameters.get("ForecastLayer");
    }

    /**
     * @return the past (observed) layer id, or null when there is none
     */
    public String getDescription(Map<String, String> parameters) {
        // This gives the past id, even though the method is called getDescription.
        return parameters == null ? null : parameters.get("Layer");
    }

    /**
     * The time of the newest data: now, rounded down to the polling interval when there is one.
     */
    public long getTimestamp(PollingInterval mode) {
        long now = System.currentTimeMillis();
        int interval = mode == null ? -1 : mode.getIntervalMillis();
        // For example, now 1,000,700,000 with an interval of 300,000 gives 1,000,500,000. A null
        // mode or an interval of zero or less gives now unchanged.
        return interval > 0 ? now - now % interval : now;
    }

    /**
     * Adds the layer id to the set collected for this provider.
     */
    public void collectTiles(Map<ITilesDataProvider, Set<String>> layerIds, String layerId) {
        // The map must be mutable. The LinkedHashSet keeps ids in the order they were first
        // collected and ignores duplicates.
        Set<String> ids = layerIds.get(this);
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            layerIds.put(this, ids);
        }
        ids.add(layerId);
    }
}
