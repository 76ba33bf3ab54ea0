/*
 * Adds one position to the geo object base and parcels it after the data type; its bounds are a
 * box whose two corners are both that position.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Geo object at one point; the position is parcelled after the data type.
 */
abstract class AbstractSinglePointGeoObject
	extends AbstractGeoObject
	implements SinglePointGeoObject
{
	@NonNull
	private final LatLng position;

	AbstractSinglePointGeoObject(@NonNull final Parcel source)
	{
		super(source);

		// Read with LatLng's class loader, matching the writeParcelable at the end of
		// writeToParcel.
		position = source.readParcelable(LatLng.class.getClassLoader());
	}

	AbstractSinglePointGeoObject(@NonNull final LatLng position, @NonNull final GeoDataType dataType)
	{
		super(dataType);

		this.position = position;
	}

	@NonNull
	@Override
	public LatLng getPosition()
	{
		return position;
	}

	@NonNull
	@Override
	public LatLngBounds getBounds()
	{
		// A new zero-size box on each call; the overlay item's drawing margin is what gives it
		// area on screen.
		return new LatLngBounds(position, position);
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		super.writeToParcel(destination, flags);

		destination.writeParcelable(position, flags);
	}
}
