/*
 * Item base for single point objects whose mark is text; subclasses still supply the drawer, the
 * region matcher and the text, which may be null.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Overlay item drawn as a text at its point.
 */
abstract class AbstractTextGeoOverlayItem
	extends AbstractGeoOverlayItem
{
	AbstractTextGeoOverlayItem(@NonNull final Parcel source)
	{
		super(source);
	}

	AbstractTextGeoOverlayItem(@NonNull final SinglePointGeoObject geoObject)
	{
		super(geoObject);
	}

	@Nullable
	public abstract String getText();
}
