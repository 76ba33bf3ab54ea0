/*
 * Adds storm cell fields to the single point object. The parcel carries the data type and position
 * from the supers, then name, time tag, speed, direction, height and scale, in that order. The
 * parcel constructor and writeToParcel must change together, and any subclass field goes after
 * these.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

/**
 * Storm cell data shared by the cell kinds: name, time, movement, storm top height (feet) and
 * scale.
 */
abstract class AbstractStormCellBase
	extends AbstractSinglePointGeoObject
	implements StormCellBase
{
	@Nullable
	private final String name;
	@Nullable
	private final Date timeTag;
	/**
	 * Miles per hour and degrees, as the geodata service answer gives them; height is in feet.
	 */
	private final float speed;
	private final float direction;
	private final int height;
	private final int scale;

	/**
	 * Reads the fields in the order writeToParcel writes them; a time of -1 stands for none.
	 */
	AbstractStormCellBase(@NonNull final Parcel source)
	{
		super(source);

		// The name may be null; readString gives back null when null was written.
		name = source.readString();
		final long time = source.readLong();
		timeTag = time == -1 ? null : new Date(time);
		speed = source.readFloat();
		direction = source.readFloat();
		height = source.readInt();
		scale = source.readInt();
	}

	AbstractStormCellBase(@NonNull final LatLng coord, @NonNull final GeoDataType geoDataType, @Nullable final String name,
	                      @Nullable final Date timeTag, final float speed, final float direction, final int height, final int scale)
	{
		super(coord, geoDataType);

		this.name = name;
		this.timeTag = timeTag;
		this.speed = speed;
		this.direction = direction;
		this.height = height;
		this.scale = scale;
	}

	@Nullable
	@Override
	public String getName()
	{
		return name;
	}

	@Nullable
	@Override
	public Date getTimeTag()
	{
		return timeTag;
	}

	@Override
	public float getSpeed()
	{
		return speed;
	}

	@Override
	public float getDirection()
	{
		return direction;
	}

	@Override
	public void writeToParcel(@NonNull final Parcel destination, final int flags)
	{
		super.writeToParcel(destination, flags);

		destination.writeString(name);
		// Null becomes -1 here, the value the parcel constructor turns back into null.
		destination.writeLong(timeTag == null ? -1 : timeTag.getTime());
		destination.writeFloat(speed);
		destination.writeFloat(direction);
		destination.writeInt(height);
		destination.writeInt(scale);
	}
}
