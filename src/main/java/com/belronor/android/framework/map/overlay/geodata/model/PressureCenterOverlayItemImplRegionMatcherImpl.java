/*
 * Answers a tap for a pressure center. It takes the label's box at the zoom in unscaled projection
 * pixels, takes the tapped region's box through the same projection, and reports a hit when the
 * two boxes overlap.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;

/**
 * Hits a pressure center when the tapped region meets the box of its letter, as drawn at the zoom.
 */
final class PressureCenterOverlayItemImplRegionMatcherImpl
	extends GeoOverlayItemRegionMatcher
{
	@NonNull
	static final GeoOverlayItemRegionMatcher INSTANCE = new PressureCenterOverlayItemImplRegionMatcherImpl();

	private PressureCenterOverlayItemImplRegionMatcherImpl()
	{
	}

	@Override
	boolean matches(@NonNull final GeoOverlayItem item, @NonNull final LatLngBounds region, @NonNull final ViewportProjection projection,
	                final int zoom, @NonNull final Context context)
	{
		// Items without a label have nothing drawn, so nothing can be hit.
		final String text = ((AbstractTextGeoOverlayItem)item).getText();
		if (text == null)
		{
			return false;
		}
		// Each pooled object is returned in the finally block, including on an early return or an
		// exception.
		final Paint paint = Pools.paints.getInstance();
		final PointF position = Pools.points.getInstance();
		final RectF area = Pools.rects.getInstance();
		final RectF label = Pools.rects.getInstance();
		try
		{
			PressureCenterOverlayItemImpl.applyPressureStyle(item, paint, zoom, context);
			final float halfWidth = paint.measureText(text) / 2;
			// The box height is the text size rather than the measured glyph height, which gives a
			// slightly generous box.
			final float halfHeight = paint.getTextSize() / 2;
			projection.toScreenPoint(item.getGeoObject().asPressureCenter().getPosition(), position);
			// No drawing scale is applied here, so the box uses the same pixels as the region. For
			// example, a width of 14 and a size of 20 at (100, 50) give the box (93, 40, 107, 60).
			label.set(position.x - halfWidth, position.y - halfHeight, position.x + halfWidth, position.y + halfHeight);
			AbstractGeoOverlayItem.toScreenRect(region, projection, area);
			// RectF.intersects uses strict comparisons, so boxes that only touch at an edge do not
			// count as a hit.
			return RectF.intersects(area, label);
		}
		finally
		{
			Pools.paints.freeInstance(paint);
			Pools.points.freeInstance(position);
			Pools.rects.freeInstance(area);
			Pools.rects.freeInstance(label);
		}
	}
}
