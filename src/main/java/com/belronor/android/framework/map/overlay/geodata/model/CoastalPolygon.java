package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Area of a coastal forecast, a kind of geo data the geo data overlay draws in its place; the geodata service
 * serves none of this kind yet.
 */
public interface CoastalPolygon
	extends GeoObject
{
}
