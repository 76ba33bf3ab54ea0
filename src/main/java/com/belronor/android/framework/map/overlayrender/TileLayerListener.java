/*
 * A tile provider for a Google Maps tile overlay that also takes lifecycle calls, cache clears and
 * camera-based tile updates.
 */
package com.belronor.android.framework.map.overlayrender;

import com.google.android.gms.maps.model.TileProvider;

interface TileLayerListener extends TileProvider  {
	void onStop();
	void onResume();
	void onCreate();
	void onDestroy();
	void clear();
	void updateTiles(MapCameraPosition cameraPosition, int viewWidth);
	void onStart();
	void onPause();
}
