package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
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

	/**
	 * This is the same radius as storm cell dots.
	 */
	private static final double RADIUS_UNITS = 6;

	/** By severity, 1 to 4. */
	private static final int[] SEVERITY_COLORS = { 0xffff9800, 0xffff9800, 0xfff44336, 0xff8b0000 };

	private TrafficIncidentOverlayItemDrawerImpl()
	{
	}

	@Override
	void draw(@NonNull final GeoOverlayItem item, final int zoom, @NonNull final ViewportProjection projection, @NonNull final Cancelable canceler,
	          @NonNull final Canvas canvas, final double scale, @NonNull final LayerManager layerManager, @NonNull final Context context)
	{
		// Severity must be 1 to 4, because it is shifted down by one to index the colours.
		// Severities 1 and 2 share a colour.
		AbstractStormCellBaseOverlayItemDrawerImpl.drawDot(item, SEVERITY_COLORS[((TrafficIncident)item.getGeoObject()).getSeverity() - 1],
				RADIUS_UNITS, projection, canceler, canvas, scale);
	}
}
