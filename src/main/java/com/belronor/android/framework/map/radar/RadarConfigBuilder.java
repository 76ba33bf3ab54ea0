/*
 * Chainable setters for a radar's grid, time direction, display mode and layer, with build
 * producing the RadarConfig.
 */
package com.belronor.android.framework.map.radar;

public interface RadarConfigBuilder {
	
	RadarConfigBuilder setGridType(GridType gridType);
	RadarConfigBuilder setDataSource(TimeDirection dataSource);
	RadarConfig build();
	RadarConfigBuilder setDisplayMode(LayerPlaybackMode displayMode);
	RadarConfigBuilder setLayer(MapLayer layer);	
}
