package app.resources;

import com.sydania.news.R;

/** Drawable resources the code reads, by their names in the R that aapt makes. */
public final class DrawableIds {
    /**
     * Ids fixed at build time, unlike LogoUtil.resolveLogo, which looks drawables up by name at
     * run time and may fall back to a default. A drawable missing from res fails the build on its
     * line.
     */
    public static final int ad_background = R.drawable.ad_background;
    public static final int background_rectangle = R.drawable.background_rectangle;
    public static final int client_ic_launcher = R.drawable.client_ic_launcher;
    public static final int frn_background_on_boarding_tag = R.drawable.frn_background_on_boarding_tag;
    public static final int frn_counter_bg = R.drawable.frn_counter_bg;
    public static final int frn_divider = R.drawable.frn_divider;
    public static final int frn_ic_alert_dot_indicator = R.drawable.frn_ic_alert_dot_indicator;
    public static final int frn_ic_arrow_drop_down = R.drawable.frn_ic_arrow_drop_down;
    public static final int frn_ic_arrow_left_white = R.drawable.frn_ic_arrow_left_white;
    public static final int frn_ic_arrow_right = R.drawable.frn_ic_arrow_right;
    public static final int frn_ic_arrow_right_weather_daily_home_page = R.drawable.frn_ic_arrow_right_weather_daily_home_page;
    public static final int frn_ic_arrow_right_white = R.drawable.frn_ic_arrow_right_white;
    public static final int frn_ic_arrow_up = R.drawable.frn_ic_arrow_up;
    public static final int frn_ic_gallery = R.drawable.frn_ic_gallery;
    public static final int frn_ic_gallery_in_article = R.drawable.frn_ic_gallery_in_article;
    public static final int frn_ic_gallery_small = R.drawable.frn_ic_gallery_small;
    public static final int frn_ic_location_arrow = R.drawable.frn_ic_location_arrow;
    public static final int frn_ic_profile = R.drawable.frn_ic_profile;
    public static final int frn_ic_remove_circle = R.drawable.frn_ic_remove_circle;
    public static final int frn_ic_search = R.drawable.frn_ic_search;
    public static final int frn_ic_settings = R.drawable.frn_ic_settings;
    public static final int frn_ic_shortcut_closings = R.drawable.frn_ic_shortcut_closings;
    public static final int frn_ic_shortcut_radar = R.drawable.frn_ic_shortcut_radar;
    public static final int frn_ic_shortcut_search = R.drawable.frn_ic_shortcut_search;
    public static final int frn_ic_shortcut_traffic = R.drawable.frn_ic_shortcut_traffic;
    public static final int frn_ic_shortcut_weather = R.drawable.frn_ic_shortcut_weather;
    public static final int frn_play_indicator = R.drawable.frn_play_indicator;
    public static final int frn_weather_high_temperature = R.drawable.frn_weather_high_temperature;
    public static final int frn_weather_low_temperature = R.drawable.frn_weather_low_temperature;
    public static final int frn_weather_no_weather_small = R.drawable.frn_weather_no_weather_small;
    public static final int ic_notification = R.drawable.ic_notification;

    private DrawableIds() {
    }
}
