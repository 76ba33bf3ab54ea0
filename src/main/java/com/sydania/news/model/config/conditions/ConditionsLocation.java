package com.sydania.news.model.config.conditions;

import com.sydania.news.core.model.weather.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A place the weather screens show: from the config's currentConditionsLocations, saved by the
 * user from a city search (user_saved_locations), or the device's own location. Two entries are
 * the same place when their names are equal.
 */
public final class ConditionsLocation
{
	@SerializedName("name")
	public String name;

	@SerializedName("postalCode")
	public String postalCode;

	@SerializedName("centerPoint")
	public LatLng centerPoint;

	/**
	 * Map radius around the center point, in meters.
	 */
	@SerializedName("radius")
	public double radius;

	@SerializedName("forecastDays")
	public int forecastDays;

	@SerializedName("videoSection")
	public String videoSection;

	@SerializedName("rssFeedUrl")
	public String rssFeedUrl;

	/**
	 * False when the config omits it.
	 */
	@SerializedName("removable")
	public boolean removable;

	/**
	 * Transient, so Gson skips these flags; they start false on every entry read back.
	 */
	public transient boolean isSelected;
	public transient boolean isDefault;
	/**
	 * Set on the "my location" entry, whose point comes from the device.
	 */
	public transient boolean isMyLocation;

	/**
	 * Leaves centerPoint null and the numbers at zero.
	 */
	public ConditionsLocation(String name)
	{
		this.name = name;
	}

	/**
	 * A place from the city search comes with -180, -180 for its point: it has no center point
	 * and is asked for by its postal code.
	 */
	public ConditionsLocation(String name, float latitude, float longitude, boolean removable, String postalCode)
	{
		this.name = name;
		// Only both coordinates at exactly -180 mean no point; (-180, 10) still gets a point.
		this.centerPoint = latitude != -180f || longitude != -180f ? new LatLng(latitude, longitude) : null;
		this.removable = removable;
		this.postalCode = postalCode;
	}

	public void setCenterPoint(LatLng centerPoint)
	{
		this.centerPoint = centerPoint;
	}

	@Override
	public boolean equals(Object other)
	{
		// Name alone decides equality, so two places with the same name count as one in sets and
		// in contains, even with different points. Null names equal each other.
		return other instanceof ConditionsLocation && Objects.equals(name, ((ConditionsLocation) other).name);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(name);
	}
}
