/*
 * Builds per-direction ID sets for one layer. For a given TimeDirection the layer's display name
 * goes into the archived set when the layer reports archived, and into the live set otherwise.
 * Both getters clear and refill one reused set, so a returned set changes on the next call to the
 * same getter and must be copied if kept. Equality and hashing delegate to the layer.
 */
package com.belronor.android.framework.map.radar;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LayerIdSets {

    private final MapLayer layer;

    final Set<String> liveIds = new LinkedHashSet<String>();

    final Set<String> archivedIds = new LinkedHashSet<String>();

    LayerIdSets(MapLayer layer) {
        this.layer = layer;
    }

    static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public String getLayerId() {
        return layer.getDataSourceId();
    }

    /**
     * For example, an archived layer with a non-empty name for the direction yields a one-element
     * set here, and getLiveIds yields an empty set for the same layer.
     */
    public Set<String> getArchivedIds(TimeDirection direction) {
        archivedIds.clear();

        if (layer.isArchived()) {
            String id = direction.getDisplayName(layer);

            if (isNotEmpty(id)) {
                archivedIds.add(id);
            }
        }

        return archivedIds;
    }

    public String getSourceId() {
        String ret = layer.getDataSourceId();

        return ret;
    }

    public Set<String> getLiveIds(TimeDirection direction) {
        liveIds.clear();

        if (!layer.isArchived()) {
            String id = direction.getDisplayName(layer);

            if (isNotEmpty(id)) {
                liveIds.add(id);
            }
        }

        return liveIds;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        LayerIdSets other = (LayerIdSets) obj;

        if (layer == null) {
            if (other.layer != null)
                return false;
        } else if (!layer.equals(other.layer))
            return false;

        return true;
    }

    /**
     * Adds the layer's tiles to dest under its display name, through the data provider's
     * aggregator. A non-empty name only comes from a data source that has a provider, because both
     * display names are null without one, so the provider chain is reached only when it exists.
     */
    public void collectTiles(Map<ITilesDataProvider, Set<String>> dest, TimeDirection direction) {
        // Fills the map provided by the caller.
        String id = direction.getDisplayName(layer);

        if (isNotEmpty(id)) {
            layer.getDataProvider().getAggregator().collectTiles(dest, id);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((layer == null) ? 0 : layer.hashCode());
        return result;
    }
}
