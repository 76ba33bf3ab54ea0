/*
 * A traffic incident at one point with a severity, which is carried through parcelling and passed
 * to a new overlay item for drawing.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Traffic incident parsed from the traffic gateway's answer.
 */
class TrafficIncidentImpl
	extends AbstractSinglePointGeoObject
	implements TrafficIncident
{
	private final int severity;

	TrafficIncidentImpl(@NonNull final LatLng position, @NonNull final GeoDataType type, final int severity)
	{
		super(position, type);
		this.severity = severity;
	}

	@NonNull
	@Override
	public GeoOverlayItem toOverlayItem()
	{
		// Each call builds a new item, so callers should keep the result rather than compare items
		// by identity.
		return new TrafficIncidentOverlayItemImpl(this);
	}

	@Override
	public int getSeverity()
	{
		return severity;
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		// The superclass fields come first and the severity int follows, so whatever reads this
		// parcel must read them in that same order.
		super.writeToParcel(destination, flags);

		destination.writeInt(severity);
	}
}
