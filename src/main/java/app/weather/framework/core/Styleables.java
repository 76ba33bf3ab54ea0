package app.weather.framework.core;

import com.sydania.news.R;

/** Styleable attribute sets of the map framework's widgets, and their indexes the code reads, by their names in the R that aapt makes. */
public final class Styleables {
    public static final int[] ControllableSeekBarWithBadge = R.styleable.ControllableSeekBarWithBadge;
    public static final int ControllableSeekBarWithBadge_thumbBadgeTextColor = R.styleable.ControllableSeekBarWithBadge_thumbBadgeTextColor;
    public static final int ControllableSeekBarWithBadge_thumbBadgeTextSize = R.styleable.ControllableSeekBarWithBadge_thumbBadgeTextSize;

    private Styleables() {
    }
}
