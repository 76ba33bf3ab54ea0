/*
 * Describes a single-point pressure center with an optional date, a required type and an integer
 * pressure.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

public interface PressureCenter
	extends SinglePointGeoObject
{
	@Nullable
	Date getDate();

	@NonNull
	PressureCenterType getType();

	int getPressure();
}
