package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Area of a weather watch or warning, a kind of geo data the geo data overlay draws in its place; the geodata service
 * serves none of this kind yet.
 */
public interface WatchWarningPolygon
	extends GeoObject
{
}
