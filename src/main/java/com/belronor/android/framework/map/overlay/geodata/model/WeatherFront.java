package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.NonNull;

/**
 * A weather front: a polyline of a front type.
 */
public interface WeatherFront
	extends GeoObject
{
	@NonNull
	WeatherFrontType getType();

	/**
	 * The order of the points sets the line's direction, which TokenProcessor's left and right
	 * sides follow.
	 */
	@NonNull
	GeoPointHolder getPolyline();
}
