package com.sydania.news;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates, with the views and fragments it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /**
     * Layouts naming a view or fragment class that is still on pom.xml's LEFT-OUT list (or not
     * written yet), so they can't inflate; each comes off when its class is in the build.
     */
    private static final Set<String> WAITING = new HashSet<>(Arrays.asList(
            "frn_activity_closing", // ClosingListFragment, CustomTextView
            "frn_activity_closing_settings", // OrganizationListFragment
            "frn_activity_frankly_news", // CustomTextView, FixedViewPager, NavigationMenuView
            "frn_activity_image_slide_show", // CustomTextView, SlideshowView
            "frn_activity_search_location", // SearchLocationFragment
            "frn_activity_section", // CustomTextView
            "frn_activity_story", // CirclePageIndicator
            "frn_activity_sub_sections", // CustomTextView, FixedViewPager
            "frn_activity_video", // FranklyVideoView
            "frn_detailed_story_html_content", // VideoEnabledWebView
            "frn_detailed_story_slideshow", // CirclePageIndicator, SlideshowView
            "frn_detailed_story_widget_slideshow", // CirclePageIndicator, WidgetSlideshowView
            "frn_fragment_closing_list", // CustomTextView
            "frn_fragment_closing_settings", // CustomTextView, FastScrollRecyclerView
            "frn_fragment_locations", // CustomTextView
            "frn_fragment_on_boarding_closing", // CustomTextView
            "frn_fragment_weather", // CustomTextView
            "frn_inbox_item_story", // CustomTextView
            "frn_list_header_closing", // CustomTextView
            "frn_list_item_alert", // CustomTextView
            "frn_list_item_category_bar", // CustomTextView
            "frn_list_item_category_carousel", // CustomTextView
            "frn_list_item_closing", // CustomTextView
            "frn_list_item_native_ad", // CustomTextView
            "frn_list_item_organization", // CustomTextView
            "frn_list_item_recommendation_taboola", // CustomTextView
            "frn_list_item_story_hero", // CustomTextView
            "frn_list_item_story_hero_carousel", // CustomTextView
            "frn_list_item_story_standard", // CustomTextView
            "frn_list_item_title", // CustomTextView
            "frn_list_item_traffic_map_setting", // CustomTextView
            "frn_list_item_video_block", // FranklyVideoView
            "frn_list_item_weather_alert_full_screen", // CustomTextView
            "frn_recommendation_header_taboola", // CustomTextView
            "frn_view_slideshow", // CustomTextView
            "frn_view_video", // FranklyPlaybackControlView
            "frn_view_weather_condition_block", // CustomTextView
            "frn_view_weather_daily_forecast_vertical_list_item", // CustomTextView
            "frn_view_weather_detail_item", // CustomTextView
            "frn_view_weather_hourly_forecast_block", // CustomTextView
            "frn_view_weather_hourly_forecast_list_item", // CustomTextView
            "frn_view_weather_radar_block", // CustomTextView, MapFragment
            "frn_view_weather_rain_radar_block", // CustomTextView, RainRadarMapFragment
            "frn_view_weather_severe_weather_alert_block", // CustomTextView
            "frn_view_weather_sun_moon_block", // CustomTextView
            "frn_view_weather_todays_forecast_block", // CustomTextView
            "frn_view_weather_video_block", // CustomTextView
            "frn_view_weather_x_day_forecast_block", // CustomTextView
            "frn_view_weather_x_day_forecast_horizontal_block", // CustomTextView
            "frn_view_weather_x_day_forecast_list_item" // CustomTextView
    ));

    @Test
    public void everyLayoutInflates() {
        List<String> failed = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        for (String file : files) {
            String name = file.substring(0, file.length() - ".xml".length());
            if (WAITING.contains(name)) continue;
            // A fresh activity for each, since layouts holding a fragment share its id.
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            try {
                LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertEquals(Collections.emptyList(), failed);
    }
}
