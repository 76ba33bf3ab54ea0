/*
 * Exercises WdtWeatherParser against canned responses: the synchronous parseWeatherConditions and
 * parseWeatherAlerts calls, and the asynchronous parse(listener), which hands reports on through
 * the main looper. WeatherIconLookup tables are defined before parsing: the icon assets for every
 * test, and the alert phenomenon and significance maps only in parseUntilAlerts. Alerts are also
 * read back through the static getWeatherAlerts lookup, keyed by a "lat,lng" query string, so a
 * parse leaves state that a later lookup sees. Times are compared in UTC through utc.
 */
package com.sydania.news.weather2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sydania.news.ServerRule;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubs.server.WeatherService;

/** Current conditions and forecasts from the WDT feed, as WeatherLoader and FeedFetcher fetch them. */
@RunWith(RobolectricTestRunner.class)
public class WdtWeatherParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ServerRule standIn = new ServerRule(WeatherService::register);

    @Before
    public void start() throws Exception {
        // Both icon asset tables are set before each test; the icon codes asserted below come out
        // of parses made with these in place.
        WeatherIconLookup.defineWsiAssets();
        WeatherIconLookup.defineWdtAssets();
    }

    /**
     * Formats at minute precision in UTC, so time assertions here and in the other weather tests
     * don't depend on the default zone; a new SimpleDateFormat per call because that class is not
     * thread-safe.
     */
    static String utc(java.util.Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @Test
    public void conditionsHourlyDailyAndSunAndMoonComeFromTheNearestStation() {
        WeatherReport report = new WdtWeatherParser(context, new LatLng(33.75, -84.39), "app", "secret")
                .parseWeatherConditions();

        assertEquals("Atlanta", report.getCity().getName());
        CurrentObservation now = report.getCurrentObservation();
        assertEquals(84, now.getTemperatureF());
        assertEquals(66, now.getDewPointF());
        assertEquals(55, now.getHumidity());
        // Wind speed comes back as text, unlike the numeric temperatures and direction.
        assertEquals("9", now.getWindSpeedMph());
        assertEquals(225, now.getWindDirectionDegree());
        assertEquals("SW", now.getWindDirectionCardinal());
        assertEquals(29.98f, now.getPressure(), 0.001f);
        assertEquals(88, now.getFeelsLikeF());
        assertEquals("Partly Cloudy", now.getSky());
        assertEquals(75, now.getIconCode());

        List<HourForecast> hours = report.getHourForecasts();
        assertEquals(6, hours.size());
        assertEquals("2025-06-02 15:00", utc(hours.get(0).getValidDateLocal()));
        assertEquals(40, hours.get(2).getPrecipitationChange());

        List<DailyForecast> days = report.getDailyForecasts();
        assertEquals(3, days.size());
        DailyForecast today = report.getTodayForecast();
        assertEquals(88, today.getHighTemperatureF());
        assertEquals(70, today.getLowTemperatureF());
        assertEquals(96, today.getIconCode());
        assertEquals("2025-06-02 10:27", utc(today.getSunrise()));
        // Sunset and moonset fall on the next UTC day, after sunrise and moonrise on the first.
        assertEquals("2025-06-03 00:45", utc(today.getSunset()));
        assertEquals("2025-06-02 15:10", utc(today.getMoonrise()));
        assertEquals("2025-06-03 03:20", utc(today.getMoonset()));
        assertEquals("Waxing Gibbous", today.getMoonPhaseText());
        // The second day's phase is the string "N/A", not null.
        assertEquals("N/A", days.get(1).getMoonPhaseText());
    }

    @Test
    public void feelsLikeDecidesHeatIndexAndWindChillAndHourlyWindowsNeedEnoughHours() {
        // Atlanta: feels 88 (heat index), six hours (3- and 6-hour windows, no 24-hour one).
        CurrentObservation hot = new WdtWeatherParser(context, new LatLng(33.75, -84.39), "app", "secret")
                .parseWeatherConditions().getCurrentObservation();
        // A zero, not null, marks whichever of heat index and wind chill does not apply.
        assertEquals(88, hot.getHeatIndexF());
        assertEquals(0, hot.getWindChillF());
        assertEquals("12", hot.getWindGustSpeedMph());
        assertEquals(40f, hot.getThreeHoursPrecipitation(), 0f);
        assertEquals(30f, hot.getSixHoursPrecipitation(), 0f);
        assertEquals(0f, hot.getTwentyFourHoursPrecipitation(), 0f);

        // Denver: feels 34 (wind chill), two hours (no window at all).
        CurrentObservation cold = new WdtWeatherParser(context, new LatLng(39.7, -105.0), "app", "secret")
                .parseWeatherConditions().getCurrentObservation();
        assertEquals(0, cold.getHeatIndexF());
        assertEquals(34, cold.getWindChillF());
        // Two hours are too few even for the 3-hour window, so it reads 0, like the 24-hour value
        // above.
        assertEquals(0f, cold.getThreeHoursPrecipitation(), 0f);
    }

    @Test
    public void withoutCredentialsTheFeedRefusesAndThereIsNoReport() {
        // Empty credentials make parseWeatherConditions return null instead of throwing.
        assertNull(new WdtWeatherParser(context, new LatLng(33.75, -84.39), "", "").parseWeatherConditions());
    }

    @Test
    public void aResponseWithoutTheLocationSectionGivesNoReport() {
        // Replacing the feed host's handler with an empty JSON object leaves out the location
        // section; JUnit makes a new rule for each test, so this override doesn't reach other
        // tests.
        standIn.server.register("skywisefeeds.wdtinc.com", exchange -> exchange.respond(200, "application/json", "{}"));

        assertNull(new WdtWeatherParser(context, new LatLng(33.75, -84.39), "app", "secret").parseWeatherConditions());
    }

    /**
     * Starts the asynchronous parse and polls until a report carrying alerts has been handed on,
     * or 500 rounds of about 10 ms pass; on a timeout it returns null or a report without alerts.
     */
    private WeatherReport parseUntilAlerts(LatLng point) throws InterruptedException {
        // These alert tables are defined only here, for the tests that read alert categories.
        WeatherIconLookup.defineWdtPhenomenonMap();
        WeatherIconLookup.defineWdtSignificanceMap();
        // A one-element array lets the anonymous listener store the report, because a captured
        // local must be effectively final.
        WeatherReport[] parsed = {null};
        new WdtWeatherParser(context, point, "app", "secret").parse(new WdtWeatherParser.ParseListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onParsed(WeatherReport data) {
                parsed[0] = data;
            }
        });
        // Conditions and alerts arrive apart; the last report handed on carries both.
        for (int i = 0; i < 500 && (parsed[0] == null || parsed[0].getWeatherAlerts() == null); i++) {
            // Idling the main looper runs the callbacks posted to it, so onParsed is delivered;
            // the sleep leaves time between rounds for any other work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return parsed[0];
    }

    @Test
    public void alertsComeWithTheConditionsAndStayFoundByTheLocationQuery() throws Exception {
        WeatherReport report = parseUntilAlerts(new LatLng(33.75, -84.39));

        List<WeatherAlert> alerts = report.getWeatherAlerts();
        assertEquals(2, alerts.size());
        assertEquals("Tornado Warning", alerts.get(0).getHeadline());
        assertEquals("warning", alerts.get(0).getCategory());
        assertEquals("Severe Thunderstorm Watch", alerts.get(1).getHeadline());
        assertEquals("Fulton", alerts.get(1).getCountyName());
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Formatted in the default zone, unlike utc, so this end time is checked as local time.
        assertEquals("2025-06-02 15:00", local.format(alerts.get(0).getEndTime()));
        // String.valueOf(33.75) gives "33.75" and String.valueOf(-84.39) gives "-84.39", so the
        // key is "33.75,-84.39".
        String query = String.valueOf(33.75).concat(",").concat(String.valueOf(-84.39));
        // The static lookup returns a list equal to the report's, so the alerts stay reachable
        // after parsing.
        assertEquals(alerts, WdtWeatherParser.getWeatherAlerts(query));
    }

    @Test
    public void aPlaceWithoutAlertsGetsAnEmptyListAsTheHomePageFetchesIt() {
        // The synchronous alerts call: a place with no alerts gets an empty list, not null.
        List<WeatherAlert> alerts = new WdtWeatherParser(context, new LatLng(45.0, -100.0), "app", "secret")
                .parseWeatherAlerts();

        assertEquals(0, alerts.size());
        // The key is written out; String.valueOf(45.0) is "45.0", which matches the format built
        // in the previous test.
        assertEquals(alerts, WdtWeatherParser.getWeatherAlerts("45.0,-100.0"));
    }
}
