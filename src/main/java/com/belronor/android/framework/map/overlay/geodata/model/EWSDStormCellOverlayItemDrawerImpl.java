/*
 * Storm-cell drawer that picks its color from an EWSD cell's icon number. Its parcel creator
 * returns the one shared instance.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

class EWSDStormCellOverlayItemDrawerImpl extends AbstractStormCellBaseOverlayItemDrawerImpl
{
    static final GeoOverlayItemDrawer instance = new EWSDStormCellOverlayItemDrawerImpl();

    /**
     * The cell must be an EWSD storm cell, because asEWSDStormCell is called. Icons 0 to 5 map to
     * green, blue, yellow or red. Any other value, such as 6 or -1, gives transparent.
     */
    @Override
    protected int getColor(StormCellBase g)
    {
        switch (g.asEWSDStormCell().getIcon())
        {
            case 0:
                return Color.GREEN;
            case 1:
            case 2:
                return Color.BLUE;
            case 3:
                return Color.YELLOW;
            case 4:
            case 5:
                return Color.RED;
            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * Reads nothing from the parcel and hands back the shared drawer.
     */
    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>()
    {
        @Override
        public GeoOverlayItemDrawer createFromParcel(Parcel in)
        {
            return instance;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(int size)
        {
            return new GeoOverlayItemDrawer[size];
        }
    };
}
