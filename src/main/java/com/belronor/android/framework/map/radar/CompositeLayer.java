/*
 * Combines several map layers into one layer that renders and polls as a single unit. merge copies
 * names, descriptions and a few flags from a primary layer, then flattens that layer and any extra
 * layers into an ordered set of leaf layers with no repeats. buildLayers must then run once to key
 * those leaves by source id, pick the first complete one as primary and record the archived ones.
 * Location, range, style, opacity and completeness come from that primary when one exists. Polling
 * mode, availability, enabled state and geodata filters are derived across the sub-layers, and
 * settings are wrapped in a LayerTransparency that blends per-layer alpha.
 */
package com.belronor.android.framework.map.radar;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.PollingInterval;
import com.belronor.android.framework.map.util.PollingUnit;
import com.belronor.android.framework.map.util.TransparencyUnit;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeLayer extends MapLayer {
	
	/**
	 * Insertion order is kept and repeats are dropped, so the first occurrence of a layer fixes
	 * its position in the built map.
	 */
	private Set<MapLayer> sourceLayers = new LinkedHashSet<MapLayer>();
	private MapLayer primaryLayer;
	/**
	 * Null until buildLayers runs; getLayers, getMode, isDataSourceAvailable, isEnabled and the
	 * geodata-filter methods read it, so they need buildLayers first.
	 */
	private LayerMap layers;
	/**
	 * Source ids of archived sub-layers; stays null when none is archived.
	 */
	private Set<String> layerIds;
	private final DisplayIdMap layerIndex = new DisplayIdMap();
	
	public CompositeLayer() {
		super();
	}	
	
	/**
	 * A layer reporting isLive is replaced, recursively, by the leaves of the composite its
	 * newDataProvider returns. A CompositeLayer is always live and returns itself, so nested
	 * composites collapse into their leaf layers.
	 */
	private static void flatten(CompositeLayer destination, MapLayer source) {
		if (source.isLive()) {
			for (MapLayer subLayer : source.newDataProvider().sourceLayers) {
				flatten(destination, subLayer);
			}
		} else {
			destination.sourceLayers.add(source);
		}
	}
	
	/**
	 * Merges only while geodataFilters is null, so later changes in sub-layers are not picked up;
	 * with no filtering sub-layer the set stays empty but non-null.
	 */
	private void collectSettings() {
		if (this.geodataFilters == null) {
			this.geodataFilters = new HashSet<GeoOverlay>();
			for (MapLayer mapLayer : this.layers.values()) {
				if (mapLayer.hasGeodataFilters()) {
					this.geodataFilters.addAll(mapLayer.getGeodataFilters());
				}				
			}			
		}		
	}

	private void refreshLayerData() {
		if (layers == null) {
			return;
		}
		
		List<LayerDataSource> sources = new ArrayList<LayerDataSource>();
		for (MapLayer mapLayer : layers.values()) {
			sources.add(mapLayer.getDataSource());
		}
		
		// Keeps the id of an earlier data source so rebuilding does not change it; the first build
		// passes null.
		String id = dataSource != null ? dataSource.id : null;
		dataSource = new CompositeDataSource(id, sources);		
	}
	
	public static CompositeLayer merge(MapLayer primaryLayer, MapLayer ... sources) {
		// A null primary gives null rather than an empty composite.
		if (primaryLayer == null) {
			return null;
		}
		
		CompositeLayer destination = new CompositeLayer();
		for (Map.Entry localizedName : primaryLayer.localizedNames.entrySet()) {
			((Map) destination.localizedNames).put(localizedName.getKey(), localizedName.getValue());
		}
		for (Map.Entry descr : primaryLayer.descriptionsByKey.entrySet()) {
			((Map) destination.descriptionsByKey).put(descr.getKey(), descr.getValue());
		}
		
		destination.hasTime = primaryLayer.hasTime;
		destination.displayModeSpecific = primaryLayer.displayModeSpecific;
		destination.index = primaryLayer.index;

		flatten(destination, primaryLayer);
		if (sources != null && sources.length > 0) {
			for (MapLayer source : sources) {
				flatten(destination, source);
			}
		}	
		return destination;
	}

	@Override
	public boolean isComplete() {
		return primaryLayer != null ? primaryLayer.isComplete() : super.isComplete();
	}
	
	Set<String> getLayerIds() {
		return layerIds;
	}
		
	public Collection<MapLayer> getLayers() {
		return layers.values();
	}
	
	LayerMap getLayerMap() {
		return layers;
	}

	DisplayIdMap getLayerIndex(){
		return layerIndex;
	}

	public void buildLayers() {
		// Builds once; later calls keep the first result even if setSourceLayers has since
		// replaced the set.
		if (layers != null) {
			return;
		}
		layers = new LayerMap();
		for (MapLayer sourceLayer : sourceLayers) {
			// LayerMap keys by source id, so two leaves sharing an id leave only the later one, at
			// the earlier one's position.
			layers.addLayer(sourceLayer);
			layerIndex.addLayer(sourceLayer);
			// The primary is the first complete leaf in set order; if none is complete it stays
			// null and the delegating getters fall back to this layer's own values.
			if (primaryLayer == null && sourceLayer.isComplete()) {
				primaryLayer = sourceLayer;
			}
			if (sourceLayer.isArchived()) {
				if (layerIds == null) {
					layerIds = new HashSet<String>();
				}
				layerIds.add(sourceLayer.getIdSet().getSourceId());
			}
		}
		refreshLayerData();
	}

	@Override
	public CompositeLayer newDataProvider() {
		// Returning itself is what lets flatten read sourceLayers from a composite passed into
		// merge.
		return this; 
	}

	public void setSourceLayers(Set<MapLayer> sourceLayers) {
		this.sourceLayers = sourceLayers;
	}

	@Override
	protected LayerIdSets createIdSet() {
		return new CompositeLayerKey(this);
	}

	@Override
	public Set<GeoOverlay> getGeodataFilters() {
		collectSettings();
		return super.getGeodataFilters();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CompositeLayer other = (CompositeLayer) obj;
		if (sourceLayers == null) {
			if (other.sourceLayers != null)
				return false;
		} else if (!sourceLayers.equals(other.sourceLayers))
			return false;
		if (layers == null) {
			if (other.layers != null)
				return false;
		} else if (!layers.equals(other.layers))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((sourceLayers == null) ? 0 : sourceLayers.hashCode());
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
		return result;
	}

	@Override
	public PollingInterval getMode() {
		// Computed once. The first call picks the child interval with the fewest milliseconds,
		// skipping children with none or -1, and stores a copy with super.setMode so later calls
		// return that stored value. For children at 30 s and 10 s, 10 s wins.
		PollingInterval mode = super.getMode();
		if (mode == null) {
			mode = new PollingInterval(PollingUnit.SEC, 0);
			mode.setPollingUnit(PollingUnit.UNDEFINED);
			for (MapLayer layer : layers.values()) {
				PollingInterval m = layer.getMode();
				if (m != null && -1 != m.getIntervalMillis() && 
						(-1 == mode.getIntervalMillis() || mode.getIntervalMillis() > m.getIntervalMillis())) {
					mode = m;
				}
			}
			super.setMode(new PollingInterval(mode.getPollingUnit(), mode.getPollingInterval()));
		}		
		return mode;
	}
	
	@Override
	public SweepArmLength getRange() {
		return primaryLayer != null ? primaryLayer.getRange() : super.getRange();
	}
	
	@Override
	public LatLng getLocation() {
		return primaryLayer != null ? primaryLayer.getLocation() : super.getLocation();
	}
	
	@Override
	public SweepArmSpeed getStyle() {
		return primaryLayer != null ? primaryLayer.getStyle() : super.getStyle();
	}
	
	@Override
	public float getOpacity() {
		return primaryLayer != null ? primaryLayer.getOpacity() : super.getOpacity();
	}
	
	@Override
	public LayerAppearance getSettings() {
		LayerAppearance alpha = super.getSettings();
		// Settings that are not already a LayerTransparency are wrapped once, keeping their unit
		// (PERCENT when there were none). The wrapper reads the layer map, so buildLayers must
		// have run.
		if (alpha == null || !(alpha instanceof LayerTransparency)) {
			alpha = new LayerTransparency(this, alpha == null ? TransparencyUnit.PERCENT : alpha.getSource());
			super.setSettings(alpha);
		}
		return alpha;
	}
	
	@Override
	public boolean hasGeodataFilters() {
		collectSettings();
		return super.hasGeodataFilters();
	}
	
	@Override
	public boolean isDataSourceAvailable() {
		boolean result = true;
		// Archived sub-layers are skipped. The result is true only if every other one is
		// available, and it is also true when there are none to check.
		for (MapLayer layer : layers.values()) {
			if (layer.isArchived()) {
				continue;
			}
			
			result &= layer.isDataSourceAvailable();
		}
		return result;
	}

	@Override
	public boolean isLive() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		boolean result = false;
		// True if at least one sub-layer is enabled; false for an empty map.
		for (MapLayer l : layers.values()) {
			result |= l.isEnabled();
		}
		return result;
	}
}
