package app.resources;

import com.sydania.news.R;

/** Styleable attribute sets and their indexes the code reads, by their names in the R that aapt makes. */
public final class StyleableIds {
    public static final int[] BorderAdUnit = R.styleable.BorderAdUnit;
    /**
     * An index into the BorderAdUnit array. It is valid only for a TypedArray obtained with that
     * same array, and the same holds for the other index fields.
     */
    public static final int BorderAdUnit_maxHeight = R.styleable.BorderAdUnit_maxHeight;
    public static final int[] ControllableSeekBarWithBadge = R.styleable.ControllableSeekBarWithBadge;
    public static final int ControllableSeekBarWithBadge_thumbBadgeTextColor = R.styleable.ControllableSeekBarWithBadge_thumbBadgeTextColor;
    public static final int ControllableSeekBarWithBadge_thumbBadgeTextSize = R.styleable.ControllableSeekBarWithBadge_thumbBadgeTextSize;
    public static final int[] SlideshowView = R.styleable.SlideshowView;
    public static final int SlideshowView_showArrows = R.styleable.SlideshowView_showArrows;

    private StyleableIds() {
    }
}
