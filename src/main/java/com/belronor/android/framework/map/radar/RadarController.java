/*
 * Declares what a radar controller exposes: listener registration, the current and primary layer
 * with its layer map, display mode, visibility, sweep angle, and the layer ids for a tile data
 * provider.
 */
package com.belronor.android.framework.map.radar;

import com.belronor.android.framework.map.common.Controller;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.Set;

public interface RadarController extends Controller {

	public void setListener(MapEventListener l);
	public boolean isEnabled();
	public void setLayer(MapLayer l);
	Set<String> getLayerIdsFor(ITilesDataProvider src);
	public void removeListener(MapEventListener l);
	public void setVisible(boolean v);
	LayerPlaybackMode getDisplayMode();
	public MapLayer getLayer();	
	public boolean isFlagged();
	public int getSweepAngle();
	MapLayer getPrimaryLayer();
	LayerMap getLayerMap();
	
	void setDisplayMode(LayerPlaybackMode displayMode);
}
