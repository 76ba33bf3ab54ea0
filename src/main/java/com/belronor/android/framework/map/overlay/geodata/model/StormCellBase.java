package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * A storm cell: named, observed at a time and moving with a speed (miles an hour) toward a
 * direction (degrees clockwise from north).
 */
public interface StormCellBase
	extends SinglePointGeoObject
{
	@Nullable
	String getName();

	@Nullable
	Date getTimeTag();

	/**
	 * In miles an hour.
	 */
	float getSpeed();

	/**
	 * 0 is north and 90 is east.
	 */
	float getDirection();
}
