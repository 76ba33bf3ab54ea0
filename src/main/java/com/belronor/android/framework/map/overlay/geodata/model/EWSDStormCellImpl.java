/*
 * A storm cell that adds an icon number and a variant number to the shared storm-cell data. It can
 * be written to and read from a Parcel, turned into its own overlay item, and ordered so that
 * cells with higher icons come first.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

class EWSDStormCellImpl extends AbstractStormCellBase implements EWSDStormCell
{
    public static final Parcelable.Creator<EWSDStormCell> CREATOR = new Parcelable.Creator<EWSDStormCell>()
    {
        @Override
        public EWSDStormCell createFromParcel(Parcel in)
        {
            return new EWSDStormCellImpl(in);
        }

        @Override
        public EWSDStormCell[] newArray(int size)
        {
            return new EWSDStormCell[size];
        }
    };

    private final int icon;

    private final int variant;

    /**
     * The base class's fields are read first, then icon and variant. This order must match
     * writeToParcel.
     */
    private EWSDStormCellImpl(Parcel in)
    {
        super(in);
        this.icon = in.readInt();
        this.variant = in.readInt();
    }

    EWSDStormCellImpl(LatLng coord, GeoDataType geoDataType, String name, Date timeTag,
                      float speed, float direction, int height, int scale,
                      int icon, int variant)
    {
        super(coord, geoDataType, name, timeTag, speed, direction, height, scale);
        this.icon = icon;
        this.variant = variant;
    }

    @Override
    public EWSDStormCell asEWSDStormCell()
    {
        return this;
    }

    @Override
    public GeoOverlayItem toOverlayItem()
    {
        return new EWSDStormCellOverlayItemImpl(this);
    }

    /**
     * A null compares as smaller, returning 1. Between two EWSD cells, the higher icon sorts
     * first. For example, icon 4 against icon 2 returns -1. Equal icons, or a non-EWSD object,
     * fall back to the base comparison.
     */
    @Override
    public int compareTo(GeoObject another)
    {
        if (null == another) return 1;
        if (another.isEWSDStormCell())
        {
            final int anotherIcon = another.asEWSDStormCell().getIcon();
            if (icon < anotherIcon) return 1;
            if (icon > anotherIcon) return -1;
            return super.compareTo(another);
        }
        else
        {
            return super.compareTo(another);
        }
    }

    @Override
    public int getIcon()
    {
        return icon;
    }

    @Override
    public boolean isEWSDStormCell()
    {
        return true;
    }

    /**
     * Icon and variant are written after the base fields, in the order the Parcel constructor
     * reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(icon);
        dest.writeInt(variant);
    }
}
