package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;

/**
 * Matches a polyline item through a token processor the subclass hands out for the query and takes
 * back afterwards.
 */
abstract class AbstractTokenizedPolylineGeoOverlayItemRegionMatcher
	extends GeoOverlayItemRegionMatcher
{
	@Override
	boolean matches(@NonNull final GeoOverlayItem item, @NonNull final LatLngBounds region, @NonNull final ViewportProjection projection,
	                final int zoom, @NonNull final Context context)
	{
		final PolylineGeoOverlayItem polylineItem = (PolylineGeoOverlayItem)item;
		// The region goes to the processor when it is created, and the processor reports the match
		// afterwards.
		final RegionMatchable processor = createProcessor(polylineItem, region, projection, 0, context);
		try
		{
			processor.process(PolylineTokenDrawing.project(polylineItem.getPolyline(), projection), getBaseWidth(polylineItem));
			// The result is read inside the try, before the processor goes back to the subclass.
			return processor.isMatched();
		}
		finally
		{
			// The processor is given back even when processing throws.
			releaseProcessor(processor);
		}
	}

	protected abstract RegionMatchable createProcessor(PolylineGeoOverlayItem item, LatLngBounds bounds, ViewportProjection projection, int index,
	                                                   Context context);

	/**
	 * @return the length of a token along the line, in pixels
	 */
	protected abstract double getBaseWidth(PolylineGeoOverlayItem item);

	protected abstract void releaseProcessor(RegionMatchable processor);
}
