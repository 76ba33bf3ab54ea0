package com.belronor.android.framework.map.settings.geodata;

import java.util.Date;

/**
 * An overlay's ExcludeOptions: the days of the year it is valid between and the height and range
 * limits of the items it leaves out.
 */
public class GeoOverlayFilter {
    /**
     * Both dates stay null until set. Height and range default to 0.
     */
    private Date sinceDate;
    private Date upToDate;
    private int height;
    private float range;

    public void setSinceDate(Date sinceDate) {
        this.sinceDate = sinceDate;
    }

    public void setUpToDate(Date upToDate) {
        this.upToDate = upToDate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRange(float range) {
        this.range = range;
    }
}
