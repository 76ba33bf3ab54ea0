/*
 * Adds a polyline of points to the geo object base. Its bounds are the polyline's bounds, which is
 * what the overlay item's visibility test projects.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Geo object drawn along a polyline; the points are parcelled after the data type.
 */
abstract class AbstractPolylineGeoObject
	extends AbstractGeoObject
{
	@NonNull
	private final GeoPointHolder polyline;

	AbstractPolylineGeoObject(@NonNull final Parcel source)
	{
		super(source);

		// Reads the points as writeTypedList wrote them below, after the data type that the super
		// constructor has read.
		polyline = new GeoPointHolder(source.createTypedArrayList(LatLng.CREATOR));
	}

	AbstractPolylineGeoObject(@NonNull final GeoPointHolder polyline, @NonNull final GeoDataType dataType)
	{
		super(dataType);

		this.polyline = polyline;
	}

	@NonNull
	public GeoPointHolder getPolyline()
	{
		return polyline;
	}

	@NonNull
	@Override
	public LatLngBounds getBounds()
	{
		return polyline.getBounds();
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		super.writeToParcel(destination, flags);

		// Must stay after the super call, so that the data type comes before the points.
		destination.writeTypedList(polyline.getPoints());
	}
}
