/*
 * Base of the geo objects: it holds the data type and parcels it first. So each subclass's parcel
 * constructor calls super before reading its own fields, and each writeToParcel calls super before
 * writing them. Subclasses override only the as* conversion and is* check that match their kind.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Keeps the data type every geo object has; the as* conversions fail unless a subclass is that
 * kind, and objects without a severity keep their order when sorted.
 */
abstract class AbstractGeoObject
	implements GeoObject
{
	@NonNull
	private final GeoDataType dataType;

	AbstractGeoObject(@NonNull final Parcel source)
	{
		dataType = (GeoDataType)source.readSerializable();
	}

	AbstractGeoObject(@NonNull final GeoDataType dataType)
	{
		this.dataType = dataType;
	}

	@NonNull
	@Override
	public GeoDataType getGeoDataType()
	{
		return dataType;
	}

	@NonNull
	@Override
	public WeatherFront asWeatherFront()
	{
		// A mismatched conversion throws rather than returning null, so check the kind before
		// converting.
		throw new ClassCastException(getClass().getSimpleName() + " is not a weather front");
	}

	@NonNull
	@Override
	public PressureCenter asPressureCenter()
	{
		throw new ClassCastException(getClass().getSimpleName() + " is not a pressure center");
	}

	@NonNull
	@Override
	public EWSDStormCell asEWSDStormCell()
	{
		throw new ClassCastException(getClass().getSimpleName() + " is not an EWSD storm cell");
	}

	@Override
	public boolean isEWSDStormCell()
	{
		return false;
	}

	@Override
	public int compareTo(final GeoObject another)
	{
		return 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		destination.writeSerializable(dataType);
	}
}
