/*
 * Holds a pressure center's position, raw date text, label, type and pressure, and carries them
 * through a Parcel. The date stays as text and is parsed on the first getDate call with a shared
 * English-locale formatter, then cached. The private constructor must read fields in the same
 * order writeToParcel writes them, after the superclass data.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.weather.map.lib.util.DateParser;
import app.weather.map.lib.util.TimeZones;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class PressureCenterImpl
	extends AbstractSinglePointGeoObject
	implements PressureCenter
{
	@NonNull
	public static final Parcelable.Creator<PressureCenter> CREATOR = new Parcelable.Creator<PressureCenter>()
	{
		@NonNull
		@Override
		public PressureCenter createFromParcel(@NonNull final Parcel source)
		{
			return new PressureCenterImpl(source);
		}

		@NonNull
		@Override
		public PressureCenter[] newArray(final int size)
		{
			return new PressureCenter[size];
		}
	};
	@NonNull
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyy HH:mm", Locale.ENGLISH);

	static
	{
		dateFormat.setTimeZone(TimeZones.timeZone);
	}

	@Nullable
	private final String dateText;
	@Nullable
	private final String label;
	@NonNull
	private final PressureCenterType type;
	private final int pressure;
	/**
	 * Not parcelled, so an unparcelled copy parses the text again on first use.
	 */
	@Nullable
	private Date cachedDate;

	private PressureCenterImpl(@NonNull final Parcel source)
	{
		super(source);

		// Order must match writeToParcel: date text, label, type, then pressure.
		dateText = source.readString();
		label = source.readString();
		type = (PressureCenterType)source.readSerializable();
		pressure = source.readInt();
	}

	/**
	 * type is the data type passed to the superclass. pressureCenterType is stored as this
	 * center's own type.
	 */
	PressureCenterImpl(@NonNull final LatLng position, @NonNull final GeoDataType type, @Nullable final String date, @Nullable final String label, @NonNull final PressureCenterType pressureCenterType, final int pressure)
	{
		super(position, type);
		this.dateText = date;
		this.label = label;
		this.type = pressureCenterType;
		this.pressure = pressure;
	}

	@NonNull
	@Override
	public GeoOverlayItem toOverlayItem()
	{
		// Each call builds a new overlay item that wraps this object.
		return new PressureCenterOverlayItemImpl(this);
	}

	@NonNull
	@Override
	public PressureCenter asPressureCenter()
	{
		return this;
	}

	@Nullable
	@Override
	public Date getDate()
	{
		// Null or empty text skips parsing and returns null. If the parse returns null, the cache
		// stays null and the next call tries again.
		if (cachedDate == null && !TextUtils.isEmpty(dateText))
		{
			cachedDate = DateParser.parse(dateText, dateFormat);
		}
		return cachedDate;
	}

	@NonNull
	@Override
	public PressureCenterType getType()
	{
		return type;
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		super.writeToParcel(destination, flags);

		// These writes must stay in step with the reads in the parcel constructor.
		destination.writeString(dateText);
		destination.writeString(label);
		destination.writeSerializable(type);
		destination.writeInt(pressure);
	}

	@Override
	public int getPressure()
	{
		return pressure;
	}
}
