/*
 * A polyline geo object tagged with a weather front type, which can be parcelled and turned into
 * an overlay item. The type is written after the superclass data and read back in that same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class WeatherFrontImpl
	extends AbstractPolylineGeoObject
	implements WeatherFront
{
	@NonNull
	public static final Parcelable.Creator<WeatherFront> CREATOR = new Parcelable.Creator<WeatherFront>()
	{
		@Override
		@NonNull
		public WeatherFront createFromParcel(@NonNull final Parcel source)
		{
			return new WeatherFrontImpl(source);
		}

		@Override
		@NonNull
		public WeatherFront[] newArray(final int size)
		{
			return new WeatherFront[size];
		}
	};
	@NonNull
	private final WeatherFrontType type;

	private WeatherFrontImpl(@NonNull final Parcel source)
	{
		super(source);

		// Read after the superclass data to mirror writeToParcel. Changing this order breaks
		// unparcelling.
		type = (WeatherFrontType)source.readSerializable();
	}

	/**
	 * dataType goes to the superclass. weatherFrontType is this front's own type and drives its
	 * drawing through the overlay item.
	 */
	WeatherFrontImpl(@NonNull final GeoPointHolder polyline, @NonNull final GeoDataType dataType, @NonNull final WeatherFrontType weatherFrontType)
	{
		super(polyline, dataType);

		type = weatherFrontType;
	}

	@Override
	@NonNull
	public WeatherFrontType getType()
	{
		return type;
	}

	@Override
	@NonNull
	public GeoOverlayItem toOverlayItem()
	{
		// Each call wraps this front in a new overlay item.
		return new WeatherFrontOverlayItemImpl(this);
	}

	@Override
	@NonNull
	public WeatherFront asWeatherFront()
	{
		return this;
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		super.writeToParcel(destination, flags);

		destination.writeSerializable(type);
	}
}
