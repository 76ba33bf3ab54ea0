package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import app.map.util.Units;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.Projection2;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * Draws a traffic incident as a dot ringed in white: orange for a minor one, red for a major one,
 * dark red for a closed road.
 */
final class TrafficIncidentOverlayItemDrawerImpl
	extends GeoOverlayItemDrawer
{
	@NonNull
	static final GeoOverlayItemDrawer INSTANCE = new TrafficIncidentOverlayItemDrawerImpl();

	private static final double RADIUS_UNITS = 6;

	/** By severity, 1 to 4. */
	private static final int[] SEVERITY_COLORS = { 0xffff9800, 0xffff9800, 0xfff44336, 0xff8b0000 };

	private TrafficIncidentOverlayItemDrawerImpl()
	{
	}

	@Override
	void draw(@NonNull final GeoOverlayItem item, final int zoom, @NonNull final Projection2 projection, @NonNull final Cancelable canceler,
	          @NonNull final Canvas canvas, final double scale, @NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		if (canceler.isCanceled())
		{
			return;
		}
		final TrafficIncident incident = (TrafficIncident)item.getGeoObject();
		final PointF position = Pools.points.getInstance();
		final Paint paint = Pools.paints.getInstance();
		try
		{
			projection.toScreenPoint(incident.getPosition(), position);
			final float x = (float)(position.x * scale);
			final float y = (float)(position.y * scale);
			final float radius = (float)(Units.toPixels(RADIUS_UNITS) * scale);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(SEVERITY_COLORS[incident.getSeverity() - 1]);
			canvas.drawCircle(x, y, radius, paint);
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
