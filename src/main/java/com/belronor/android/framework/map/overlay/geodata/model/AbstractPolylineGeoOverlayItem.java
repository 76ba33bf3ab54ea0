/*
 * Gives a polyline item's points by converting its geo object to a weather front, so the object
 * must be a weather front or getPolyline throws ClassCastException.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

/**
 * Overlay item of a weather front, drawn along the front's polyline.
 */
abstract class AbstractPolylineGeoOverlayItem
	extends AbstractGeoOverlayItem
	implements PolylineGeoOverlayItem
{
	AbstractPolylineGeoOverlayItem(@NonNull final Parcel source)
	{
		super(source);
	}

	AbstractPolylineGeoOverlayItem(@NonNull final WeatherFront weatherFront)
	{
		super(weatherFront);
	}

	@NonNull
	@Override
	public GeoPointHolder getPolyline()
	{
		return getGeoObject().asWeatherFront().getPolyline();
	}
}
