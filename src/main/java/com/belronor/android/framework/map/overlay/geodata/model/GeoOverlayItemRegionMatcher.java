package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;

/**
 * Tells whether overlay items of one kind, as drawn, meet a region. Matchers hold no state, so
 * each kind has one shared instance, which parcels to nothing.
 */
abstract class GeoOverlayItemRegionMatcher
	implements Parcelable
{
	abstract boolean matches(@NonNull GeoOverlayItem item, @NonNull LatLngBounds region, @NonNull ViewportProjection projection, int zoom,
	                         @NonNull Context context);

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Nothing is written because a matcher has no state. Any field added to a matcher would not
	 * survive parcelling.
	 */
	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
	}
}
