/*
 * Builds RadarConfig objects and reuses the last one until an input changes. build makes a new
 * RadarConfigImpl only while dirty is false and then sets dirty. Each setter clears dirty when its
 * value differs by reference.
 */
package com.belronor.android.framework.map.radar;

/**
 * Builder for {@link RadarConfig}
 */
public class RadarConfigBuilderImpl implements RadarConfigBuilder {
	
	private MapLayer layer;
	private TimeDirection dataSource;
	private LayerPlaybackMode displayMode;
	private GridType gridType;
	private RadarConfig config;
	private boolean dirty = false;
	/**
	 * Last seen alpha of the layer's settings, -1 when there is none.
	 */
	private int layerId;

	@Override
	public RadarConfigBuilder setGridType(GridType gridType) {
		if (this.gridType != gridType) {
			this.gridType = gridType;
			this.dirty = false;
		}
		return this;
	}

	@Override
	public RadarConfigBuilder setDataSource(TimeDirection dataSource) {
		if (this.dataSource != dataSource) {
			this.dataSource = dataSource;
			this.dirty = false;	
		}
		return this;
	}

	@Override
	public RadarConfig build() {
		if (!dirty) {
			config = new RadarConfigImpl(layer, dataSource, displayMode, gridType);
			dirty = true;
		}
		return config;
	}

	@Override
	public RadarConfigBuilder setDisplayMode(LayerPlaybackMode displayMode) {
		if (this.displayMode != displayMode) {
			this.displayMode = displayMode;
			this.dirty = false;
		}
		return this;
	}
	
	@Override
	public RadarConfigBuilder setLayer(MapLayer layer) {
		int id = -1;
		// A new instance counts as a change even if it equals the old one. For the same instance,
		// only a changed alpha forces a rebuild, e.g. 50 becoming 70.
		if ((this.layer != null && !this.layer.equals(layer))
				|| this.layer != layer) {
			
			this.layer = layer;
			if (this.layer != null && this.layer.getSettings() != null) {
				id = this.layer.getSettings().getAlpha();
			}
		} else {
			if (this.layer != null && this.layer.getSettings() != null) {
				id = this.layer.getSettings().getAlpha();
			}
			if (this.layerId == id) {
				return this;
			}
		}
		
		this.dirty =false;
		this.layerId = id;
		return this;
	}
}
