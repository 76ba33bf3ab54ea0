package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * One object of geodata (a front, a pressure center, a storm cell...) as the geodata service
 * describes it; toOverlayItem gives the item that draws it on the map. Objects sort by severity
 * where their kind has one, the most severe first.
 */
public interface GeoObject
	extends Parcelable, Comparable<GeoObject>
{
	/**
	 * The kind of geo data. TrafficIncidentImpl takes it from its constructor, so one class can
	 * serve more than one type.
	 */
	@NonNull
	GeoDataType getGeoDataType();

	/**
	 * TrafficIncidentImpl builds a new item on each call.
	 */
	@NonNull
	GeoOverlayItem toOverlayItem();

	/**
	 * @return the smallest bounds that hold every point of the object
	 */
	@NonNull
	LatLngBounds getBounds();

	/**
	 * @throws ClassCastException when the object is not a weather front
	 */
	@NonNull
	WeatherFront asWeatherFront();

	/**
	 * @throws ClassCastException when the object is not a pressure center
	 */
	@NonNull
	PressureCenter asPressureCenter();

	/**
	 * @throws ClassCastException when the object is not an EWSD storm cell
	 */
	@NonNull
	EWSDStormCell asEWSDStormCell();

	/**
	 * Test this before asEWSDStormCell, which throws ClassCastException for any other object.
	 */
	boolean isEWSDStormCell();
}
