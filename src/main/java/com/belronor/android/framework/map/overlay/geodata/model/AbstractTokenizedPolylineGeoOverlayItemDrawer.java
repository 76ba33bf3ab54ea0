/*
 * Draws a polyline item by projecting its points to the screen and feeding them to a processor
 * from createProcessor, together with the token length from getBaseWidth; the processor is then
 * handed to releaseProcessor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * Draws a polyline item through a token processor the subclass hands out for the draw and takes
 * back afterwards.
 */
abstract class AbstractTokenizedPolylineGeoOverlayItemDrawer
	extends GeoOverlayItemDrawer
{
	@Override
	void draw(@NonNull final GeoOverlayItem item, final int zoom, @NonNull final ViewportProjection projection, @NonNull final Cancelable canceler,
	          @NonNull final Canvas canvas, final double scale, @NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		// The item must implement PolylineGeoOverlayItem, or the cast throws before any processor
		// is created.
		final PolylineGeoOverlayItem polylineItem = (PolylineGeoOverlayItem)item;
		// Index 0 is passed for every item drawn here.
		final PolylineTokenDrawing.Processor processor = createProcessor(polylineItem, 0, projection, canceler, canvas, scale, layerManager, context);
		try
		{
			processor.process(PolylineTokenDrawing.project(polylineItem.getPolyline(), projection), getBaseWidth(polylineItem));
		}
		finally
		{
			// Runs in finally, so a processor taken from createProcessor is returned whatever
			// happens during processing.
			releaseProcessor(processor);
		}
	}

	protected abstract PolylineTokenDrawing.Processor createProcessor(PolylineGeoOverlayItem item, int index, ViewportProjection projection,
	                                                                   Cancelable canceler, Canvas canvas, double scale,
	                                                                   LayerManager layerManager, Context context);

	/**
	 * @return the length of a token along the line, in pixels
	 */
	protected abstract double getBaseWidth(PolylineGeoOverlayItem item);

	protected abstract void releaseProcessor(PolylineTokenDrawing.Processor processor);
}
