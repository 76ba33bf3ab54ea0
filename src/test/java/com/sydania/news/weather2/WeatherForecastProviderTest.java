/*
 * Tests WeatherForecastProvider, built from coordinates or from a zip or postal code plus a
 * boolean, whose parse(context, key, affiliate) returns a WeatherReport from canned responses. A
 * successful parse is kept in a static store, which getWeatherForecast reads back by query: the
 * coordinates joined as "lat,lng", or the code itself. A refused request throws IOException and
 * stores nothing. Reports carry Celsius values next to Fahrenheit ones.
 */
package com.sydania.news.weather2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sydania.news.ServerRule;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import stubs.server.WeatherService;

/** The WSI forecast (WeatherForecastProvider) and the alerts screen's lookup of it by query. */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ServerRule standIn = new ServerRule(WeatherService::register);

    @Test
    public void conditionsForecastsSunMoonAndAlertsAreKeptByTheLocationQuery() throws Exception {
        WeatherReport report = new WeatherForecastProvider(new LatLng(33.75, -84.39), false)
                .parse(context, "wsi-key", "affiliate");

        assertEquals("Atlanta", report.getCity().getName());
        CurrentObservation now = report.getCurrentObservation();
        assertEquals(84, now.getTemperatureF());
        // This agrees with 84°F rounded: (84 − 32) × 5 / 9 ≈ 28.9, giving 29.
        assertEquals(29, now.getTemperatureC());
        assertEquals(88, now.getHeatIndexF());
        assertEquals(75, now.getIconCode());
        assertEquals(29.98f, now.getPressure(), 0.001f);
        assertEquals(6, report.getHourForecasts().size());
        assertEquals("2025-06-02 17:00", WdtWeatherParserTest.utc(report.getHourForecasts().get(2).getValidDateLocal()));
        DailyForecast today = report.getTodayForecast();
        // 31°C matches an 88°F high: (88 − 32) × 5 / 9 ≈ 31.1.
        assertEquals(31, today.getHighTemperatureC());
        assertEquals("2025-06-03 00:45", WdtWeatherParserTest.utc(today.getSunset()));
        assertEquals("Waxing Gibbous", today.getMoonPhaseText());

        List<WeatherAlert> alerts = report.getWeatherAlerts();
        assertEquals(2, alerts.size());
        assertEquals("warning", alerts.get(0).getCategory());
        assertEquals("watch", alerts.get(1).getCategory());
        assertEquals("Fulton", alerts.get(0).getCountyName());
        // The query the weather screen and the home page build for the alerts screen.
        String query = String.valueOf(33.75).concat(",").concat(String.valueOf(-84.39));
        // assertSame shows the store holds the very report object that parse returned.
        assertSame(report, WeatherForecastProvider.getWeatherForecast(query));
    }

    @Test
    public void aZipOrPostalCodeAsksForThatCity() throws Exception {
        // Each call stores its report under the code it was built from, and the lookup below
        // relies on that.
        assertEquals("Denver", new WeatherForecastProvider("80202", false).parse(context, "wsi-key", "affiliate")
                .getCity().getName());
        assertEquals("Atlanta", new WeatherForecastProvider("30303", true).parse(context, "wsi-key", "affiliate")
                .getCity().getName());
        // The Denver report stored under "80202" by the first call is read back; here the first
        // alert's type is checked rather than its headline.
        assertEquals("Winter Storm Warning", WeatherForecastProvider.getWeatherForecast("80202").getWeatherAlerts().get(0).getType());
    }

    @Test
    public void aRefusedRequestFailsAndKeepsNothing() throws Exception {
        try {
            // An empty key is refused, so parse must throw and fail() is never reached.
            new WeatherForecastProvider("30601", false).parse(context, "", "affiliate");
            fail();
        } catch (IOException expected) {
            // A failed parse leaves nothing under the code, so the lookup gives null.
            assertNull(WeatherForecastProvider.getWeatherForecast("30601"));
        }
    }
}
