package app.resources;

import com.sydania.news.R;

/** Colour resources the code reads, by their names in the R that aapt makes. */
public final class ColorIds {
    /**
     * Each line copies an id from R, so a removed or renamed colour resource stops the build here
     * instead of at each use.
     */
    public static final int frn_black_opacity_35 = R.color.frn_black_opacity_35;
    public static final int frn_category_divider = R.color.frn_category_divider;
    public static final int frn_charcoal = R.color.frn_charcoal;
    public static final int frn_color_primary = R.color.frn_color_primary;
    public static final int frn_default_circle_page_indicator_fill_color = R.color.frn_default_circle_page_indicator_fill_color;
    public static final int frn_default_circle_page_indicator_page_color = R.color.frn_default_circle_page_indicator_page_color;
    public static final int frn_default_circle_page_indicator_stroke_color = R.color.frn_default_circle_page_indicator_stroke_color;
    public static final int frn_gray_43 = R.color.frn_gray_43;
    public static final int frn_gray_53 = R.color.frn_gray_53;
    public static final int frn_inbox_category_text_default_color = R.color.frn_inbox_category_text_default_color;
    public static final int frn_tamarillo = R.color.frn_tamarillo;
    public static final int frn_white_opacity_15 = R.color.frn_white_opacity_15;
    public static final int white_glass = R.color.white_glass;

    /**
     * The class only holds ids and is never instantiated.
     */
    private ColorIds() {
    }
}
