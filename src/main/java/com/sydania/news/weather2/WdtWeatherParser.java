/*
 * Fetches current conditions and alerts for one location from a WDT weather service over Retrofit,
 * and maps the responses into WeatherReport, forecast and WeatherAlert models. parse sends both
 * requests at once. Each callback stores its half in instance fields, and whichever response
 * arrives second attaches the alerts to the report and calls the listener's onParsed; a failed or
 * unusable conditions response calls onError instead. Parsed alerts are also kept in a static map
 * keyed by location, which getWeatherAlerts reads back from a "latitude,longitude" string.
 * parseWeatherAlerts and parseWeatherConditions do the same fetches synchronously, and the nested
 * document classes are the XML (alerts) and JSON (conditions) shapes the responses are read into.
 */
package com.sydania.news.weather2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.core.model.weather.City;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.core.network.endpoint.WdtApiInterface;
import com.sydania.news.network.retrofit.FeedClients;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WdtWeatherParser {
    private static final String TAG = "c";
    /**
     * Shared by every instance and keyed by LatLng equality. parse removes a location's entry when
     * it starts and the alert callback puts it back, so a lookup made between the two returns
     * null.
     */
    private static Map<LatLng, List<WeatherAlert>> alertsCache = new HashMap<>(1);

    private Context context;
    private LatLng location;
    /**
     * weatherData and alerts hold the two halves of the current parse, with null meaning that half
     * has not arrived yet; parse resets both so results from an earlier request are never combined
     * with new ones.
     */
    private WeatherReport weatherData = null;
    private List<WeatherAlert> alerts = null;
    private String clientId = "";
    private String clientSecret = "";

    /**
     * The calls are kept so cancel can reach them; each new fetch overwrites the stored call.
     */
    private Call<WdtConditionsDocument> conditionsCall;
    private Call<WdtAlertsDocument> alertsCall;
    private ParseListener listener;

    /**
     * Creates a parser for the given location using the given WDT credentials
     */
    public WdtWeatherParser(Context context, LatLng location, String clientId, String clientSecret) {
        this.context = context;
        this.location = location;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * The key is the location as "latitude,longitude", read back into the LatLng the cache is
     * keyed by.
     */
    public static List<WeatherAlert> getWeatherAlerts(String key) {
        // Example: "40.5,-73.9" splits into two parts and becomes LatLng(40.5, -73.9). The parsed
        // doubles must equal the cached LatLng's exactly to find an entry. A key without a comma
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        String[] point = key.split(",");
        return alertsCache.get(new LatLng(Double.parseDouble(point[0]), Double.parseDouble(point[1])));
    }

    /**
     * Parse the weather alerts from the given response
     */
    private List<WeatherAlert> parseAlerts(Response<WdtAlertsDocument> responseAlerts) {
        // The result is never null: it is an empty list when the response, its body or its alert
        // list is missing. deliverAlerts relies on this, because deliverConditions treats a null
        // alerts field as "not arrived yet".
        List<WeatherAlert> alerts = new ArrayList<>();
        if (null != responseAlerts) {
            WdtAlertsDocument weatherAlertDocument = responseAlerts.body();
            if (weatherAlertDocument != null) {
                List<WdtAlertsDocument.WdtActiveAlert> weatherAlerts = weatherAlertDocument.alerts;
                if (weatherAlerts != null) {
                    for (WdtAlertsDocument.WdtActiveAlert wdtAlert : weatherAlerts) {
                        WeatherAlert alert = new WeatherAlert();
                        String signif = WeatherIconLookup.getWdtSignificance(wdtAlert.eventCode);
                        String pheno = WeatherIconLookup.getWdtPhenomenon(wdtAlert.eventCode);
                        // The phenomenon comes first and the significance second, joined by one
                        // space, so values A and B give "A B". An empty or null phenomenon leaves
                        // a headline that starts with a space.
                        alert.setHeadline((TextUtils.isEmpty(pheno) ? "" : pheno) + " " + signif);
                        alert.setType(alert.getHeadline());
                        try {
                            // If the expiry time does not parse, the end time is left unset but
                            // the alert is still added.
                            alert.setEndTime(parseLocalDate(wdtAlert.expiresTime));
                        } catch (ParseException e) {
                            Log.e(TAG, "Error parsing wdt alert date");
                        }
                        alert.setStartTime(null);
                        // For "Kings, NY" the county becomes "Kings". split returns an empty array
                        // only when areaName is made of commas alone, and then the raw string is
                        // used.
                        String[] splits = wdtAlert.areaName.split(",");
                        if (splits.length > 0) {
                            alert.setCountyName(splits[0]);
                        } else {
                            alert.setCountyName(wdtAlert.areaName);
                        }
                        alert.setCountyFips("0");
                        alert.setCountySuffix(context);
                        alert.setDescription(wdtAlert.description);
                        alerts.add(alert);
                    }
                }
            }
        }
        return alerts;
    }

    /**
     * Returns null when the response, the body or any required section is absent;
     * deliverConditions turns that null into onError.
     */
    private WeatherReport parseConditions(Response<WdtConditionsDocument> responseWeather) {
        // Parse weather forecast

        if (null != responseWeather) {
            WdtConditionsDocument weatherDocument = responseWeather.body();

            if (weatherDocument != null && weatherDocument.location != null
                    && weatherDocument.location.hourlySummaries != null
                    && weatherDocument.location.hourlySummaries.hourlySummary != null
                    && weatherDocument.location.dailySummaries != null
                    && weatherDocument.location.dailySummaries.dailySummary != null) {
                WeatherReport weatherReport = new WeatherReport();

                City city = new City();
                // The attributes object is not among the checked sections; the city name comes
                // from the "@attributes" key of the location.
                city.setName(weatherDocument.location.attributes.cityName);
                weatherReport.setCity(city);
                HourForecast forecast;
                List<HourForecast> hourForecasts = new ArrayList<>();
                // The body, its location and the hourly and daily sections and lists are checked
                // above; a missing one is logged as empty data and reported as an error.
                for (WdtConditionsDocument.WdtHourlySection.WdtHourlyEntry forecastEntry : weatherDocument.location.hourlySummaries.hourlySummary) {
                    forecast = new HourForecast();
                    forecast.setDayOfWeek(forecastEntry.dayOfWeek);
                    forecast.setTemperatureF(forecastEntry.tempF);
                    forecast.setIconCode(WeatherIconLookup.getWdtIcon(forecastEntry.weatherCode, forecastEntry.dayNight));
                    forecast.setPrecipitationChange(forecastEntry.precipitationChance);
                    forecast.setWindSpeedMph(String.valueOf(forecastEntry.windSpeedMph));
                    try {
                        // Hourly times arrive as UTC strings and are stored as the valid local
                        // date. A bad time leaves the date unset, but the entry is still added.
                        forecast.setValidDateLocal(parseUtcDate(forecastEntry.time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    hourForecasts.add(forecast);
                }
                weatherReport.setHourForecasts(hourForecasts);
                DailyForecast dayForecast;
                List<DailyForecast> dayForecasts = new ArrayList<>();
                for (WdtConditionsDocument.WdtDailySection.WdtDailyEntry forecastEntry : weatherDocument.location.dailySummaries.dailySummary) {
                    dayForecast = new DailyForecast();
                    dayForecast.setDayOfWeek(forecastEntry.dayOfWeek);
                    dayForecast.setHighTemperatureF(forecastEntry.maxTempF);
                    dayForecast.setLowTemperatureF(forecastEntry.minTempF);
                    // Daily icons always use the "day" variant, whatever the time of day.
                    dayForecast.setIconCode(WeatherIconLookup.getWdtIcon(forecastEntry.weatherCode, "day"));
                    dayForecast.setWindSpeedMph(String.valueOf(forecastEntry.windSpeedMph));
                    dayForecast.setPrecipitationChance(forecastEntry.precipitationChance);
                    // Every day gets the "N/A" placeholder. Only the first day is given a real
                    // phase below, taken from the current observation.
                    dayForecast.setMoonPhaseText("N/A");
                    // The four solar and lunar times share one try block, so a bad sunrise also
                    // skips the sunset, moonrise and moonset setters for that day.
                    try {
                        dayForecast.setSunrise(parseUtcDate(forecastEntry.sunrise));
                        dayForecast.setSunset(parseUtcDate(forecastEntry.sunset));
                        dayForecast.setMoonrise(parseUtcDate(forecastEntry.moonrise));
                        dayForecast.setMoonset(parseUtcDate(forecastEntry.moonset));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dayForecasts.add(dayForecast);
                }
                int dayForecastsCount = dayForecasts.size();
                if (dayForecastsCount > 0) {
                    dayForecasts.get(0).setMoonPhaseText(weatherDocument.location.observation.moonPhase);
                }
                weatherReport.setDailyForecasts(dayForecasts);
                CurrentObservation observation = new CurrentObservation();
                WdtConditionsDocument.WdtObservation sfcOb = weatherDocument.location.observation;
                observation.setTemperatureF(sfcOb.tempF);
                // sfcOb is declared as the abstract WdtObservation. Dew point, humidity, wind,
                // pressure and feels-like come from its abstract methods, which the concrete type
                // of the observation field implements.
                observation.setDewPointF(sfcOb.dewPointF());
                observation.setHumidity(sfcOb.humidity());
                observation.setWindSpeedMph(String.valueOf(sfcOb.windSpeedMph()));
                observation.setWindDirectionDegree(sfcOb.windDirectionDegree());
                observation.setWindDirectionCardinal(sfcOb.windDirectionCardinal());
                List<WdtConditionsDocument.WdtDailySection.WdtDailyEntry> dailySummary = weatherDocument.location.dailySummaries.dailySummary;
                // The gust speed is taken from the first daily entry's wind speed, or 0 when there
                // are no daily entries.
                observation.setWindGustSpeedMph(String.valueOf(dailySummary.size() > 0 ? dailySummary.get(0).windSpeedMph : 0));
                observation.setPressure(sfcOb.pressure());
                observation.setVisibility(sfcOb.visibilityFt);
                int feelsLikeF = sfcOb.feelsLikeF();
                // The heat index is set only when feels-like is above 80: 85 gives 85, and 80
                // gives 0.
                observation.setHeatIndexF(feelsLikeF > 80 ? feelsLikeF : 0);
                // Wind chill is set only when feels-like is in the range [-148, 50): 30 gives 30,
                // 50 gives 0, and -150 gives 0.
                observation.setWindChillF(feelsLikeF < 50 && feelsLikeF >= -148 ? feelsLikeF : 0);
                observation.setFeelsLikeF(feelsLikeF);
                List<WdtConditionsDocument.WdtHourlySection.WdtHourlyEntry> hourlySummary = weatherDocument.location.hourlySummaries.hourlySummary;
                int hourlyCount = hourlySummary.size();
                // Hourly entries are treated as consecutive hours, so indexes 2, 5 and 23 are the
                // third, sixth and twenty-fourth hours. With 10 entries, the three-hour and
                // six-hour values are set and the 24-hour value is 0; with 2 entries, all three
                // are 0.
                if (hourlyCount >= 24) {
                    observation.setThreeHoursPrecipitation(hourlySummary.get(2).precipitationChance);
                    observation.setSixHoursPrecipitation(hourlySummary.get(5).precipitationChance);
                    observation.setTwentyFourHoursPrecipitation(hourlySummary.get(23).precipitationChance);
                } else if (hourlyCount >= 6) {
                    observation.setThreeHoursPrecipitation(hourlySummary.get(2).precipitationChance);
                    observation.setSixHoursPrecipitation(hourlySummary.get(5).precipitationChance);
                    observation.setTwentyFourHoursPrecipitation(0f);
                } else if (hourlyCount >= 3) {
                    observation.setThreeHoursPrecipitation(hourlySummary.get(2).precipitationChance);
                    observation.setSixHoursPrecipitation(0f);
                    observation.setTwentyFourHoursPrecipitation(0f);
                } else {
                    observation.setThreeHoursPrecipitation(0f);
                    observation.setSixHoursPrecipitation(0f);
                    observation.setTwentyFourHoursPrecipitation(0f);
                }
                observation.setIconCode(WeatherIconLookup.getWdtIcon(sfcOb.weatherCode, sfcOb.dayNight));
                observation.setSky(sfcOb.weatherText);
                weatherReport.setCurrentObservation(observation);
                return weatherReport;
            } else {
                Log.e(TAG, "WDT weather data is empty");
            }
        } else {
            Log.e(TAG, "WDT weather data is empty");
        }
        return null;
    }

    // Parses a "yyyy-MM-dd HH:mm:ss" timestamp in the default time zone
    private static Date parseLocalDate(String dtStart) throws ParseException {
        // A new formatter is created on each call because SimpleDateFormat keeps mutable parse
        // state. No zone is set, so alert expiry times are read in the device's default time zone,
        // unlike the forecast times.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.parse(dtStart);

    }

    // Parses a "yyyy-MM-dd HH:mm:ss" timestamp in UTC
    @SuppressLint("SimpleDateFormat")
    private static Date parseUtcDate(String dtStart) throws ParseException {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Forecast and solunar times are read as UTC, so the returned Date is the correct instant
        // for any device time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.parse(dtStart);
    }

    /**
     * Does nothing after cancel, because cancel clears the listener.
     */
    private void notifyError() {
        if (null != listener) {
            listener.onError();
        }
    }

    /**
     * Save the given <code>alerts</code> into the cache and deliver the callback
     */
    private void deliverAlerts(List<WeatherAlert> alerts) {
        // The alerts are cached for the alerts screen and kept, so deliverConditions can read
        // them if they come first. A listener is told only once weatherData is set, so onParsed fires after
        // whichever of the two responses comes second.
        alertsCache.put(location, alerts);
        // Stored even when the conditions have not arrived, so deliverConditions can attach these
        // alerts later.
        this.alerts = alerts;
        if (null != weatherData) {
            weatherData.setWeatherAlerts(alerts);
            if (null != listener) {
                listener.onParsed(weatherData);
            }
        }
    }

    private void deliverConditions(WeatherReport newWeatherReport) {
        // A null report is stored too, so weatherData stays null and alerts arriving afterwards do
        // not trigger onParsed.
        weatherData = newWeatherReport;
        if (null != newWeatherReport) {
            if (null != alerts) {
                // Only once this parse's alerts are in; otherwise deliverAlerts tells the
                // listener when they come.
                weatherData.setWeatherAlerts(alerts);
                if (null != listener) {
                    listener.onParsed(weatherData);
                }
            }
        } else {
            notifyError();
        }
    }

    /*
     * Cancel the pending requests; the listener is told nothing more, not even of the cancel
     */
    public void cancel() {
        // The listener is cleared first, so callbacks that are already running stop reporting. The
        // Retrofit cancels then run on a new thread instead of the caller's.
        listener = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != conditionsCall) {
                    conditionsCall.cancel();
                }
                if (null != alertsCall) {
                    alertsCall.cancel();
                }
            }
        }).start();
    }

    /**
     * Fetch the weather alerts and conditions asynchronously and report them to the given listener
     */
    public void parse(ParseListener listener) {
        // Must run before the requests are enqueued: a callback could otherwise see stale
        // weatherData or alerts from a previous parse and report a mix of old and new results.
        this.listener = listener;
        weatherData = null;
        alerts = null;

        // The old entry is cleared, so the alerts screen finds none of an earlier request's alerts
        // for this location until this request's arrive.
        alertsCache.remove(location);
        // Alerts and conditions come from separately named clients in FeedClients, so they can
        // have different base addresses or configuration.
        Retrofit retrofit = FeedClients.getClient("alerts");
        WdtApiInterface apiService = retrofit.create(WdtApiInterface.class);
        // Coordinates are sent as the default string form of the doubles.
        alertsCall = apiService.getWeatherAlert(String.valueOf(location.latitude),
                String.valueOf(location.longitude));
        alertsCall.enqueue(new Callback<WdtAlertsDocument>() {
            @Override
            public void onResponse(Call<WdtAlertsDocument> call, Response<WdtAlertsDocument> response) {
                List<WeatherAlert> alerts = parseAlerts(response);
                deliverAlerts(alerts);
            }

            @Override
            public void onFailure(Call<WdtAlertsDocument> call, Throwable t) {
                Log.e(TAG, "Error in fetching WDT weather alerts", t);
                // A failed alerts request still delivers an empty list, so onParsed can fire
                // without alerts. An alerts failure never causes onError.
                deliverAlerts(Collections.<WeatherAlert>emptyList());
            }
        });

        retrofit = FeedClients.getClient("conditions");
        apiService = retrofit.create(WdtApiInterface.class);
        // The credentials, coordinates and the fixed "json" and "us" arguments are passed as
        // given.
        conditionsCall = apiService.getWeatherData(clientId, clientSecret,
                String.valueOf(location.latitude), String.valueOf(location.longitude),
                "json", "us");
        conditionsCall.enqueue(new Callback<WdtConditionsDocument>() {
            @Override
            public void onResponse(Call<WdtConditionsDocument> call, Response<WdtConditionsDocument> response) {
                WeatherReport report = parseConditions(response);
                deliverConditions(report);
            }

            @Override
            public void onFailure(Call<WdtConditionsDocument> call, Throwable t) {
                Log.e(TAG, "Error in fetching WDT weather", t);
                // weatherData stays null here, so the alert callback will not call onParsed after
                // this error.
                notifyError();
            }
        });
    }

    /**
     * Blocks on the network, so it must not run on Android's main thread. It returns null on an
     * IOException, or an empty list when the body has no alerts, and it caches the result for this
     * location. It overwrites alertsCall, so cancel affects only the most recent request.
     */
    public List<WeatherAlert> parseWeatherAlerts() {
        try {
            Retrofit retrofit = FeedClients.getClient("alerts");
            WdtApiInterface apiService = retrofit.create(WdtApiInterface.class);
            alertsCall = apiService.getWeatherAlert(String.valueOf(location.latitude),
                    String.valueOf(location.longitude));
            Response<WdtAlertsDocument> response = alertsCall.execute();
            List<WeatherAlert> alerts = parseAlerts(response);
            alertsCache.put(location, alerts);
            return alerts;
        } catch (IOException e) {
            Log.e(TAG, "Error getting weather alerts", e);
            return null;
        }
    }

    /**
     * Blocks on the network. It returns null on an IOException or when the body lacks a required
     * section.
     */
    public WeatherReport parseWeatherConditions() {
        try {
            Retrofit retrofit = FeedClients.getClient("conditions");
            WdtApiInterface apiService = retrofit.create(WdtApiInterface.class);
            conditionsCall = apiService.getWeatherData(clientId, clientSecret,
                    String.valueOf(location.latitude), String.valueOf(location.longitude),
                    "json", "us");
            Response<WdtConditionsDocument> response = conditionsCall.execute();
            return parseConditions(response);
        } catch (IOException e) {
            Log.e(TAG, "Error getting weather condition", e);
            return null;
        }
    }

    /**
     * For one parse, exactly one of these methods is called once: onParsed after both responses
     * arrive and the conditions are usable, or onError when the conditions fail or cannot be used.
     * Neither is called after cancel.
     */
    public interface ParseListener {
        void onError();

        void onParsed(WeatherReport data);
    }

    /**
     * Read as XML with a "document" root. Each inline "active_wwa" child becomes an entry. The
     * list is optional, so a document with no alerts leaves it null, which parseAlerts treats as
     * empty.
     */
    @Root(name = "document")
    public static class WdtAlertsDocument {

        @ElementList(inline = true, required = false)
        List<WdtActiveAlert> alerts;

        @Root(name = "active_wwa")
        private static class WdtActiveAlert {
            @Element
            String areaName;

            @Element
            String eventCode;

            @Element
            String expiresTime;

            @Element
            String description;
        }
    }

    /**
     * Read as JSON, with Gson mapping each field by its SerializedName key.
     */
    public static class WdtConditionsDocument {

        @SerializedName("location")
        public WdtLocation location;

        public static class WdtLocation {
            @SerializedName("@attributes")
            public WdtAttributes attributes;

            /**
             * Declared as WdtSurfaceObservation; parseConditions reads it through the
             * WdtObservation fields and abstract accessors.
             */
            @SerializedName("sfc_ob")
            WdtSurfaceObservation observation;
            @SerializedName("daily_summaries")
            WdtDailySection dailySummaries;
            @SerializedName("hourly_summaries")
            WdtHourlySection hourlySummaries;
        }

        public static class WdtAttributes {
            @SerializedName("city")
            public String cityName;
        }

        static class WdtHourlySection {
            @SerializedName("hourly_summary")
            List<WdtHourlyEntry> hourlySummary;

            static class WdtHourlyEntry {
                @SerializedName("day_of_week_utc")
                String dayOfWeek;
                /**
                 * Parsed with parseUtcDate, so the string must match "yyyy-MM-dd HH:mm:ss".
                 */
                @SerializedName("time_utc")
                String time;
                @SerializedName("temp_F")
                int tempF;
                @SerializedName("wx_code")
                int weatherCode;
                @SerializedName("pop")
                int precipitationChance;
                @SerializedName("wnd_spd_mph")
                int windSpeedMph;
                @SerializedName("day_night")
                String dayNight;
            }
        }

        static class WdtDailySection {
            @SerializedName("daily_summary")
            List<WdtDailyEntry> dailySummary;

            static class WdtDailyEntry {
                @SerializedName("day_of_week")
                String dayOfWeek;
                @SerializedName("max_temp_F")
                int maxTempF;
                @SerializedName("min_temp_F")
                int minTempF;
                @SerializedName("wx_code")
                int weatherCode;
                @SerializedName("wnd_spd_mph")
                int windSpeedMph;
                /**
                 * All four solunar strings are parsed as UTC "yyyy-MM-dd HH:mm:ss" timestamps.
                 */
                @SerializedName("solunar_sunrise_utc")
                String sunrise;
                @SerializedName("solunar_sunset_utc")
                String sunset;
                @SerializedName("solunar_moonrise_utc")
                String moonrise;
                @SerializedName("solunar_moonset_utc")
                String moonset;
                @SerializedName("pop")
                int precipitationChance;
            }
        }

        /**
         * Holds the JSON fields parseConditions reads directly. The wind, pressure, humidity,
         * feels-like and dew point values come from abstract methods that a subclass must provide.
         */
        abstract static class WdtObservation {
            @SerializedName("temp_F")
            int tempF;
            @SerializedName("moon_phase")
            String moonPhase;
            @SerializedName("wx")
            String weatherText;
            @SerializedName("wx_code")
            int weatherCode;
            @SerializedName("day_night")
            String dayNight;
            @SerializedName("visibility_ft")
            float visibilityFt;

            abstract int windSpeedMph();

            abstract int windDirectionDegree();

            abstract String windDirectionCardinal();

            abstract float pressure();

            abstract int humidity();

            abstract int feelsLikeF();

            abstract int dewPointF();

        }
    }
}
