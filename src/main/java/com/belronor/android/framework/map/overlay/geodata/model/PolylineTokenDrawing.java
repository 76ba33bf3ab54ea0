package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing a polyline as plain segments with tokens between them, as fronts are drawn.
 */
final class PolylineTokenDrawing
{
	/**
	 * This class holds only a static helper and the processor interface.
	 */
	private PolylineTokenDrawing()
	{
	}

	/**
	 * @return the polyline's points on screen, in order
	 */
	@NonNull
	static List<PointF> project(@NonNull final GeoPointHolder polyline, @NonNull final ViewportProjection projection)
	{
		final List<PointF> result = new ArrayList<PointF>(polyline.getPoints().size());
		for (final LatLng point : polyline.getPoints())
		{
			// These are new points, not pooled ones, so the caller may keep the list. An empty
			// polyline gives an empty list.
			final PointF screenPoint = new PointF();
			projection.toScreenPoint(point, screenPoint);
			result.add(screenPoint);
		}
		return result;
	}

	/**
	 * Takes a polyline on screen in turns of plain segment and token, each token baseWidth pixels
	 * long along the line.
	 */
	interface Processor
	{
		void process(@NonNull List<PointF> points, double baseWidth);
	}
}
