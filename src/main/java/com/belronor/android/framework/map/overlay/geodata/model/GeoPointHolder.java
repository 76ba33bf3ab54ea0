/*
 * Holds a polyline's points in a fixed order, together with the bounds around them, both worked
 * out once in the constructor and only read afterwards.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The points of a polyline, in order, with their bounds.
 */
public final class GeoPointHolder
{
	@NonNull
	private final List<LatLng> points;
	@NonNull
	private final LatLngBounds bounds;

	/**
	 * @throws IllegalStateException when there are no points
	 */
	public GeoPointHolder(@NonNull final List<LatLng> points)
	{
		// The points are copied before being wrapped, so later changes to the caller's list do not
		// reach this holder.
		this.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));

		// LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so an
		// empty list fails here.
		final LatLngBounds.Builder builder = LatLngBounds.builder();
		for (final LatLng point : points)
		{
			builder.include(point);
		}
		bounds = builder.build();
	}

	@NonNull
	public List<LatLng> getPoints()
	{
		return points;
	}

	@NonNull
	public LatLngBounds getBounds()
	{
		return bounds;
	}
}
