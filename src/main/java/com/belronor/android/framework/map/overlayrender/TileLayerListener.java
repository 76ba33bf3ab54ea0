package com.belronor.android.framework.map.overlayrender;

import com.google.android.gms.maps.model.TileProvider;

/**
 * Lifecycle callbacks on top of the map TileProvider, so one object both serves tiles and follows
 * the layer's lifecycle.
 */
interface TileLayerListener extends TileProvider  {
	void onStop2();
	void onResume2();
	void onCreate();
	void onDestroy2();
	void clear2();
	void updateTiles(MapCameraPosition cameraPosition, int viewWidth);
	void onStart2();
	void onPause2();
}
