/*
 * Contract for an overlay drawn around a map location: addToMap creates it with unit, z-index and
 * visibility, the changed callbacks update it in place, and removeFromMap takes it off the map.
 */
package com.belronor.android.framework.map.lbo;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.units.DistanceUnit;

public interface LboOverlay {

	void invalidate();

	void onLboVisibilityChanged(boolean lboVisibility);

	void addToMap(Context context, DistanceUnit distanceUnit,
			GoogleMap googleMap, LatLng location, LayerManager settingsManager,
			float lboZIndex, boolean lboVisibility);

	void removeFromMap();

	void onLboZIndexChanged(float lboZIndex);

}
