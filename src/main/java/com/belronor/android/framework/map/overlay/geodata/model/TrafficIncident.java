package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Traffic incident, a kind of geo data the geo data overlay draws in its place; the traffic gateway
 * serves it.
 */
public interface TrafficIncident
	extends SinglePointGeoObject
{
	/**
	 * @return 1 for a minor incident up to 4 for a closed road
	 */
	int getSeverity();
}
