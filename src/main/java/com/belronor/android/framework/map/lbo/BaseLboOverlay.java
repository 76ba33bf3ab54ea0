/*
 * Supplies every LboOverlay callback with a default that only writes a debug line through MapLog,
 * tagged with the runtime class's simple name so subclass instances log under their own name.
 * Subclasses override the callbacks they need and call super first to keep that trace.
 */
package com.belronor.android.framework.map.lbo;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.util.units.DistanceUnit;

abstract class BaseLboOverlay implements LboOverlay {

	//
	// Fields.
	//

	private final String logTag = this.getClass().getSimpleName();

	//
	// Methods.
	//

	@Override
	public void invalidate() {
		MapLog.debug(logTag, "invalidate");
	}

	@Override
	public void onLboVisibilityChanged(boolean lboVisibility) {
		MapLog.debug(logTag, "onLboVisibilityChanged :: lboVisibility = " + lboVisibility);
	}

	@Override
	public void addToMap(Context context, DistanceUnit distanceUnit,
			GoogleMap googleMap, LatLng location, LayerManager settingsManager,
			float lboZIndex, boolean lboVisibility) {
		// The message is concatenated before MapLog.debug is called, so it is built on each call
		// whatever the log level.
		MapLog.debug(logTag, "addToMap :: context = " + context +
				"; distanceUnit = " + distanceUnit + "; map = " + googleMap +
				"; position = " + location + "; settingsManager = " +
				settingsManager + "; lboZIndex = " + lboZIndex + "; lboVisibility = " +
				lboVisibility);
	}

	@Override
	public void removeFromMap() {
		MapLog.debug(logTag, "removeFromMap");
	}

	@Override
	public void onLboZIndexChanged(float lboZIndex) {
		MapLog.debug(logTag, "onLboZIndexChanged :: lboZIndex = " + lboZIndex);
	}

}
