/*
 * Stand-in: the geodata service of the map framework (under the services URL the map
 * configuration names, host mapservices.example), which can't be had here. It holds weather
 * fronts and pressure centers (stubs/data/geodata/fronts.json) and storm cells
 * (stubs/data/geodata/storm_cells.json), each valid for some hours of the UTC day, and answers:
 *   /200904-01/geodata/{layer}?bbox={south},{west},{north},{east}&time={ms}
 *       the objects of the layer (fronts: fronts and pressure centers; storm_cells: every cell;
 *       storm_cells_severe: cells with a severe icon) valid at the time that reach into the box
 *       (a front by the box around its points),
 *       in the format GeoDataCollection.parse reads; pressure centers are dated at the start of
 *       their hours, cells at the time rounded down to 5 minutes
 *   /200904-01/geodata/stormcells/{id}   the details of one cell
 * Without a box the whole world is asked, without a time now. An unknown layer or cell is
 * answered 404.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Answers from fixed data read once when constructed, chosen by box and by the UTC hour alone of
 * the requested time, so the same fronts, pressure centers and storm cells come back on every day,
 * unlike a live weather service whose objects change from day to day.
 */
public final class GeoDataService implements StandInServer.Service {

    public static final String HOST = "mapservices.example";

    private static final String PREFIX = "/200904-01/geodata/";
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    private final JsonObject fronts;
    private final JsonArray cells;

    public GeoDataService() throws IOException {
        fronts = read("geodata/fronts.json");
        cells = read("geodata/storm_cells.json").getAsJsonArray("cells");
    }

    public static void register(StandInServer server) throws IOException {
        server.register(HOST, new GeoDataService());
    }

    private static JsonObject read(String path) throws IOException {
        return JsonParser.parseString(new String(StandInServer.data(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        if (!exchange.path.startsWith(PREFIX)) {
            exchange.respond(404, "text/plain", "unknown request " + exchange.path);
            return;
        }
        String layer = exchange.path.substring(PREFIX.length());
        if (layer.startsWith("stormcells/")) {
            JsonObject cell = findCell(layer.substring("stormcells/".length()));
            if (cell == null) {
                exchange.respond(404, "text/plain", "no storm cell " + layer);
            } else {
                JsonObject answer = new JsonObject();
                answer.add("details", cell.get("details"));
                exchange.respond(200, "application/json", answer.toString());
            }
            return;
        }
        String bbox = exchange.query.getOrDefault("bbox", "-90,-180,90,180");
        double[] box = new double[4];
        String[] parts = bbox.split(",");
        long time;
        try {
            for (int i = 0; i < 4; i++) {
                box[i] = Double.parseDouble(parts[i]);
            }
            time = exchange.query.containsKey("time") ? Long.parseLong(exchange.query.get("time")) : System.currentTimeMillis();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            exchange.respond(400, "text/plain", "bad box or time");
            return;
        }
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        day.setTimeInMillis(time);
        int hour = day.get(Calendar.HOUR_OF_DAY);
        JsonObject answer = new JsonObject();
        switch (layer) {
            case "fronts":
                answer.add("fronts", frontsIn(box, hour));
                answer.add("pressureCenters", pressureCentersIn(box, hour, day));
                break;
            case "storm_cells":
            case "storm_cells_severe":
                answer.add("stormCells", cellsIn(box, hour, time - time % FIVE_MINUTES, layer.endsWith("severe")));
                break;
            default:
                exchange.respond(404, "text/plain", "no layer " + layer);
                return;
        }
        exchange.respond(200, "application/json", answer.toString());
    }

    private static boolean validAt(JsonObject object, int hour) {
        JsonArray hours = object.getAsJsonArray("hours");
        return hours.get(0).getAsInt() <= hour && hour < hours.get(1).getAsInt();
    }

    private static boolean inBox(double[] box, double latitude, double longitude) {
        return box[0] <= latitude && latitude <= box[2] && box[1] <= longitude && longitude <= box[3];
    }

    private JsonArray frontsIn(double[] box, int hour) {
        JsonArray result = new JsonArray();
        for (JsonElement element : fronts.getAsJsonArray("fronts")) {
            JsonObject front = element.getAsJsonObject();
            if (!validAt(front, hour)) {
                continue;
            }
            double south = 90, west = 180, north = -90, east = -180;
            for (JsonElement point : front.getAsJsonArray("points")) {
                double latitude = point.getAsJsonArray().get(0).getAsDouble();
                double longitude = point.getAsJsonArray().get(1).getAsDouble();
                south = Math.min(south, latitude);
                north = Math.max(north, latitude);
                west = Math.min(west, longitude);
                east = Math.max(east, longitude);
            }
            if (south <= box[2] && box[0] <= north && west <= box[3] && box[1] <= east) {
                JsonObject answer = new JsonObject();
                answer.add("type", front.get("type"));
                answer.add("points", front.get("points"));
                result.add(answer);
            }
        }
        return result;
    }

    private JsonArray pressureCentersIn(double[] box, int hour, Calendar day) {
        JsonArray result = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("ddMMMyy HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonElement element : fronts.getAsJsonArray("pressureCenters")) {
            JsonObject center = element.getAsJsonObject();
            if (validAt(center, hour) && inBox(box, center.get("latitude").getAsDouble(), center.get("longitude").getAsDouble())) {
                JsonObject answer = center.deepCopy();
                answer.remove("hours");
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, center.getAsJsonArray("hours").get(0).getAsInt());
                start.set(Calendar.MINUTE, 0);
                answer.addProperty("date", format.format(start.getTime()));
                result.add(answer);
            }
        }
        return result;
    }

    private JsonArray cellsIn(double[] box, int hour, long time, boolean severeOnly) {
        JsonArray result = new JsonArray();
        for (JsonElement element : cells) {
            JsonObject cell = element.getAsJsonObject();
            if (validAt(cell, hour) && inBox(box, cell.get("latitude").getAsDouble(), cell.get("longitude").getAsDouble())
                    && (!severeOnly || cell.get("icon").getAsInt() > 0)) {
                JsonObject answer = cell.deepCopy();
                answer.remove("hours");
                answer.remove("details");
                answer.addProperty("time", time);
                result.add(answer);
            }
        }
        return result;
    }

    private JsonObject findCell(String id) {
        for (JsonElement element : cells) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
