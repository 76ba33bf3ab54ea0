/*
 * Defines the map operations used by this framework: moving and animating the camera, camera
 * listeners, UI settings, map type, my-location, markers, and a list of layer infos with one
 * current layer.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

public interface MapWrapper {

	void moveCamera(CameraUpdate update);

	void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback);

	MapLayerInfo getCurrentLayerInfo();

	CameraPosition getCameraPosition();

	UiSettings getUiSettings();

	void setMapType(MapType type);

	void setCameraListener(LayerLoopMode mapCameraListener);

	/**
	 * Same as the two-argument animateCamera, but also takes the animation duration.
	 */
	void animateCamera(CameraUpdate update, int duration,
			GoogleMap.CancelableCallback callback);

	LayerLoopMode getCameraListener();

	boolean isMyLocationEnabled();

	void setCameraIdleListener(GoogleMap.OnCameraIdleListener listener);

	List<MapLayerInfo> getLayerInfos();

	void setMyLocationEnabled(boolean myLocationEnabled);

	void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener mapCameraListener);

	void setCurrentLayerInfo(MapLayerInfo overlay);

	List<MapMarker> getMarkers();

	float getZoom();
}
