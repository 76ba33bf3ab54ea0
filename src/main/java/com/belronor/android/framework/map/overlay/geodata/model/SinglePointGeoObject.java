package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geo object placed at one point.
 */
public interface SinglePointGeoObject
	extends GeoObject
{
	/**
	 * Decluttering spaces items by this position at each zoom.
	 */
	@NonNull
	LatLng getPosition();
}
