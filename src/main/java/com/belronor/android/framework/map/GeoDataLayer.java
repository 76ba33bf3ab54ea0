/*
 * Wraps one geodata overlay setting as a map layer. Turning the layer on or off goes through the
 * OverlaySettings service. Location updates write the radius and coordinates into the setting's
 * parameter map, and push it to the GeoDataManager only when the service reports the layer
 * enabled. Each category of the setting becomes a CategoryKey kept in items. release drops every
 * reference, so no other method may be called after it.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataManager;
import com.belronor.android.framework.map.settings.geodata.GeoCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GeoDataLayer implements
		MapMarker
{
	private GeoOverlay settings;
	private GeoDataManager overlay;
	private OverlaySettings service;

	/**
	 * Filled once in the constructor with one CategoryKey per category; release relies on every
	 * entry being a CategoryKey when it casts them.
	 */
	private List<OverlayCategoryKey> items = new ArrayList<OverlayCategoryKey>();

	GeoDataLayer(
			GeoOverlay settings,
			GeoDataManager overlay,
			OverlaySettings service)
	{
		this.settings = settings;
		this.overlay = overlay;
		this.service = service;
		if( settings.hasCategories() )
		{
			for( GeoCategory cat : this.settings.getCategories() )
				items.add( new CategoryKey(cat) );
		}
	}

	@Override
	public void reload()
	{
		// Passes false and no category, so this call switches the overlay off rather than loading
		// it again.
		service.setOverlayEnabled(settings, false, null);
	}

	@Override
	public void updateLocation(LatLng latLng, double radius) {
		// A null position or a radius of zero or less is ignored entirely and leaves the
		// parameters untouched. For a radius of 1500.0 the map gets "1500.0" under the radius key.
		if(null != latLng && 0 < radius) {
			Map<String, String> m = settings.getParameters();
			m.put("radius", String.valueOf(radius));
			m.put("latitude", String.valueOf(latLng.latitude));
			m.put("longitude", String.valueOf(latLng.longitude));
			
			// Parameters are stored even while the layer is off; only the push to the overlay
			// manager needs the layer enabled.
			if(isActive()) {
				overlay.updateOverlay(settings);
			}
		}
	}

	@Override
	public boolean isReady()
	{
		return settings.getLoadState().isReady();
	}

	@Override
	public void refresh()
	{
		GeoCategory cat = null;
		if( settings.hasCategories() )
			cat = settings.getDefaultCategory();
		service.setOverlayEnabled(settings, true, cat);
	}

	public boolean isActive()
	{
		return service.isLayerEnabled( settings.getId() );
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((settings == null) ? 0 : settings.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (GeoDataLayer.class != obj.getClass())
			return false;
		GeoDataLayer other = (GeoDataLayer) obj;
		if (settings == null)
		{
			if (other.settings != null)
				return false;
		} else if (!settings.equals(other.settings))
			return false;
		return true;
	}

	boolean matchesId(String id)
	{
		return settings.getId().equals(id);
	}

	void release()
	{
			// Clears each category key before emptying the list, then nulls every field; after
			// this, any method that reads settings throws NullPointerException.
			settings = null;
			overlay = null;
			service = null;
			for( OverlayCategoryKey c : items )
				((CategoryKey)c).clear();
			items.clear();
			items = null;
	}

	@Override
	public String getName()
	{
		return settings.getName();
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
}
