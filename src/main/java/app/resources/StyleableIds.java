package app.resources;

import com.sydania.news.R;

/** Styleable attribute sets and their indexes the code reads, by their names in the R that aapt makes. */
public final class StyleableIds {
    public static final int[] BorderAdUnit = R.styleable.BorderAdUnit;
    public static final int BorderAdUnit_maxHeight = R.styleable.BorderAdUnit_maxHeight;
    public static final int[] SlideshowView = R.styleable.SlideshowView;
    public static final int SlideshowView_showArrows = R.styleable.SlideshowView_showArrows;

    private StyleableIds() {
    }
}
