/*
 * Builds a forecast request for one query, fetches it through ServerOverride and turns the XML
 * into a WeatherReport. parse builds the URL and opens the connection. read walks the start tags
 * and dispatches on the element name, while readObservation, readDay and the helpers text, number,
 * decimal and date fill the model objects from attributes. Each successful report is stored in a
 * static map under its query, shared by all instances and threads, and getWeatherForecast reads
 * that map without fetching.
 */
package com.sydania.news.weather2;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.sydania.news.core.model.weather.City;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.network.ServerOverride;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The WSI forecast for one place, asked by coordinates ("lat,lng"), a zip code or a postal code,
 * as plain XML:
 * <pre>
 * &lt;forecast&gt;
 *   &lt;city id name timeZone/&gt;
 *   &lt;current temperatureF temperatureC dewPointF dewPointC humidity heatIndexF heatIndexC
 *     windChillF windChillC feelsLikeF feelsLikeC windSpeedMph windGustSpeedMph
 *     windDirectionDegree windDirectionCardinal visibility pressure sky iconCode
 *     threeHoursPrecipitation sixHoursPrecipitation twentyFourHoursPrecipitation
 *     twentyFourHrMin twentyFourHrMax/&gt;
 *   &lt;hour validDate dayOfWeek temperatureF temperatureC iconCode precipitationChance windSpeedMph/&gt;...
 *   &lt;day dayOfWeek highTemperatureF highTemperatureC lowTemperatureF lowTemperatureC iconCode
 *     precipitationChance windSpeedMph sunrise sunset moonrise moonset moonPhase/&gt;...
 *   &lt;alert type headline countyName countyFips stateAbbr startTime endTime&gt;description&lt;/alert&gt;...
 * &lt;/forecast&gt;
 * </pre>
 * Times read "yyyy-MM-dd'T'HH:mm:ssZ". Each report parsed is kept by its query, so the alerts
 * screen finds it again with the same query.
 */
public final class WeatherForecastProvider {

    /**
     * Requests go here unless the ServerOverride property reroutes them to its base, with this
     * host moved into the path.
     */
    private static final String FORECAST_URL = "https://wsi-forecast.example/v1/forecast";
    /**
     * Static and concurrent, so a report parsed on any thread or by any instance is visible to
     * getWeatherForecast. A failed parse leaves the earlier report for that query in place.
     */
    private static final Map<String, WeatherReport> forecastsByQuery = new ConcurrentHashMap<>();

    /**
     * The map key as well as the request value, so getWeatherForecast must be given exactly the
     * same string.
     */
    private final String query;
    private final boolean useZipcode;

    /**
     * Coordinates are always sent as coordinates; the flag only tells how a text query is read.
     */
    public WeatherForecastProvider(LatLng location, boolean useZipcode) {
        this(location.toString(), false);
    }

    /**
     * With useZipcode the text is sent as a zip code, otherwise as a place (a postal code or
     * coordinates).
     */
    public WeatherForecastProvider(String location, boolean useZipcode) {
        this.query = location;
        this.useZipcode = useZipcode;
    }

