/*
 * Read-only view of a radar's layer, time direction, display mode and grid.
 */
package com.belronor.android.framework.map.radar;

public interface RadarConfig {
	
	TimeDirection getDataSource();	
	MapLayer getLayer();
	LayerPlaybackMode getDisplayMode();
	GridType getGridType();
}
