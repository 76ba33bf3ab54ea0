package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PathEffect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Overlay item drawn along a polyline, with the style of its line.
 */
interface PolylineGeoOverlayItem
	extends GeoOverlayItem
{
	@NonNull
	GeoPointHolder getPolyline();

	/**
	 * @return the width of the line in pixels of the map view
	 */
	float getLineWidth(@NonNull Resources resources);

	/**
	 * The colour is resolved through the context on each call.
	 */
	int getColor(@NonNull Context context);

	/**
	 * Null means the line is drawn with no path effect.
	 */
	@Nullable
	PathEffect getPathEffect();
}
