package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Hurricane, a kind of geo data the geo data overlay draws in its place; the geodata service
 * serves none of this kind yet.
 */
public interface Hurricane
	extends GeoObject
{
}
