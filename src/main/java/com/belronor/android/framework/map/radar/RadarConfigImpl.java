/*
 * Holds one radar configuration as final fields and compares by value. Besides the layer, time
 * direction, display mode and grid type, it records the layer's settings alpha at construction.
 * Two configs for the same layer therefore differ once that alpha has changed. hashCode mixes the
 * same five values, matching equals. toString shows only the layer, time direction and display
 * mode.
 */
package com.belronor.android.framework.map.radar;

/**
 * Describes immutable radar state.
 */
class RadarConfigImpl implements RadarConfig {
	private final MapLayer layer;
	private final TimeDirection dataSource;
	private final LayerPlaybackMode displayMode;
	private final GridType gridType;
	
	private final int layerId;
	
	/**
	 * Provides new instance of {@link RadarConfigImpl}.
	 * 
	 * @param layer Map layer.
	 * @param dataSource Data source.
	 * @param displayMode Display mode.
	 * @param gridType Grid type.
	 */
	RadarConfigImpl(MapLayer layer, TimeDirection dataSource, LayerPlaybackMode displayMode, GridType gridType) {
		this.layer = layer;
		// -1 stands for no layer or a layer without transparency settings.
		this.layerId = layer == null || layer.getSettings() == null ? -1 : this.layer.getSettings().getAlpha();
		this.dataSource = dataSource;
		this.displayMode = displayMode;
		this.gridType = gridType;
	}
	
	public TimeDirection getDataSource() {
		return dataSource;
	}
	
	public MapLayer getLayer() {
		return layer;
	}
	
	public LayerPlaybackMode getDisplayMode() {
		return displayMode;
	}
	
	public GridType getGridType() {
		return gridType;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true; 
		}
		if (obj == null){
			return false; 
		}
		if (getClass() != obj.getClass()){
			return false; 
		}
		RadarConfigImpl other = (RadarConfigImpl) obj;
		if (layer == null) {
			if (other.layer != null){
				return false;
			}
		} else if (!layer.equals(other.layer)) {
			return false;
		}
		// Time direction, display mode and grid type are compared by reference.
		if (displayMode != other.displayMode){
			return false;
		}
		if (dataSource != other.dataSource) {
			return false;
		}
		if (gridType != other.gridType) {
			return false;
		}
		// The same layer with a different captured alpha makes a different config.
		if (layerId != other.layerId) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((layer == null) ? 0 : layer.hashCode());
		result = prime * result + ((displayMode == null) ? 0 : displayMode.hashCode());
		result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
		result = prime * result + ((gridType == null) ? 0 : gridType.hashCode());
		
		result = prime * result + layerId;
		return result;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [mLayer=" + layer + ", mLayerDataTimeDirection=" + dataSource + ", mLayerDataDisplayMode=" + displayMode
				+ "]";
	}
	

}
