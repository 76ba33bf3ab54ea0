/*
 * Turns a pressure center into a text overlay item. Its text is the type's label, paint styling
 * comes from the type, and its callout lists pressure, latitude, longitude and, when a date is
 * known, the valid time. Drawing and region matching go to shared singleton instances. The wrapped
 * geo object must answer asPressureCenter, which these methods call.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResString;
import app.weather.map.lib.util.DateFormats;
import app.weather.map.lib.util.Formatters;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.units.Visitable;

import java.text.SimpleDateFormat;
import java.util.Date;

class PressureCenterOverlayItemImpl
	extends AbstractTextGeoOverlayItem
{
	@NonNull
	public static final Parcelable.Creator<PressureCenterOverlayItemImpl> CREATOR = new Parcelable.Creator<PressureCenterOverlayItemImpl>()
	{
		@NonNull
		@Override
		public PressureCenterOverlayItemImpl createFromParcel(@NonNull final Parcel source)
		{
			return new PressureCenterOverlayItemImpl(source);
		}

		@NonNull
		@Override
		public PressureCenterOverlayItemImpl[] newArray(final int size)
		{
			return new PressureCenterOverlayItemImpl[size];
		}
	};

	private PressureCenterOverlayItemImpl(@NonNull final Parcel source)
	{
		super(source);
	}

	PressureCenterOverlayItemImpl(@NonNull final PressureCenter pressureCenter)
	{
		super(pressureCenter);
	}

	/**
	 * Lets the pressure center type style the paint for the given zoom. The item's geo object must
	 * be a pressure center.
	 */
	static void applyPressureStyle(@NonNull final GeoOverlayItem item, @NonNull final Paint paint, final double zoom, @NonNull final Context context)
	{
		item.getGeoObject().asPressureCenter().getType().applyStyle(paint, zoom, context);
	}

	@Override
	public boolean isPressureItem()
	{
		return true;
	}

	@NonNull
	@Override
	protected GeoOverlayItemDrawer getDrawer()
	{
		return PressureCenterOverlayItemImplDrawerImpl.INSTANCE;
	}

	@Nullable
	@Override
	protected GeoOverlayItemRegionMatcher getRegionMatcher()
	{
		return PressureCenterOverlayItemImplRegionMatcherImpl.INSTANCE;
	}

	@Nullable
	@Override
	public String getCallout(@NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		// The pressure is formatted with the unit setting taken from the layer manager, so the
		// same value can read differently when that setting changes.
		final PressureCenter pressureCenter = getGeoObject().asPressureCenter();
		final StringBuilder callout = new StringBuilder();

		// Append pressure
		callout.append(context.getString(ResString.geo_callout_pc_pressure)).append(" ")
		       .append(Formatters.formatPressure(context.getResources(), pressureCenter.getPressure(), layerManager.getSetting(Visitable.class)));
		// Append position
		final LatLng position = pressureCenter.getPosition();

		// Coordinates are cast to float and formatted with the pattern ####0.00, so they show two
		// decimal places. With the pressure line this gives three newline-separated lines.
		callout.append("\n")
		       .append(context.getString(ResString.geo_callout_pc_latitude)).append(" ").append(Formatters.formatNumber((float)position.latitude, "####0.00"))
		       .append("\n")
		       .append(context.getString(ResString.geo_callout_pc_longitude)).append(" ").append(Formatters.formatNumber((float)position.longitude, "####0.00"));
		// Append date
		final Date date = pressureCenter.getDate();
		// Without a parsed date the callout ends after the longitude line, with no trailing
		// newline.
		if (date != null)
		{
			// A new SimpleDateFormat is built on every call. Its pattern comes from
			// DateFormats.timePattern choosing between the two time pattern resources. No time
			// zone is set, so it formats in the default zone.
			callout.append("\n").append(context.getString(ResString.geo_callout_pc_validtime)).append(" ").append(new SimpleDateFormat()
			{{
				applyPattern(DateFormats.timePattern(ResString.geo_callout_time_pattern, ResString.geo_callout_time_pattern_h24, context));
			}}.format(date));
		}

		return callout.toString();
	}

	@Nullable
	@Override
	public String getText()
	{
		// The text drawn on the map is the type's label.
		return getGeoObject().asPressureCenter().getType().getLabel();
	}
}
