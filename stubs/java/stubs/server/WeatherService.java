/*
 * Stand-in: the weather services the app calls, which can't be had here: the WDT conditions feed
 * (JSON) and watches/warnings feed (XML), the WSI forecast (XML), the city search, Google's
 * reverse geocoding and the RSS today's-forecast feed. Each answer is worked out for the asked
 * place from stubs/data/weather (see its README): nearest station, cities matching a query,
 * alerts whose box holds the point, nearest city's postal code.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class WeatherService implements StandInServer.Service {

    public static final String[] HOSTS = {"skywisefeeds.wdtinc.com", "weather.wdtinc.com", "wsi-forecast.example",
            "weatherapi.newsvendor.example", "maps.googleapis.com", "forecast-rss.example"};

    private final JsonArray stations;
    private final JsonArray cities;
    private final JsonArray alerts;

    public WeatherService() throws IOException {
        stations = read("stations.json");
        cities = read("cities.json");
        alerts = read("alerts.json");
    }

    /** Registers one service for every weather host. */
    public static void register(StandInServer server) throws IOException {
        WeatherService service = new WeatherService();
        for (String host : HOSTS) {
            server.register(host, service);
        }
    }

    private static JsonArray read(String name) throws IOException {
        return JsonParser.parseString(new String(StandInServer.data("weather/" + name), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String path = exchange.path;
        if (path.equals("/feeds/api/mega.php")) {
            if (isEmpty(exchange.header("app_id")) || isEmpty(exchange.header("app_key"))) {
                exchange.respond(401, "text/plain", "app_id and app_key required");
            } else {
                exchange.respond(200, "application/json", wdtConditions(point(exchange)));
            }
        } else if (path.equals("/feeds/frankly/watchesWarnings2Xml.php")) {
            exchange.respond(200, "text/xml", wdtAlerts(point(exchange)));
        } else if (path.equals("/v1/forecast")) {
            String zip = exchange.query.get("zip");
            double[] point = zip != null ? cityPoint(zip) : place(exchange.query.get("location"));
            if (isEmpty(exchange.query.get("key"))) {
                exchange.respond(401, "text/plain", "key required");
            } else if (point == null) {
                exchange.respond(404, "text/plain", "unknown place");
            } else {
                exchange.respond(200, "text/xml", wsiForecast(point));
            }
        } else if (path.startsWith("/v1.0/cities/")) {
            exchange.respond(200, "application/json", citySearch(path.substring("/v1.0/cities/".length())));
        } else if (path.equals("/maps/api/geocode/json")) {
            exchange.respond(200, "application/json", reverseGeocode(place(exchange.query.get("latlng"))));
        } else if (path.startsWith("/today/") && path.endsWith(".rss")) {
            double[] point = cityPoint(path.substring("/today/".length(), path.length() - 4));
            if (point == null) {
                exchange.respond(404, "text/plain", "unknown place");
            } else {
                exchange.respond(200, "application/rss+xml", todayRss(point));
            }
        } else {
            exchange.respond(404, "text/plain", "no such weather service " + path);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static double[] point(StandInServer.Exchange exchange) {
        return new double[]{Double.parseDouble(exchange.query.get("LAT")), Double.parseDouble(exchange.query.get("LON"))};
    }

    /** "lat,lng", or a postal code (optionally "30303:US"). */
    private double[] place(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length == 2) {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        }
        return cityPoint(text.split(":")[0]);
    }

    private double[] cityPoint(String postalCode) {
        for (JsonElement city : cities) {
            if (city.getAsJsonObject().get("postalCode").getAsString().equals(postalCode)) {
                return pointOf(city.getAsJsonObject());
            }
        }
        return null;
    }

    private static double[] pointOf(JsonObject place) {
        return new double[]{place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()};
    }

    private static JsonObject nearest(JsonArray places, double[] point) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : places) {
            double[] other = pointOf(element.getAsJsonObject());
            double dLat = other[0] - point[0];
            double dLng = (other[1] - point[1]) * Math.cos(Math.toRadians(point[0]));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = element.getAsJsonObject();
            }
        }
        return best;
    }

    private JsonArray alertsAt(double[] point) {
        JsonArray found = new JsonArray();
        for (JsonElement element : alerts) {
            JsonArray box = element.getAsJsonObject().getAsJsonArray("area");
            if (point[0] >= box.get(0).getAsDouble() && point[1] >= box.get(1).getAsDouble()
                    && point[0] <= box.get(2).getAsDouble() && point[1] <= box.get(3).getAsDouble()) {
                found.add(element);
            }
        }
        return found;
    }

    private static int celsius(JsonObject values, String fahrenheitName) {
        return (int) Math.round((values.get(fahrenheitName).getAsInt() - 32) * 5 / 9.0);
    }

    private static String s(JsonObject values, String name) {
        return values.get(name).getAsString();
    }

    /** "yyyy-MM-dd HH:mm:ss" UTC as "yyyy-MM-dd'T'HH:mm:ss+0000". */
    private static String iso(String utc) {
        return utc.replace(' ', 'T') + "+0000";
    }

    private String wdtConditions(double[] point) {
        JsonObject station = nearest(stations, point);
        JsonObject now = station.getAsJsonObject("current");
        JsonObject observation = new JsonObject();
        observation.addProperty("temp_F", now.get("temperatureF").getAsInt());
        observation.addProperty("moon_phase", s(now, "moonPhase"));
        observation.addProperty("wx", s(now, "sky"));
        observation.addProperty("wx_code", now.get("wdtCode").getAsInt());
        observation.addProperty("day_night", s(now, "dayNight"));
        observation.addProperty("visibility_ft", now.get("visibilityMiles").getAsDouble() * 5280);
        observation.addProperty("wnd_spd_mph", now.get("windSpeedMph").getAsInt());
        observation.addProperty("wnd_dir_degs", now.get("windDirectionDegree").getAsInt());
        observation.addProperty("wnd_dir", s(now, "windDirectionCardinal"));
        observation.addProperty("press_in", now.get("pressure").getAsDouble());
        observation.addProperty("rh_pct", now.get("humidity").getAsInt());
        observation.addProperty("feels_like_F", now.get("feelsLikeF").getAsInt());
        observation.addProperty("dewp_F", now.get("dewPointF").getAsInt());
        JsonArray daily = new JsonArray();
        for (JsonElement element : station.getAsJsonArray("days")) {
            JsonObject day = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("day_of_week", s(day, "dayOfWeek"));
            entry.addProperty("max_temp_F", day.get("highF").getAsInt());
            entry.addProperty("min_temp_F", day.get("lowF").getAsInt());
            entry.addProperty("wx_code", day.get("wdtCode").getAsInt());
            entry.addProperty("wnd_spd_mph", day.get("windSpeedMph").getAsInt());
            for (String event : new String[]{"sunrise", "sunset", "moonrise", "moonset"}) {
                entry.addProperty("solunar_" + event + "_utc", s(day, event));
            }
            entry.addProperty("pop", day.get("pop").getAsInt());
            daily.add(entry);
        }
        JsonArray hourly = new JsonArray();
        for (JsonElement element : station.getAsJsonArray("hours")) {
            JsonObject hour = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("day_of_week_utc", s(hour, "dayOfWeek"));
            entry.addProperty("time_utc", s(hour, "time"));
            entry.addProperty("temp_F", hour.get("temperatureF").getAsInt());
            entry.addProperty("wx_code", hour.get("wdtCode").getAsInt());
            entry.addProperty("pop", hour.get("pop").getAsInt());
            entry.addProperty("wnd_spd_mph", hour.get("windSpeedMph").getAsInt());
            entry.addProperty("day_night", s(hour, "dayNight"));
            hourly.add(entry);
        }
        JsonObject attributes = new JsonObject();
        attributes.addProperty("city", s(station, "city"));
        JsonObject location = new JsonObject();
        location.add("@attributes", attributes);
        location.add("sfc_ob", observation);
        location.add("daily_summaries", wrap("daily_summary", daily));
        location.add("hourly_summaries", wrap("hourly_summary", hourly));
        JsonObject document = new JsonObject();
        document.add("location", location);
        return new Gson().toJson(document);
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private String wdtAlerts(double[] point) {
        StringBuilder xml = new StringBuilder("<document>");
        for (JsonElement element : alertsAt(point)) {
            JsonObject alert = element.getAsJsonObject();
            xml.append("<active_wwa><areaName>").append(escape(s(alert, "county") + ", " + s(alert, "state")))
                    .append("</areaName><eventCode>").append(s(alert, "eventCode"))
                    .append("</eventCode><expiresTime>").append(s(alert, "expires"))
                    .append("</expiresTime><description>").append(escape(s(alert, "description")))
                    .append("</description></active_wwa>");
        }
        return xml.append("</document>").toString();
    }

    private String wsiForecast(double[] point) {
        JsonObject station = nearest(stations, point);
        JsonObject now = station.getAsJsonObject("current");
        int feelsLikeF = now.get("feelsLikeF").getAsInt();
        int feelsLikeC = celsius(now, "feelsLikeF");
        StringBuilder xml = new StringBuilder("<forecast>");
        xml.append(String.format(Locale.US, "<city id=\"%s\" name=\"%s\" timeZone=\"%d\"/>",
                s(station, "id"), escape(s(station, "city")), station.get("timeZone").getAsInt()));
        xml.append(String.format(Locale.US, "<current temperatureF=\"%d\" temperatureC=\"%d\" dewPointF=\"%d\""
                        + " dewPointC=\"%d\" humidity=\"%d\" heatIndexF=\"%d\" heatIndexC=\"%d\" windChillF=\"%d\""
                        + " windChillC=\"%d\" feelsLikeF=\"%d\" feelsLikeC=\"%d\" windSpeedMph=\"%d\""
                        + " windGustSpeedMph=\"%d\" windDirectionDegree=\"%d\" windDirectionCardinal=\"%s\""
                        + " visibility=\"%s\" pressure=\"%s\" sky=\"%s\" iconCode=\"%d\"/>",
                now.get("temperatureF").getAsInt(), celsius(now, "temperatureF"), now.get("dewPointF").getAsInt(),
                celsius(now, "dewPointF"), now.get("humidity").getAsInt(), feelsLikeF > 80 ? feelsLikeF : 0,
                feelsLikeF > 80 ? feelsLikeC : 0, feelsLikeF < 50 ? feelsLikeF : 0, feelsLikeF < 50 ? feelsLikeC : 0,
                feelsLikeF, feelsLikeC, now.get("windSpeedMph").getAsInt(),
                station.getAsJsonArray("days").get(0).getAsJsonObject().get("windSpeedMph").getAsInt(),
                now.get("windDirectionDegree").getAsInt(), s(now, "windDirectionCardinal"), s(now, "visibilityMiles"),
                s(now, "pressure"), escape(s(now, "sky")), now.get("wsiCode").getAsInt()));
        for (JsonElement element : station.getAsJsonArray("hours")) {
            JsonObject hour = element.getAsJsonObject();
            xml.append(String.format(Locale.US, "<hour validDate=\"%s\" dayOfWeek=\"%s\" temperatureF=\"%d\""
                            + " temperatureC=\"%d\" iconCode=\"%d\" precipitationChance=\"%d\" windSpeedMph=\"%d\"/>",
                    iso(s(hour, "time")), s(hour, "dayOfWeek"), hour.get("temperatureF").getAsInt(),
                    celsius(hour, "temperatureF"), hour.get("wsiCode").getAsInt(), hour.get("pop").getAsInt(),
                    hour.get("windSpeedMph").getAsInt()));
        }
        for (JsonElement element : station.getAsJsonArray("days")) {
            JsonObject day = element.getAsJsonObject();
            xml.append(String.format(Locale.US, "<day dayOfWeek=\"%s\" highTemperatureF=\"%d\" highTemperatureC=\"%d\""
                            + " lowTemperatureF=\"%d\" lowTemperatureC=\"%d\" iconCode=\"%d\" precipitationChance=\"%d\""
                            + " windSpeedMph=\"%d\" sunrise=\"%s\" sunset=\"%s\" moonrise=\"%s\" moonset=\"%s\""
                            + " moonPhase=\"%s\"/>",
                    s(day, "dayOfWeek"), day.get("highF").getAsInt(), celsius(day, "highF"), day.get("lowF").getAsInt(),
                    celsius(day, "lowF"), day.get("wsiCode").getAsInt(), day.get("pop").getAsInt(),
                    day.get("windSpeedMph").getAsInt(), iso(s(day, "sunrise")), iso(s(day, "sunset")),
                    iso(s(day, "moonrise")), iso(s(day, "moonset")), s(day, "moonPhase")));
        }
        for (JsonElement element : alertsAt(point)) {
            JsonObject alert = element.getAsJsonObject();
            xml.append(String.format(Locale.US, "<alert type=\"%s\" headline=\"%s\" countyName=\"%s\" countyFips=\"%s\""
                            + " stateAbbr=\"%s\" startTime=\"%s\" endTime=\"%s\">%s</alert>",
                    s(alert, "event"), escape(s(alert, "event")), s(alert, "county"),
                    s(alert, "countyFips"), s(alert, "state"), iso(s(alert, "start")), iso(s(alert, "expires")),
                    escape(s(alert, "description"))));
        }
        return xml.append("</forecast>").toString();
    }

    private String citySearch(String query) {
        JsonArray found = new JsonArray();
        String wanted = query.toLowerCase(Locale.US);
        for (JsonElement element : cities) {
            JsonObject city = element.getAsJsonObject();
            if (s(city, "name").toLowerCase(Locale.US).startsWith(wanted) || s(city, "postalCode").startsWith(wanted)) {
                JsonObject pair = new JsonObject();
                pair.addProperty("name", s(city, "name"));
                pair.addProperty("value", s(city, "postalCode"));
                found.add(pair);
            }
        }
        return new Gson().toJson(found);
    }

    private String reverseGeocode(double[] point) {
        JsonObject city = nearest(cities, point);
        String[] nameAndState = s(city, "name").split(", ");
        JsonArray components = new JsonArray();
        components.add(component(nameAndState[0], "locality"));
        components.add(component(nameAndState[1], "administrative_area_level_1"));
        components.add(component(s(city, "postalCode"), "postal_code"));
        JsonObject result = wrap("address_components", components);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject answer = wrap("results", results);
        answer.addProperty("status", "OK");
        return new Gson().toJson(answer);
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }

    private String todayRss(double[] point) {
        JsonObject station = nearest(stations, point);
        JsonObject today = station.getAsJsonArray("days").get(0).getAsJsonObject();
        JsonObject now = station.getAsJsonObject("current");
        String text = String.format(Locale.US, "%s now.\nHigh %d, low %d. Chance of rain %d percent.", s(now, "sky"),
                today.get("highF").getAsInt(), today.get("lowF").getAsInt(), today.get("pop").getAsInt());
        String observed = s(now, "observed");
        String pubDate = String.format(Locale.US, "%s +0000", java.time.LocalDateTime.parse(observed.replace(' ', 'T'))
                .format(java.time.format.DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss", Locale.US)));
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
                + "<title>" + escape(s(station, "city")) + " forecast</title><item>"
                + "<title>Today's forecast for " + escape(s(station, "city")) + "</title>"
                + "<description>" + escape(text) + "</description>"
                + "<dc:creator>" + escape(s(station, "forecaster")) + "</dc:creator>"
                + "<enclosure url=\"https://forecast-rss.example/forecasters/" + s(station, "id") + ".png\" type=\"image/png\"/>"
                + "<pubDate>" + pubDate + "</pubDate></item></channel></rss>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
