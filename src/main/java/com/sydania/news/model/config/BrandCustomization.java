/*
 * Gson model for brand fonts, colors and the pager flag; postInitialize turns the configured color
 * strings into color ints in the two Value fields.
 */
package com.sydania.news.model.config;

import android.graphics.Color;

import com.sydania.news.App;
import com.sydania.news.ui.ColorUtils;
import com.google.gson.annotations.SerializedName;

import app.resources.ColorIds;

public final class BrandCustomization {

    public Integer primaryForegroundColorValue;
    public Integer primaryBackgroundColorValue;

    @SerializedName("primaryFont")
    public String primaryFont = "merriweather_bold";

    @SerializedName("secondaryFont")
    public String secondaryFont = "averta_regular";

    @SerializedName("primaryForegroundColor")
    private String primaryForegroundColor;

    @SerializedName("primaryBackgroundColor")
    private String primaryBackgroundColor;

    @SerializedName("showCategoryPager")
    public boolean showCategoryPager = true;

    /**
     * Run this before reading the Value fields, which are null until then. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse; a missing foreground falls back to
     * white and a missing background to frn_color_primary.
     */
    public void postInitialize() {
        this.primaryForegroundColorValue = primaryForegroundColor != null ?
                Color.parseColor(ColorUtils.getColorHexValue(primaryForegroundColor)) : Color.WHITE;
        this.primaryBackgroundColorValue = primaryBackgroundColor != null ?
                Color.parseColor(ColorUtils.getColorHexValue(primaryBackgroundColor)) :
                App.getContext().getResources().getColor(ColorIds.frn_color_primary);

    }
}
