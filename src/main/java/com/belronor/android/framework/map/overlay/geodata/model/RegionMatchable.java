package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A token processor that tells, once the polyline is processed, whether it met the region.
 */
interface RegionMatchable
	extends PolylineTokenDrawing.Processor
{
	/**
	 * Only meaningful after process has run over the whole polyline.
	 */
	boolean isMatched();
}
