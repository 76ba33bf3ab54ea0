package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;

/**
 * Draws overlay items of one kind. Drawers hold no state, so each kind has one shared instance,
 * which parcels to nothing.
 */
abstract class GeoOverlayItemDrawer
	implements Parcelable
{
	/**
	 * Draws the item onto the canvas: points projected with the projection are multiplied by the
	 * scale. Stops early once the canceler is canceled.
	 */
	abstract void draw(@NonNull GeoOverlayItem item, int zoom, @NonNull ViewportProjection projection, @NonNull Cancelable canceler,
	                   @NonNull Canvas canvas, double scale, @NonNull LayerManager layerManager, @NonNull Context context);

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Nothing is written because a drawer has no state. Any field added to a drawer would not
	 * survive parcelling.
	 */
	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
	}
}
