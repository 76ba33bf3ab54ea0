package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Storm cell of the plain storm cell service, a kind of geo data the geo data overlay draws in its place; the geodata service
 * serves none of this kind yet.
 */
public interface StormCell
	extends GeoObject
{
}
