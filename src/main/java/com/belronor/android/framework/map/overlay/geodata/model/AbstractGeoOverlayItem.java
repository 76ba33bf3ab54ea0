/*
 * Base of the geo overlay items: it wraps one geo object, which is also the item's data, the
 * source of its type and the only thing it parcels. Drawing and hit testing are passed to the
 * drawer and region matcher a subclass returns. The visibility test compares the screen rectangles
 * of the viewport and of the object's bounds, the latter widened by a fixed margin so marks drawn
 * around a point or line still count. Rectangles and points are borrowed from pools and returned
 * in finally blocks.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.util.Units;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * Overlay item of one geo object, drawn by its drawer and found by its region matcher; an item
 * without a region matcher is not clickable. Items have neither shapes nor clusters.
 */
abstract class AbstractGeoOverlayItem
	implements GeoOverlayItem, GeoOverlayItem.DataDescriptor
{
	/**
	 * How far, in units, a drawing may reach beyond the item's points (tokens, letters, icons).
	 */
	private static final double DRAWING_MARGIN_UNITS = 24;

	@NonNull
	private final GeoObject geoObject;

	AbstractGeoOverlayItem(@NonNull final Parcel source)
	{
		// Uses this class's loader to find the concrete geo object class named in the parcel.
		geoObject = source.readParcelable(AbstractGeoOverlayItem.class.getClassLoader());
	}

	AbstractGeoOverlayItem(@NonNull final GeoObject geoObject)
	{
		this.geoObject = geoObject;
	}

	/**
	 * Writes the screen rectangle of the bounds into rect, top above bottom.
	 */
	static void toScreenRect(@NonNull final LatLngBounds bounds, @NonNull final ViewportProjection projection, @NonNull final RectF rect)
	{
		final PointF southWest = Pools.points.getInstance();
		final PointF northEast = Pools.points.getInstance();
		try
		{
			projection.toScreenPoint(bounds.southwest, southWest);
			projection.toScreenPoint(bounds.northeast, northEast);
			// Screen y grows downward, so the north-east corner gives the top and the south-west
			// corner the bottom: south-west at (100, 400) and north-east at (300, 150) give left
			// 100, top 150, right 300, bottom 400.
			rect.set(southWest.x, northEast.y, northEast.x, southWest.y);
		}
		finally
		{
			Pools.points.freeInstance(southWest);
			Pools.points.freeInstance(northEast);
		}
	}

	@NonNull
	protected abstract GeoOverlayItemDrawer getDrawer();

	@Nullable
	protected abstract GeoOverlayItemRegionMatcher getRegionMatcher();

	@NonNull
	@Override
	public GeoObject getGeoObject()
	{
		return geoObject;
	}

	@NonNull
	@Override
	public Object getData()
	{
		return geoObject;
	}

	@NonNull
	@Override
	public DataDescriptor getDataDescriptor()
	{
		return this;
	}

	@NonNull
	@Override
	public GeoDataType getType()
	{
		return geoObject.getGeoDataType();
	}

	@Override
	public boolean isClickable()
	{
		return getRegionMatcher() != null;
	}

	@Override
	public boolean isPressureItem()
	{
		return false;
	}

	@Override
	public boolean hasShape()
	{
		return false;
	}

	@Nullable
	@Override
	public Shape getShape()
	{
		return null;
	}

	@Override
	public boolean isCluster()
	{
		return false;
	}

	@Nullable
	@Override
	public Cluster getCluster()
	{
		return null;
	}

	@Override
	public boolean isVisibleIn(@NonNull final LatLngBounds bounds, @NonNull final ViewportProjection projection, final int zoom, @NonNull final Context context)
	{
		final RectF area = Pools.rects.getInstance();
		final RectF itemArea = Pools.rects.getInstance();
		try
		{
			toScreenRect(bounds, projection, area);
			toScreenRect(geoObject.getBounds(), projection, itemArea);
			// A single point's bounds project to a zero-size rectangle, so this margin is what
			// gives it area: if the margin comes to 20 pixels, a point becomes a 40-pixel square
			// that must meet the viewport.
			final float margin = Units.toPixels(DRAWING_MARGIN_UNITS);
			itemArea.inset(-margin, -margin);
			return RectF.intersects(area, itemArea);
		}
		finally
		{
			Pools.rects.freeInstance(area);
			Pools.rects.freeInstance(itemArea);
		}
	}

	@Override
	public void draw(final int zoom, @NonNull final ViewportProjection projection, @NonNull final Cancelable canceler, @NonNull final Canvas canvas,
	                 final double scale, @NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		getDrawer().draw(this, zoom, projection, canceler, canvas, scale, layerManager, context);
	}

	@Override
	public boolean hitTest(@NonNull final LatLng point, @NonNull final LatLngBounds region, @NonNull final ViewportProjection projection, final int zoom,
	                       @NonNull final Context context)
	{
		final GeoOverlayItemRegionMatcher matcher = getRegionMatcher();
		// A subclass without a matcher gets no hits, in line with isClickable.
		return matcher != null && matcher.matches(this, region, projection, zoom, context);
	}

	@Nullable
	@Override
	public String getCallout(@NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		// Default of no text; the pressure center callout shows whatever an item returns here
		// beside its letter.
		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		// Only the geo object is parcelled, through its own writeToParcel; the parcel constructor
		// reads it back.
		destination.writeParcelable(geoObject, flags);
	}
}
