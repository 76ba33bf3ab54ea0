/*
 * Builds the identifiers of a composite layer from its sub-layers: a joined data-source id,
 * separate sets of archived and live display ids for a time direction, and the tiles each
 * sub-layer's aggregator contributes. Each query works on a list of sub-layers copied from the
 * composite the first time one is needed. The composite must therefore have built its layers by
 * then, and later changes to it are not seen.
 */
package com.belronor.android.framework.map.radar;

import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeLayerKey extends LayerIdSets {
	
	private final CompositeLayer composite;
	private List<MapLayer> layers;
	private String cachedId;
	
	CompositeLayerKey(CompositeLayer layer) {
		super(layer);
		this.composite = layer;
	}
	
	private List<MapLayer> loadLayers() {
		if (layers == null) {
			Collection<MapLayer> sourceLayers = composite.getLayers();
			layers = (sourceLayers == null) ? 
						new ArrayList<MapLayer>(0) : new ArrayList<MapLayer>(sourceLayers);;
		}
		return layers;
	}
	
	@Override
	public String getLayerId() {
		// Joins every sub-layer's data-source id with underscores, e.g. ids a and b give a_b, and
		// caches the result. One id rejected by isNotEmpty makes the whole result null and nothing
		// is cached, so the next call tries again.
		final List<MapLayer> layers = loadLayers();
		if (!layers.isEmpty() && TextUtils.isEmpty(cachedId)) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < layers.size(); i++) {
				String layerId = layers.get(i).getDataSourceId();
				if (!isNotEmpty(layerId)) {
					// if any source layer has no id, return null
					return null;
				}

				builder.append(layerId);
				if (i != layers.size() - 1) {
					builder.append("_");
				}				
			}
			cachedId = builder.toString();
		}
		return cachedId;
	}

	@Override
	public Set<String> getArchivedIds(TimeDirection displayMode) {
		final List<MapLayer> sourceLayers = loadLayers();
		
		// The inherited set is cleared and refilled on each call, so a set returned earlier
		// changes too. One archived layer without a display name empties the whole result.
		archivedIds.clear();
		if (!sourceLayers.isEmpty()) {
			for (MapLayer layer : sourceLayers) {
				if (!layer.isArchived()) {
					continue;
				}

				String displayId = displayMode.getDisplayName(layer);
				if (!isNotEmpty(displayId)) {
					archivedIds.clear();
					return archivedIds;
				}

				archivedIds.add(displayId);
			}			
		}
		return archivedIds;
	}

	@Override
	public Set<String> getLiveIds(TimeDirection displayMode) {
		final List<MapLayer> sourceLayers = loadLayers();
		
		// Same rule as for archived ids, applied to the non-archived layers.
		liveIds.clear();
		if (!sourceLayers.isEmpty()) {
			for (MapLayer layer : sourceLayers) {
				if (layer.isArchived()) {
					continue;
				}

				String displayName = displayMode.getDisplayName(layer);
				if (!isNotEmpty(displayName)) {
					liveIds.clear();
					return liveIds;
				}
				
				liveIds.add(displayName);
			}
		}
		return liveIds;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CompositeLayerKey other = (CompositeLayerKey) obj;
		if (composite == null) {
			if (other.composite != null)
				return false;
		} else if (!composite.equals(other.composite))
			return false;
		return true;
	}

	@Override
	public void collectTiles(Map<ITilesDataProvider, Set<String>> collector, TimeDirection displayMode) {
		List<MapLayer> sourceLayers = loadLayers();
		for (MapLayer layer : sourceLayers) {
			String displayName = displayMode.getDisplayName(layer);
			// Unlike the id sets, a layer without a display name is skipped rather than voiding
			// the rest.
			if (!isNotEmpty(displayName)) {
				continue;
			}
			layer.getDataProvider().getAggregator().collectTiles(collector, displayName);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((composite == null) ? 0 : composite.hashCode());
		return result;
	}
}
