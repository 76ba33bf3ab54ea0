/*
 * Overlay item for a weather front polyline. It takes its path effect, drawer, region matcher and
 * colour from the front's type, so all styling differences between front kinds live in that type.
 * Only the line width is fixed here. No callout is offered.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PathEffect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.util.Units;
import com.belronor.android.framework.map.util.LayerManager;

class WeatherFrontOverlayItemImpl
	extends AbstractPolylineGeoOverlayItem
{
	/**
	 * Converted from 4.0 units to pixels once, when the class loads. That value is returned for
	 * whatever Resources is passed in.
	 */
	private static final float lineWidth = Units.toPixels(4.0);
	@NonNull
	public static final Parcelable.Creator<WeatherFrontOverlayItemImpl> CREATOR = new Parcelable.Creator<WeatherFrontOverlayItemImpl>()
	{
		@Override
		@NonNull
		public WeatherFrontOverlayItemImpl createFromParcel(@NonNull final Parcel source)
		{
			return new WeatherFrontOverlayItemImpl(source);
		}

		@Override
		@NonNull
		public WeatherFrontOverlayItemImpl[] newArray(final int size)
		{
			return new WeatherFrontOverlayItemImpl[size];
		}
	};

	private WeatherFrontOverlayItemImpl(@NonNull final Parcel source)
	{
		super(source);
	}

	WeatherFrontOverlayItemImpl(@NonNull final WeatherFront weatherFront)
	{
		super(weatherFront);
	}

	@Override
	public float getLineWidth(@NonNull final Resources resources)
	{
		return lineWidth;
	}

	@Nullable
	@Override
	public PathEffect getPathEffect()
	{
		// The geo object must answer asWeatherFront, because each style method here calls it.
		return getGeoObject().asWeatherFront().getType().getPathEffect();
	}

	@Override
	@NonNull
	protected GeoOverlayItemDrawer getDrawer()
	{
		// The type decides which drawer draws this front, so adding a front kind means giving its
		// type a drawer.
		return getGeoObject().asWeatherFront().getType().getDrawer();
	}

	@Nullable
	@Override
	protected GeoOverlayItemRegionMatcher getRegionMatcher()
	{
		// May be null, as the annotation allows, when a type supplies no matcher.
		return getGeoObject().asWeatherFront().getType().getRegionMatcher();
	}

	@Override
	public int getColor(@NonNull final Context context)
	{
		return getGeoObject().asWeatherFront().getType().getColor(context);
	}

	@Nullable
	@Override
	public String getCallout(@NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		// Fronts never show a callout text.
		return null;
	}
}
