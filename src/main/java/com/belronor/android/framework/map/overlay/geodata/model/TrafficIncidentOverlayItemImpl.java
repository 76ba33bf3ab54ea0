package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Overlay item of a traffic incident: a dot, not clickable, as incidents have no callout.
 */
class TrafficIncidentOverlayItemImpl
	extends AbstractGeoOverlayItem
{
	TrafficIncidentOverlayItemImpl(@NonNull final TrafficIncident incident)
	{
		super(incident);
	}

	@NonNull
	@Override
	protected GeoOverlayItemDrawer getDrawer()
	{
		return TrafficIncidentOverlayItemDrawerImpl.INSTANCE;
	}

	@Nullable
	@Override
	protected GeoOverlayItemRegionMatcher getRegionMatcher()
	{
		// No region matcher, as incidents are not clickable.
		return null;
	}
}
