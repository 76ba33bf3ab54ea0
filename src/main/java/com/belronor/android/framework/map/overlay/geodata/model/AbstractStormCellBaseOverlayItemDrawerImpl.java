/*
 * Drawer for storm cell items: draw takes the subclass's colour for the cell and hands the item to
 * drawDot. The radius it passes is the storm cell icon radius, the same one the storm cell items'
 * region matcher uses for hits.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import app.map.util.Units;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * Draws a storm cell as a dot in the colour the subclass picks for it, ringed in white.
 */
abstract class AbstractStormCellBaseOverlayItemDrawerImpl
	extends GeoOverlayItemDrawer
{
	protected abstract int getColor(StormCellBase g);

	@Override
	void draw(@NonNull final GeoOverlayItem item, final int zoom, @NonNull final ViewportProjection projection, @NonNull final Cancelable canceler,
	          @NonNull final Canvas canvas, final double scale, @NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		// The item's geo object must be a StormCellBase, and drawDot also needs it to be a single
		// point object; otherwise the cast throws.
		drawDot(item, getColor((StormCellBase)item.getGeoObject()), AbstractStormCellBaseOverlayItemImpl.ICON_RADIUS_UNITS, projection,
				canceler, canvas, scale);
	}

	/**
	 * Draws the item's point as a dot of the colour and radius, ringed in white.
	 */
	static void drawDot(@NonNull final GeoOverlayItem item, final int color, final double radiusUnits, @NonNull final ViewportProjection projection,
	                    @NonNull final Cancelable canceler, @NonNull final Canvas canvas, final double scale)
	{
		// A canceled render draws nothing and borrows nothing from the pools.
		if (canceler.isCanceled())
		{
			return;
		}
		final PointF position = Pools.points.getInstance();
		final Paint paint = Pools.paints.getInstance();
		try
		{
			projection.toScreenPoint(((SinglePointGeoObject)item.getGeoObject()).getPosition(), position);
			// Projected points are multiplied by scale to reach canvas pixels, and so is the
			// radius: if the radius comes to 12 pixels at scale 2, the dot is drawn 24 pixels in
			// radius with a 6-pixel ring.
			final float x = (float)(position.x * scale);
			final float y = (float)(position.y * scale);
			final float radius = (float)(Units.toPixels(radiusUnits) * scale);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawCircle(x, y, radius, paint);
			// The ring is stroked on the same circle, so half its width lies over the fill and
			// half outside it.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 4);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(x, y, radius, paint);
		}
		finally
		{
			Pools.points.freeInstance(position);
			Pools.paints.freeInstance(paint);
		}
	}
}
