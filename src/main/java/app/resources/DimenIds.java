package app.resources;

import com.sydania.news.R;

/** Dimension resources the code reads, by their names in the R that aapt makes. */
public final class DimenIds {
    /**
     * These are ids, not sizes. Read the value with Resources.getDimensionPixelSize or
     * getDimension, which apply the screen density.
     */
    public static final int frn_category_divider_width = R.dimen.frn_category_divider_width;
    public static final int frn_default_circle_page_indicator_radius = R.dimen.frn_default_circle_page_indicator_radius;
    public static final int frn_default_circle_page_indicator_stroke_width = R.dimen.frn_default_circle_page_indicator_stroke_width;
    public static final int frn_keyboard_button_bar_height_lollipop = R.dimen.frn_keyboard_button_bar_height_lollipop;
    public static final int frn_keyboard_status_bar_height = R.dimen.frn_keyboard_status_bar_height;
    public static final int frn_nav_title_text_padding_left = R.dimen.frn_nav_title_text_padding_left;
    public static final int frn_on_boarding_tag_margin = R.dimen.frn_on_boarding_tag_margin;
    public static final int frn_on_boarding_tag_padding_horizontal = R.dimen.frn_on_boarding_tag_padding_horizontal;
    public static final int frn_on_boarding_tag_padding_vertical = R.dimen.frn_on_boarding_tag_padding_vertical;
    public static final int frn_recommendation_taboola_margin_horizontal = R.dimen.frn_recommendation_taboola_margin_horizontal;
    public static final int frn_slideshow_arrow_margin = R.dimen.frn_slideshow_arrow_margin;
    public static final int frn_slideshow_arrow_padding = R.dimen.frn_slideshow_arrow_padding;
    public static final int frn_story_list_item_author_text_size = R.dimen.frn_story_list_item_author_text_size;
    public static final int frn_story_list_item_hero_carousel_circle_page_indicator_padding_bottom = R.dimen.frn_story_list_item_hero_carousel_circle_page_indicator_padding_bottom;
    public static final int frn_story_list_item_hero_carousel_image_height = R.dimen.frn_story_list_item_hero_carousel_image_height;
    public static final int frn_story_list_item_hero_carousel_padding_horizontal = R.dimen.frn_story_list_item_hero_carousel_padding_horizontal;
    public static final int frn_story_list_item_published_time_text_size = R.dimen.frn_story_list_item_published_time_text_size;
    public static final int frn_weather_view_block_padding_vertical = R.dimen.frn_weather_view_block_padding_vertical;
    public static final int frn_weather_view_x_day_forecast_list_item_height = R.dimen.frn_weather_view_x_day_forecast_list_item_height;
    public static final int frn_widget_slideshow_margin = R.dimen.frn_widget_slideshow_margin;

    /**
     * The class only holds ids and is never instantiated.
     */
    private DimenIds() {
    }
}
