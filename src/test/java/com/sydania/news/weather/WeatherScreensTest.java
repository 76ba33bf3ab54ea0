package com.sydania.news.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.Screens;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.RainRadarMapActivity;
import com.sydania.news.activity.SearchLocationActivity;
import com.sydania.news.activity.SevereWeatherAlertActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.session.UserSession;
import com.sydania.news.ui.PrefUtils;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.resources.ViewIds;
import stubs.server.PlatformService;
import stubs.server.StoryFeedService;
import stubs.server.WeatherService;

/**
 * The weather screens as the app reaches them from its start (the launcher, then home), against
 * the stand-ins: Atlanta's region asks WSI, Denver's WDT.
 */
@RunWith(RobolectricTestRunner.class)
// The weather classes are instrumented so that the clock they read is the test's.
@Config(instrumentedPackages = {"com.sydania.news.fragment", "com.sydania.news.weather"})
public class WeatherScreensTest {

    private static final String WSI = "wsi-forecast.example";
    @Rule
    public final NewProcess app = new NewProcess();
    // Per-host request counters created by count(); looking up a host that count() was not called
    // for gives null.
    private final Map<String, AtomicInteger> asked = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // the test's clock reads today's date, as a phone's does
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PrefUtils.setPref("new_user", false);
    }

    /** The weather host answers as the stand-in does, counting the requests naming the place. */
    private void count(String host, String place) throws Exception {
        WeatherService weather = new WeatherService();
        asked.put(host, new AtomicInteger());
        app.server.register(host, exchange -> {
            // A null place counts every request; otherwise only requests with the place among
            // their query values are counted.
            if (place == null || exchange.query.containsValue(place)) {
                asked.get(host).incrementAndGet();
            }
            // The request is answered whether or not it was counted.
            weather.handle(exchange);
        });
    }

    /** Waits until the latch is open, and a little more, as a slow answer would. */
    private static void after(CountDownLatch latch) {
        try {
            // This blocks the server handler that calls it, not the test thread, until another
            // host's handler counts the latch down.
            latch.await();
            // Holds the answer a further 300 ms after the latch opens.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Home's toolbar temperature, once it is in. */
    private static TextView temperature(Activity home) {
        TextView temperature = home.findViewById(ViewIds.frn_weather_temperature);
        // An empty text means the temperature request has not yet been answered.
        AppConfigs.await(() -> temperature.getText().length() > 0);
        return temperature;
    }

    /** The weather screen as home's toolbar temperature opens it, once its blocks are in. */
    private static ActivityController<WeatherActivity> weatherScreen(Activity home) {
        // Robolectric records the started intent without creating the activity, so the intent is
        // built into a WeatherActivity by hand.
        temperature(home).performClick();
        Intent weather = Screens.nextStarted();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        ActivityController<WeatherActivity> screen = Robolectric.buildActivity(WeatherActivity.class, weather).setup();
        // Waits for the conditions block so that callers get a screen whose forecast has loaded.
        AppConfigs.await(() -> blocks(screen.get()).contains("ConditionsBlock"));
        return screen;
    }

    /** The weather blocks shown, by kind, in order. */
    private static List<String> blocks(Activity screen) {
        ViewGroup container = screen.findViewById(ViewIds.frn_container);
        List<String> blocks = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Simple class names stand for block kinds, so renaming a block class changes the
            // expected lists.
            blocks.add(container.getChildAt(i).getClass().getSimpleName());
        }
        return blocks;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews with the id count, so hidden rows are left out; the walk is
        // depth-first in child order.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Taps the row of the weather screen's location list that reads the name. */
    private static void pickLocation(Activity screen, String name) {
        ListView locations = screen.findViewById(ViewIds.frn_list_locations);
        // The header opens the list only when it is not already visible.
        if (locations.getVisibility() != View.VISIBLE) {
            screen.findViewById(ViewIds.frn_layout_location).performClick();
        }
        // Rows are bound after the list opens, so this waits until one reads the name.
        AppConfigs.await(() -> texts(locations, ViewIds.frn_text_location).contains(name));
        for (int i = 0; i < locations.getChildCount(); i++) {
            // Rows are matched on their location text, and only the first match is tapped.
            if (texts(locations.getChildAt(i), ViewIds.frn_text_location).contains(name)) {
                locations.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void homeToolbarShowsTheSelectedLocationsTemperatureAndOpensTheWeatherScreen() {
        // Atlanta is the default location for this setup, and its temperature fills the toolbar.
        FranklyNewsActivity home = Screens.openHome();

        // Atlanta's station reports 84 °F
        assertEquals("84°", temperature(home).getText().toString());
        // The same toolbar view opens the weather screen.
        temperature(home).performClick();
        assertEquals(WeatherActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void weatherScreenShowsTheConfiguredBlocksFromWsiWithoutSunAndMoon() throws Exception {
        // today's forecast comes after the forecast, the video after today's forecast
        CountDownLatch forecast = new CountDownLatch(1);
        // Answers are ordered by these latches: forecast RSS waits for WSI's 30303 answer, and the
        // weathercast feed waits for the RSS answer.
        CountDownLatch todays = new CountDownLatch(1);
        WeatherService weather = new WeatherService();
        StoryFeedService feeds = new StoryFeedService();
        app.server.register(WSI, exchange -> {
            weather.handle(exchange);
            // Only the request naming Atlanta's postal code opens the latch; other WSI requests
            // are answered without touching it.
            if (exchange.query.containsValue("30303")) {
                forecast.countDown();
            }
        }).register("forecast-rss.example", exchange -> {
            after(forecast);
            weather.handle(exchange);
            todays.countDown();
        }).register("api.storyfeed.example", exchange -> {
            // Only weathercast requests are held; other feeds answer at once.
            if (exchange.path.contains("weathercast")) {
                after(todays);
            }
            feeds.handle(exchange);
        });

        WeatherActivity screen = weatherScreen(Screens.openHome()).get();
        // The video's answer is the last to come, so once its block is in, all blocks are in.
        AppConfigs.await(() -> blocks(screen).contains("VideoForecastBlock"));

        // The blocks appear in their configured order rather than the order their answers arrived,
        // and WSI's list has no sun and moon block.
        assertEquals(Arrays.asList("SevereAlertBlock", "SevereAlertBlock", "ConditionsBlock", "TodayForecastBlock",
                "HourlyForecastBlock", "XDayForecastBlock", "RadarBlock", "VideoForecastBlock", "WeatherDetailItem",
                "WeatherDetailItem"), blocks(screen));
        assertEquals("Atlanta", text(screen, ViewIds.frn_text_location_name));
        assertEquals("Your default location", text(screen, ViewIds.frn_text_location_description));
        assertEquals("PARTLY CLOUDY", text(screen, ViewIds.frn_text_weather_condition_description));
        assertEquals(Arrays.asList("Feels like", "Dew point"), texts(screen.findViewById(ViewIds.frn_container),
                ViewIds.frn_weather_detail_name));
        // the radar is the locked preview of the WSI map, the provider having an SDK key; a tap opens the
        // map, and coming back shows the preview anew, on the place
        WSIMapView preview = (WSIMapView) ((ViewGroup) screen.findViewById(ViewIds.frn_fragment_map)).getChildAt(0);
        // The preview's map must be ready before the cover's tap and the later camera move can
        // take effect.
        AppConfigs.await(preview::isMapReady);
        // The cover lies over the locked preview and takes the tap that opens the full map.
        screen.findViewById(ViewIds.frn_view_cover).performClick();
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RadarMapActivity.class.getName(), map.getComponent().getClassName());
        // Moves the preview's camera away so that the move back after the result can be seen.
        preview.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK, null);
        // On the result, the camera must return to Atlanta's latitude, within 0.001.
        AppConfigs.await(() -> Math.abs(preview.getGoogleMap().getCameraPosition().target.latitude - 33.749) < 1e-3);
        // the location list starts closed: back leaves the screen
        screen.onBackPressed();
        // With the list closed, back finishes the screen rather than closing a list.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weatherScreenFromWdtHasTheRainRadarAndSunAndMoonAndAlertsThatCameLast() throws Exception {
        // Selecting the Denver region sends the weather requests to the two WDT hosts below.
        PrefUtils.setPref("selected_region", "news-denver");
        // the watches and warnings answer only once the conditions have been answered
        CountDownLatch conditions = new CountDownLatch(1);
        WeatherService weather = new WeatherService();
        // Each conditions answer opens the latch that the alerts host waits on, so the alerts
        // always arrive after the conditions.
        app.server.register("skywisefeeds.wdtinc.com", exchange -> {
            weather.handle(exchange);
            conditions.countDown();
        }).register("weather.wdtinc.com", exchange -> {
            after(conditions);
            weather.handle(exchange);
        });

        WeatherActivity screen = weatherScreen(Screens.openHome()).get();
        AppConfigs.await(() -> blocks(screen).contains("VideoForecastBlock"));

        // Here RainRadarBlock takes RadarBlock's place and SunMoonBlock comes last; the one alert
        // block is still first, though its answer came last.
        assertEquals(Arrays.asList("SevereAlertBlock", "ConditionsBlock", "TodayForecastBlock", "HourlyForecastBlock",
                "XDayForecastBlock", "RainRadarBlock", "VideoForecastBlock", "WeatherDetailItem", "WeatherDetailItem", "SunMoonBlock"),
                blocks(screen));
        // The headline is the WDT alert's text.
        assertEquals("Winter Storm Warning for Denver County until 06:00AM", text(screen, ViewIds.frn_text_headline));
        assertEquals("Waxing Gibbous", text(screen, ViewIds.frn_text_moon_phase));
        assertEquals("Sunrise", text(screen, ViewIds.frn_text_sunrise_title));
        screen.findViewById(ViewIds.frn_view_cover).performClick();
        assertEquals(RainRadarMapActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the alert opens the alerts list, which finds WDT's alerts by the place asked
        ((ViewGroup) screen.findViewById(ViewIds.frn_container)).getChildAt(0).performClick();
        // The alert block is the container's first child; its tap starts the alerts list, which is
        // built by hand from the recorded intent.
        SevereWeatherAlertActivity alerts = Robolectric.buildActivity(SevereWeatherAlertActivity.class, Screens.nextStarted())
                .setup().get();
        // Only titles shown in the pager count, so the list holds just the one warning.
        assertEquals(Arrays.asList("WINTER STORM WARNING"), texts(alerts.findViewById(ViewIds.frn_viewpager),
                ViewIds.frn_text_title));
    }

    @Test
    public void forecastIsAskedAgainOnPullToRefreshAndOnAResumeFifteenMinutesOn() throws Exception {
        // the weather screen asks WSI for Atlanta by its postal code
        count(WSI, "30303");
        // One request naming 30303 has been made by the time the screen's blocks are in.
        ActivityController<WeatherActivity> screen = weatherScreen(Screens.openHome());
        assertEquals(1, asked.get(WSI).get());

        SwipeRefreshLayout refresh = screen.get().findViewById(ViewIds.frn_swipe_refresh_layout);
        // The private listener is read by reflection and called directly in place of a swipe
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A second request and a rebuilt conditions block show that the refresh went through.
        AppConfigs.await(() -> asked.get(WSI).get() == 2 && blocks(screen.get()).contains("ConditionsBlock"));

        // Fourteen minutes after the refresh, a resume does not ask again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(14));
        screen.pause().resume();
        assertEquals(2, asked.get(WSI).get());
        // At fifteen minutes a resume asks again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        screen.pause().resume();
        AppConfigs.await(() -> asked.get(WSI).get() == 3);
    }

    @Test
    public void weatherScreenWithoutAForecastSaysSo() throws Exception {
        FranklyNewsActivity home = Screens.openHome();
        // The toolbar temperature loads before WSI starts failing, so only the weather screen sees
        // the 503.
        temperature(home);
        // Every WSI request now answers 503.
        app.server.register(WSI, exchange -> exchange.respond(503, "text/plain", "down"));

        home.findViewById(ViewIds.frn_weather_temperature).performClick();
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class, Screens.nextStarted()).setup().get();

        View empty = screen.findViewById(ViewIds.text_empty_message);
        // The empty message is shown once the failed request has been handled.
        AppConfigs.await(empty::isShown);
        assertEquals("The weather could not be loaded", ((TextView) empty).getText().toString());
    }

    @Test
    public void toolbarTemperatureIsAskedAgainOnlyFiveMinutesOn() throws Exception {
        // Counts every WSI request, whatever place it names.
        count(WSI, null);
        // ClosingActivity carries the same toolbar temperature as home.
        ActivityController<ClosingActivity> closings = Robolectric.buildActivity(ClosingActivity.class).setup();
        assertEquals("84°", temperature(closings.get()).getText().toString());
        assertEquals(1, asked.get(WSI).get());

        // another screen within five minutes shows the temperature held
        assertEquals("84°", temperature(Robolectric.buildActivity(ClosingActivity.class).setup().get()).getText().toString());
        // The second screen opened within five minutes shows the held temperature without a new
        // request.
        assertEquals(1, asked.get(WSI).get());
        // At five minutes, resuming the first screen asks again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        closings.pause().resume();
        AppConfigs.await(() -> asked.get(WSI).get() == 2);
    }

    @Test
    public void homeDailyStripShowsTheForecastDaysAndOpensTheWeatherScreen() {
        FranklyNewsActivity home = Screens.openHome();
        RecyclerView sections = home.findViewById(ViewIds.frn_section_recycler_view);
        // A one-element array lets the lambda hand back the view it finds.
        View[] strip = new View[1];
        AppConfigs.await(() -> {
            // Each pass scrolls to the last item so that the strip gets bound; if several children
            // match, the last one is kept.
            sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
            for (int i = 0; i < sections.getChildCount(); i++) {
                if (sections.getChildAt(i) instanceof DailyForecastBlock) {
                    strip[0] = sections.getChildAt(i);
                }
            }
            return strip[0] != null;
        });

        // Atlanta's station forecasts three days, fewer than the location's seven
        assertEquals(Arrays.asList("3-day forecast"), texts(strip[0], ViewIds.frn_text_title));
        // Only the station's three days are shown, as the title says.
        assertEquals(Arrays.asList("MON", "TUE", "WED"), texts(strip[0], ViewIds.frn_text_day));
        // The strip opens the weather screen, like the toolbar.
        strip[0].performClick();
        assertEquals(WeatherActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeAlertOpensTheAlertsListOnItsCategoryTab() {
        FranklyNewsActivity home = Screens.openHome();
        RecyclerView sections = home.findViewById(ViewIds.frn_section_recycler_view);
        // Waits for a row titled Warning; the list's first child is then tapped as that alert.
        AppConfigs.await(() -> texts(sections, ViewIds.frn_text_title).contains("Warning"));
        sections.getChildAt(0).performClick();

        Intent alerts = Screens.nextStarted();
        assertEquals(SevereWeatherAlertActivity.class.getName(), alerts.getComponent().getClassName());
        // The alerts screen is built from the intent that the row's tap recorded.
        SevereWeatherAlertActivity screen = Robolectric.buildActivity(SevereWeatherAlertActivity.class, alerts).setup().get();
        ViewPager pages = screen.findViewById(ViewIds.frn_viewpager);
        TabLayout tabs = screen.findViewById(ViewIds.frn_tabs);

        // Four category tabs, with the screen opening on the first.
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, pages.getCurrentItem());
        // the warnings and watches tabs carry a dot, the others none
        assertNotNull(((TextView) tabs.getTabAt(1).getCustomView()).getCompoundDrawables()[2]);
        assertEquals(null, ((TextView) tabs.getTabAt(2).getCustomView()).getCompoundDrawables()[2]);
        assertEquals(Arrays.asList("TORNADO WARNING"), texts(pages.getChildAt(0), ViewIds.frn_text_title));
        // the rows' white text reads on the page, their times on a 12-hour clock
        View page = pages.getChildAt(0);
        TextView title = page.findViewById(ViewIds.frn_text_title);
        // 4.5 is the WCAG AA contrast ratio for normal text.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), ((ColorDrawable) page.getBackground()).getColor()) >= 4.5);
        // The start and end times both read as 12-hour times with AM or PM.
        assertTrue(texts(page, ViewIds.frn_id_text_effected_time).get(0).matches(".*, 02:00 PM .*, 03:00 PM .*"));
        pages.setCurrentItem(1);
        // Switching to the second page shows the watch.
        AppConfigs.await(() -> texts(pages, ViewIds.frn_text_title).contains("SEVERE THUNDERSTORM WATCH"));
    }

    @Test
    public void searchedPlaceIsSavedAndListedOnTheWeatherScreen() throws Exception {
        // Counts every request to the location search host.
        count("weatherapi.newsvendor.example", null);
        WeatherActivity weather = weatherScreen(Screens.openHome()).get();
        pickLocation(weather, "Add location");
        Intent search = shadowOf(weather).getNextStartedActivityForResult().intent;
        assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());

        SearchLocationActivity screen = Robolectric.buildActivity(SearchLocationActivity.class, search).setup().get();
        Toolbar toolbar = screen.findViewById(ViewIds.frn_toolbar);
        SearchView query = (SearchView) toolbar.getMenu().findItem(ViewIds.frn_menu_search).getActionView();
        // setQuery with false updates the text without submitting, so only the query-change path
        // runs.
        query.setQuery("d", false);
        query.setQuery("den", false);
        RecyclerView results = screen.findViewById(ViewIds.frn_recycler_view_locations);
        AppConfigs.await(() -> results.getChildCount() > 0);
        // typed within the half second, the two make one search
        assertEquals(1, asked.get("weatherapi.newsvendor.example").get());
        assertEquals(Arrays.asList("Denver, CO"), texts(results, ViewIds.frn_text_location));
        results.getChildAt(0).performClick();

        // Picking a result finishes the search screen and saves the place as JSON.
        assertTrue(screen.isFinishing());
        // The saved entry keeps the postal code of the picked place.
        assertEquals("80202", JsonParser.parseString(PrefUtils.getPref("user_saved_locations", ""))
                .getAsJsonArray().get(0).getAsJsonObject().get("postalCode").getAsString());
        // back on the weather screen, the location list shows the place
        shadowOf(weather).receiveResult(search, Activity.RESULT_OK, null);
        // The list now holds the saved place, and picking it loads its weather.
        pickLocation(weather, "Denver, CO");
        // a saved place has no point: WSI is asked for its postal code
        AppConfigs.await(() -> texts(weather.findViewById(ViewIds.frn_container),
                ViewIds.frn_text_weather_condition_temperature).contains("41°"));
        // A saved place is not the default, so the description offers to make it one.
        assertEquals("Make default", text(weather, ViewIds.frn_text_location_description));
        // nor a map
        assertFalse(blocks(weather).contains("RadarBlock"));
    }

    @Test
    public void savedPlaceRemovedLeavesTheSavedListAndTheConfig() {
        // One saved, removable place, stored before the screen opens.
        PrefUtils.setPref("user_saved_locations", "[{\"name\":\"Denver, CO\",\"postalCode\":\"80202\",\"removable\":true}]");
        WeatherActivity weather = weatherScreen(Screens.openHome()).get();
        // Opens the location list.
        weather.findViewById(ViewIds.frn_layout_location).performClick();
        ListView locations = weather.findViewById(ViewIds.frn_list_locations);
        AppConfigs.await(() -> texts(locations, ViewIds.frn_text_location).contains("Denver, CO"));

        // the saved place, fourth after the device's own location, is the only one with a remove button
        locations.getChildAt(3).findViewById(ViewIds.frn_image).performClick();

        // Removing the place empties the saved list.
        assertEquals("[]", PrefUtils.getPref("user_saved_locations", ""));
        // The config's conditions locations stay at three, so the saved place was never added to
        // them.
        assertEquals(3, AppConfigManager.getInstance().getAppConfig().currentConditionsLocations.size());
        // The list rebinds without the place: own location, the two configured places and the add
        // row.
        AppConfigs.await(() -> texts(locations, ViewIds.frn_text_location)
                .equals(Arrays.asList("My location", "Atlanta", "Athens", "Add location")));
    }

    @Test
    public void myLocationAsksForTheDevicesFix() throws Exception {
        List<String> places = new ArrayList<>();
        WeatherService weather = new WeatherService();
        app.server.register(WSI, exchange -> {
            // Records the location query of each WSI request.
            places.add(exchange.query.get("location"));
            weather.handle(exchange);
        });
        // Both location permissions are granted before the screen asks for a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.95);
        fix.setLongitude(-83.38);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow returns this as the last known GPS location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        WeatherActivity screen = weatherScreen(Screens.openHome()).get();

        // the launch put the device's own location first in the list
        pickLocation(screen, "My location");

        // The app's own LatLng type formats the point, so the expected query matches whatever
        // format it writes.
        String point = new com.sydania.news.core.model.weather.LatLng(33.95, -83.38).toString();
        // Waits for a WSI request made at the device's point.
        AppConfigs.await(() -> places.contains(point));
        assertEquals("My location", text(screen, ViewIds.frn_text_location_name));
    }

    @Test
    public void placeMadeDefaultIsKeptAndTheOtherWeatherScreensFollow() throws Exception {
        FranklyNewsActivity home = Screens.openHome();
        // home's own weather tab
        ((TabLayout) home.findViewById(ViewIds.frn_tabs)).getTabAt(3).select();
        // Before the change, home's weather tab shows the default, Atlanta.
        AppConfigs.await(() -> texts(home.findViewById(ViewIds.frn_container), ViewIds.frn_text_location_name)
                .contains("Atlanta"));
        WeatherActivity weather = weatherScreen(home).get();

        pickLocation(weather, "Athens");
        // A place that is not the default offers Make default.
        AppConfigs.await(() -> text(weather, ViewIds.frn_text_location_description).equals("Make default"));
        // The description text itself acts as the button.
        weather.findViewById(ViewIds.frn_text_location_description).performClick();

        assertEquals("Your default location", text(weather, ViewIds.frn_text_location_description));
        // The choice is stored by name under selected_location.
        assertEquals("Athens", PrefUtils.getPref("selected_location", ""));
        // Home's weather tab, still open, follows the new default to Athens.
        AppConfigs.await(() -> texts(home.findViewById(ViewIds.frn_container), ViewIds.frn_text_location_name)
                .contains("Athens"));
    }

    @Test
    public void homeSubscribesToSevereWeatherPushesForTheSelectedPostalCode() throws Exception {
        PlatformService platform = new PlatformService();
        app.server.register(PlatformService.HOST, platform);
        // Opening home subscribes the user for the selected location.
        Screens.openHome();
        String key = UserSession.getInstance().getUser().getId() + "/weather";
        AppConfigs.await(() -> platform.subscriptions.containsKey(key));

        // The topic is postal code 30303 with an F prefix, and the same string is set as an Urban
        // Airship tag.
        assertEquals("{\"topics\":[\"F30303\"]}", platform.subscriptions.get(key).toString());
        assertTrue(UAirship.shared().getPushManager().getTags().contains("F30303"));
    }

    @Test
    public void aLocationWithoutPostalCodeIsSubscribedByTheNearestPlaces() throws Exception {
        Screens.openHome();
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        // Index 2 of the conditions locations is Athens in this config.
        config.setSelectedLocation(config.currentConditionsLocations.get(2));
        // With no postal code, the helper has only the location's point to work from.
        config.getSelectedLocation().postalCode = null;

        SevereWeatherPushHelper.subscribeSevereWeatherPush();

        // Athens' point is geocoded to its postal code, which the location keeps
        AppConfigs.await(() -> UAirship.shared().getPushManager().getTags().contains("F30601"));
        // The geocoded code is also written back onto the selected location.
        assertEquals("30601", config.getSelectedLocation().postalCode);
    }
}