    /**
     * The last report parsed for the query, or null when none was.
     */
    public static WeatherReport getWeatherForecast(String query) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        return query == null ? null : forecastsByQuery.get(query);
    }

    /**
     * Blocks while the forecast is fetched; the alerts' county suffix needs the context.
     */
    public WeatherReport parse(Context context, String key, String affiliateId)
            throws IOException, XmlPullParserException, ParseException {
        // Uri.Builder percent-encodes each value. The query goes under zip or location as the flag
        // says, followed by key and affiliate.
        String url = Uri.parse(FORECAST_URL).buildUpon()
                .appendQueryParameter(useZipcode ? "zip" : "location", query)
                .appendQueryParameter("key", key)
                .appendQueryParameter("affiliate", affiliateId)
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerOverride.url(url)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Only a fully parsed report is cached: an IOException, XmlPullParserException or
            // ParseException from read skips the put, and the finally block still disconnects.
            WeatherReport report = read(context, in);
            forecastsByQuery.put(query, report);
            return report;
        } finally {
            connection.disconnect();
        }
    }

    private static WeatherReport read(Context context, InputStream in)
            throws IOException, XmlPullParserException, ParseException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        WeatherReport report = new WeatherReport();
        // Only start tags matter, and every value comes from attributes except the alert's text.
        // Names are matched exactly, with no prefix stripping. Unknown elements, the forecast root
        // among them, fall to default.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "city":
                    City city = new City();
                    city.setId(text(parser, "id"));
                    city.setName(text(parser, "name"));
                    city.setTimeZone(number(parser, "timeZone"));
                    report.setCity(city);
                    break;
                case "current":
                    report.setCurrentObservation(readObservation(parser));
                    break;
                // Hours and days are added one per element, in document order.
                case "hour":
                    HourForecast hour = new HourForecast();
                    hour.setValidDateLocal(date(parser, "validDate"));
                    hour.setDayOfWeek(text(parser, "dayOfWeek"));
                    hour.setTemperatureF(number(parser, "temperatureF"));
                    hour.setTemperatureC(number(parser, "temperatureC"));
                    hour.setIconCode(number(parser, "iconCode"));
                    hour.setPrecipitationChange(number(parser, "precipitationChance"));
                    // Here, in readObservation and in readDay, windSpeedMph is passed on as the
                    // raw attribute string, not parsed.
                    hour.setWindSpeedMph(text(parser, "windSpeedMph"));
                    report.addHourForecast(hour);
                    break;
                case "day":
                    report.addDailyForecast(readDay(parser));
                    break;
                case "alert":
                    WeatherAlert alert = new WeatherAlert();
                    alert.setType(text(parser, "type"));
                    alert.setHeadline(text(parser, "headline"));
                    alert.setCountyName(text(parser, "countyName"));
                    alert.setCountyFips(text(parser, "countyFips"));
                    alert.setStateAbbr(text(parser, "stateAbbr"));
                    alert.setStartTime(date(parser, "startTime"));
                    alert.setEndTime(date(parser, "endTime"));
                    // Every attribute must be read before this call. nextText consumes the alert's
                    // text and leaves the parser on the alert's end tag, where attributes are no
                    // longer available. The loop's next() then moves past that tag. An alert with
                    // child elements makes nextText throw XmlPullParserException.
                    alert.setDescription(parser.nextText());
                    // This is the only use of the Context passed down from parse.
                    alert.setCountySuffix(context);
                    report.addWeatherAlert(alert);
                    break;
                default:
                    break;
            }
        }
        return report;
    }

    /**
     * Called on the current start tag. It reads attributes only and does not move the parser, so
     * the main loop continues with the next event.
     */
    private static CurrentObservation readObservation(XmlPullParser parser) {
        CurrentObservation observation = new CurrentObservation();
        observation.setTemperatureF(number(parser, "temperatureF"));
        observation.setTemperatureC(number(parser, "temperatureC"));
        observation.setDewPointF(number(parser, "dewPointF"));
        observation.setDewPointC(number(parser, "dewPointC"));
        observation.setHumidity(number(parser, "humidity"));
        observation.setHeatIndexF(number(parser, "heatIndexF"));
        observation.setHeatIndexC(number(parser, "heatIndexC"));
        observation.setWindChillF(number(parser, "windChillF"));
        observation.setWindChillC(number(parser, "windChillC"));
        observation.setFeelsLikeF(number(parser, "feelsLikeF"));
        observation.setFeelsLikeC(number(parser, "feelsLikeC"));
        observation.setWindSpeedMph(text(parser, "windSpeedMph"));
        observation.setWindGustSpeedMph(text(parser, "windGustSpeedMph"));
        observation.setWindDirectionDegree(number(parser, "windDirectionDegree"));
        observation.setWindDirectionCardinal(text(parser, "windDirectionCardinal"));
        // Visibility, pressure and the precipitation totals are floats, so a pressure of 29.92
        // parses to 29.92f. The other numeric readings must be whole numbers.
        observation.setVisibility(decimal(parser, "visibility"));
        observation.setPressure(decimal(parser, "pressure"));
        observation.setSky(text(parser, "sky"));
        observation.setIconCode(number(parser, "iconCode"));
        observation.setThreeHoursPrecipitation(decimal(parser, "threeHoursPrecipitation"));
        observation.setSixHoursPrecipitation(decimal(parser, "sixHoursPrecipitation"));
        observation.setTwentyFourHoursPrecipitation(decimal(parser, "twentyFourHoursPrecipitation"));
        observation.setTwentyFourHrMin(text(parser, "twentyFourHrMin"));
        observation.setTwentyFourHrMax(text(parser, "twentyFourHrMax"));
        return observation;
    }

    /**
     * A malformed sun or moon time throws ParseException, which fails the whole report.
     */
    private static DailyForecast readDay(XmlPullParser parser) throws ParseException {
        DailyForecast day = new DailyForecast();
        day.setDayOfWeek(text(parser, "dayOfWeek"));
        day.setHighTemperatureF(number(parser, "highTemperatureF"));
        day.setHighTemperatureC(number(parser, "highTemperatureC"));
        day.setLowTemperatureF(number(parser, "lowTemperatureF"));
        day.setLowTemperatureC(number(parser, "lowTemperatureC"));
        day.setIconCode(number(parser, "iconCode"));
        day.setPrecipitationChance(number(parser, "precipitationChance"));
        day.setWindSpeedMph(text(parser, "windSpeedMph"));
        day.setSunrise(date(parser, "sunrise"));
        day.setSunset(date(parser, "sunset"));
        day.setMoonrise(date(parser, "moonrise"));
        day.setMoonset(date(parser, "moonset"));
        day.setMoonPhaseText(text(parser, "moonPhase"));
        return day;
    }

    private static String text(XmlPullParser parser, String name) {
        // Returns null when the attribute is absent.
        return parser.getAttributeValue(null, name);
    }

    private static int number(XmlPullParser parser, String name) {
        String value = text(parser, name);
        // A missing attribute gives 0, the same as an explicit zero. Spaces are trimmed first, so
        // " 72 " gives 72. A value such as 72.5 or an empty string makes Integer.parseInt throw
        // NumberFormatException, which is unchecked and propagates out of parse.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private static float decimal(XmlPullParser parser, String name) {
        String value = text(parser, name);
        // A missing attribute gives 0f. The value is trimmed as in number, and an unparseable one
        // throws NumberFormatException.
        return value == null ? 0f : Float.parseFloat(value.trim());
    }

    private static Date date(XmlPullParser parser, String name) throws ParseException {
        String value = text(parser, name);
        // A new formatter is built on each call, because SimpleDateFormat keeps parse state in the
        // instance and can't be shared between threads. Z expects an offset such as -0500. The
        // value is not trimmed, and text that doesn't match throws ParseException instead of
        // giving null.
        return value == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value);
    }
}
