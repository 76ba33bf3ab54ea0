/*
 * Wraps a storm cell geo object as a parcelable map overlay item whose icon is chosen from the
 * cell's icon code. Drawing goes to one shared drawer instance. The parcel constructor only calls
 * the base class, so any parcelled state is read there.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.calrelin.res.Drawables;

class EWSDStormCellOverlayItemImpl
	extends AbstractStormCellBaseOverlayItemImpl
{
	/**
	 * Rebuilds items through the private parcel constructor, which leaves all field reading to the
	 * base class.
	 */
	@NonNull
	public static final Parcelable.Creator<EWSDStormCellOverlayItemImpl> CREATOR = new Parcelable.Creator<EWSDStormCellOverlayItemImpl>()
	{
		@Override
		public EWSDStormCellOverlayItemImpl createFromParcel(@NonNull final Parcel source)
		{
			return new EWSDStormCellOverlayItemImpl(source);
		}

		@Override
		public EWSDStormCellOverlayItemImpl[] newArray(final int size)
		{
			return new EWSDStormCellOverlayItemImpl[size];
		}
	};

	private EWSDStormCellOverlayItemImpl(@NonNull final Parcel source)
	{
		super(source);
	}

	/**
	 * The geo object must answer asEWSDStormCell, because getDrawable calls it on every lookup.
	 */
	EWSDStormCellOverlayItemImpl(@NonNull final SinglePointGeoObject geoObject)
	{
		super(geoObject);
	}

	@NonNull
	@Override
	protected GeoOverlayItemDrawer getDrawer()
	{
		return EWSDStormCellOverlayItemDrawerImpl.instance;
	}

	@Nullable
	@Override
	public Drawable getDrawable(@NonNull final Context context)
	{
		final int drawable;

		// Map the storm cell icon code to its drawable
		switch (getGeoObject().asEWSDStormCell().getIcon())
		{
			// Unknown icon codes fall through to 0, for which no drawable is returned, so new codes
			// must be given a case here.
			default:
			{
				drawable = 0;
				break;
			}
			case 0:
			{
				drawable = Drawables.non_svr_new;
				break;
			}
			case 1:
			case 2:
			{
				drawable = Drawables.hail_new;
				break;
			}
			case 3:
			{
				drawable = Drawables.meso_new;
				break;
			}
			case 4:
			{
				drawable = Drawables.tvs_new;
				break;
			}
			case 5:
			{
				drawable = Drawables.tvs_debris;
				break;
			}
		}

		// Example: code 4 gives tvs_new and a loaded drawable, and codes 1 and 2 share hail_new.
		// The zero check means ContextCompat is never asked for resource id 0.
		return drawable == 0 ? null : ContextCompat.getDrawable(context, drawable);
	}
}
