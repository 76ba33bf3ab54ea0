package app.resources;

import com.sydania.news.R;

/** Layout resources the code reads, by their names in the R that aapt makes. */
public final class LayoutIds {
    /**
     * Ids for inflating views or setting content. Each must name a file under res/layout, or the
     * build fails on that line rather than where the layout is used. Layouts with and without the
     * frn_ prefix are listed together, sorted by name.
     */
    public static final int activity_severe_weather_alert = R.layout.activity_severe_weather_alert;
    public static final int fragment_link = R.layout.fragment_link;
    public static final int fragment_on_boarding_push_tags = R.layout.fragment_on_boarding_push_tags;
    public static final int fragment_on_boarding_region = R.layout.fragment_on_boarding_region;
    public static final int fragment_web = R.layout.fragment_web;
    public static final int frn_activity_closing = R.layout.frn_activity_closing;
    public static final int frn_activity_closing_settings = R.layout.frn_activity_closing_settings;
    public static final int frn_activity_frankly_news = R.layout.frn_activity_frankly_news;
    public static final int frn_activity_image_slide_show = R.layout.frn_activity_image_slide_show;
    public static final int frn_activity_inbox = R.layout.frn_activity_inbox;
    public static final int frn_activity_search_location = R.layout.frn_activity_search_location;
    public static final int frn_activity_section = R.layout.frn_activity_section;
    public static final int frn_activity_story = R.layout.frn_activity_story;
    public static final int frn_activity_sub_sections = R.layout.frn_activity_sub_sections;
    public static final int frn_activity_traffic_map = R.layout.frn_activity_traffic_map;
    public static final int frn_activity_video = R.layout.frn_activity_video;
    public static final int frn_activity_weather = R.layout.frn_activity_weather;
    public static final int frn_activity_web = R.layout.frn_activity_web;
    public static final int frn_fragment_closing_settings = R.layout.frn_fragment_closing_settings;
    public static final int frn_fragment_locations = R.layout.frn_fragment_locations;
    public static final int frn_fragment_on_boarding_closing = R.layout.frn_fragment_on_boarding_closing;
    public static final int frn_fragment_rain_radar_map = R.layout.frn_fragment_rain_radar_map;
    public static final int frn_fragment_severe_weather_alert = R.layout.frn_fragment_severe_weather_alert;
    public static final int frn_fragment_story_list = R.layout.frn_fragment_story_list;
    public static final int frn_fragment_weather = R.layout.frn_fragment_weather;
    public static final int frn_inbox_item_divider = R.layout.frn_inbox_item_divider;
    public static final int frn_inbox_item_story = R.layout.frn_inbox_item_story;
    public static final int frn_inbox_item_timestamp = R.layout.frn_inbox_item_timestamp;
    public static final int frn_list_header_organization_settings = R.layout.frn_list_header_organization_settings;
    public static final int frn_list_item_category_bar = R.layout.frn_list_item_category_bar;
    public static final int frn_list_item_category_carousel = R.layout.frn_list_item_category_carousel;
    public static final int frn_list_item_location = R.layout.frn_list_item_location;
    public static final int frn_list_item_native_ad = R.layout.frn_list_item_native_ad;
    public static final int frn_list_item_navigation_menu = R.layout.frn_list_item_navigation_menu;
    public static final int frn_list_item_organization = R.layout.frn_list_item_organization;
    public static final int frn_list_item_progressbar = R.layout.frn_list_item_progressbar;
    public static final int frn_list_item_recommendation_taboola = R.layout.frn_list_item_recommendation_taboola;
    public static final int frn_list_item_story_hero = R.layout.frn_list_item_story_hero;
    public static final int frn_list_item_story_hero_carousel = R.layout.frn_list_item_story_hero_carousel;
    public static final int frn_list_item_story_standard = R.layout.frn_list_item_story_standard;
    public static final int frn_list_item_weather_alert_full_screen = R.layout.frn_list_item_weather_alert_full_screen;
    public static final int frn_recommendation_header_taboola = R.layout.frn_recommendation_header_taboola;
    public static final int frn_view_severe_weather_alert_tab = R.layout.frn_view_severe_weather_alert_tab;
    public static final int frn_view_slideshow = R.layout.frn_view_slideshow;
    public static final int frn_view_video = R.layout.frn_view_video;
    public static final int frn_view_weather_condition_block = R.layout.frn_view_weather_condition_block;
    public static final int frn_view_weather_daily_forecast_vertical_list_item = R.layout.frn_view_weather_daily_forecast_vertical_list_item;
    public static final int frn_view_weather_detail_item = R.layout.frn_view_weather_detail_item;
    public static final int frn_view_weather_hourly_forecast_block = R.layout.frn_view_weather_hourly_forecast_block;
    public static final int frn_view_weather_hourly_forecast_list_item = R.layout.frn_view_weather_hourly_forecast_list_item;
    public static final int frn_view_weather_radar_block = R.layout.frn_view_weather_radar_block;
    public static final int frn_view_weather_rain_radar_block = R.layout.frn_view_weather_rain_radar_block;
    public static final int frn_view_weather_severe_weather_alert_block = R.layout.frn_view_weather_severe_weather_alert_block;
    public static final int frn_view_weather_sun_moon_block = R.layout.frn_view_weather_sun_moon_block;
    public static final int frn_view_weather_todays_forecast_block = R.layout.frn_view_weather_todays_forecast_block;
    public static final int frn_view_weather_video_block = R.layout.frn_view_weather_video_block;
    public static final int frn_view_weather_x_day_forecast_block = R.layout.frn_view_weather_x_day_forecast_block;
    public static final int frn_view_weather_x_day_forecast_horizontal_block = R.layout.frn_view_weather_x_day_forecast_horizontal_block;
    public static final int frn_view_weather_x_day_forecast_list_item = R.layout.frn_view_weather_x_day_forecast_list_item;
    public static final int frn_widget_slideshow_item = R.layout.frn_widget_slideshow_item;

    /**
     * The class only holds ids and is never instantiated.
     */
    private LayoutIds() {
    }
}
