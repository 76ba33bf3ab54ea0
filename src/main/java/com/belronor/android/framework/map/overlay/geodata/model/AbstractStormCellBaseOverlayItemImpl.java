/*
 * Base of the storm cell overlay items. A single region matcher, shared by all of them, tests a
 * tapped region against the cell's point, and subclasses supply the drawer and the callout icon.
 * The matcher needs the item's geo object to be a single point object.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.util.Units;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;

/**
 * Overlay item of a storm cell, drawn as a dot of ICON_RADIUS_UNITS and hit when the tapped region
 * reaches the dot.
 */
public abstract class AbstractStormCellBaseOverlayItemImpl
	extends AbstractGeoOverlayItem
{
	/**
	 * Also the radius the drawer uses for the dot.
	 */
	static final double ICON_RADIUS_UNITS = 6;

	private static final GeoOverlayItemRegionMatcher regionMatcher = new GeoOverlayItemRegionMatcher()
	{
		@Override
		boolean matches(@NonNull final GeoOverlayItem item, @NonNull final LatLngBounds region, @NonNull final ViewportProjection projection,
		                final int zoom, @NonNull final Context context)
		{
			final RectF area = Pools.rects.getInstance();
			final PointF position = Pools.points.getInstance();
			try
			{
				toScreenRect(region, projection, area);
				final float radius = Units.toPixels(ICON_RADIUS_UNITS);
				// Growing the region by the dot's radius and then testing the centre is the same
				// as testing whether the dot's bounding square meets the region: a 10-pixel-wide
				// region with an 8-pixel radius accepts centres within a 26-pixel-wide band.
				area.inset(-radius, -radius);
				projection.toScreenPoint(((SinglePointGeoObject)item.getGeoObject()).getPosition(), position);
				return area.contains(position.x, position.y);
			}
			finally
			{
				Pools.rects.freeInstance(area);
				Pools.points.freeInstance(position);
			}
		}
	};

	AbstractStormCellBaseOverlayItemImpl(@NonNull final Parcel source)
	{
		super(source);
	}

	AbstractStormCellBaseOverlayItemImpl(@NonNull final SinglePointGeoObject geoObject)
	{
		super(geoObject);
	}

	/**
	 * @return the icon that stands for the cell's threat in the callout
	 */
	@Nullable
	public abstract Drawable getDrawable(@NonNull Context context);

	@Nullable
	@Override
	protected GeoOverlayItemRegionMatcher getRegionMatcher()
	{
		return regionMatcher;
	}
}
