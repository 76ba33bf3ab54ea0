/*
 * Draws a pressure center's label on a tile canvas. It projects the center's position, styles a
 * pooled paint for the zoom, scales the text size and the position by the drawing scale, and then
 * draws the label centred on that point.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * Draws a pressure center's letter centred on its point.
 */
final class PressureCenterOverlayItemImplDrawerImpl
	extends GeoOverlayItemDrawer
{
	@NonNull
	static final GeoOverlayItemDrawer INSTANCE = new PressureCenterOverlayItemImplDrawerImpl();

	private PressureCenterOverlayItemImplDrawerImpl()
	{
	}

	@Override
	void draw(@NonNull final GeoOverlayItem item, final int zoom, @NonNull final ViewportProjection projection, @NonNull final Cancelable canceler,
	          @NonNull final Canvas canvas, final double scale, @NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		// The cast fails with ClassCastException for any item that is not a text item.
		final String text = ((AbstractTextGeoOverlayItem)item).getText();
		// A null label or a canceled render draws nothing and takes nothing from the pools.
		if (text == null || canceler.isCanceled())
		{
			return;
		}
		final PointF position = Pools.points.getInstance();
		final Paint paint = Pools.paints.getInstance();
		try
		{
			PressureCenterOverlayItemImpl.applyPressureStyle(item, paint, zoom, context);
			// Text grows with the scale along with the positions, so a size of 20 at scale 1.5
			// becomes 30.
			paint.setTextSize((float)(paint.getTextSize() * scale));
			projection.toScreenPoint(item.getGeoObject().asPressureCenter().getPosition(), position);
			final Paint.FontMetrics metrics = paint.getFontMetrics();
			// Ascent is negative and descent positive. With ascent -22 and descent 6 the baseline
			// moves 8 pixels down, so the glyphs sit vertically centred on the point.
			canvas.drawText(text, (float)(position.x * scale), (float)(position.y * scale) - (metrics.ascent + metrics.descent) / 2, paint);
		}
		finally
		{
			Pools.points.freeInstance(position);
			Pools.paints.freeInstance(paint);
		}
	}
}
