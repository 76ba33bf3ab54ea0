/*
 * Stand-in: the radar status service of the radar site markers (host radardata.example), which
 * can't be had here. It holds the radar sites of each product (stubs/data/radarstatus/
 * {product}.csv: site, layer id, place, range and how long ago each site last scanned) and answers
 *   /201303/{customer}/{product}/radarinfo/status
 * with the sites as GeoJSON points: a site is online when it scanned in the last 10 minutes, and
 * its last update is the time of that scan. An unknown product is answered 404.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class RadarStatusService implements StandInServer.Service {

    public static final String HOST = "radardata.example";

    private static final int ONLINE_MINUTES = 10;

    public static void register(StandInServer server) {
        server.register(HOST, new RadarStatusService());
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String[] parts = exchange.path.split("/");
        // "", "201303", customer, product, "radarinfo", "status"
        if (parts.length != 6 || !"201303".equals(parts[1]) || !"radarinfo".equals(parts[4]) || !"status".equals(parts[5])
                || !parts[3].matches("[A-Za-z0-9_-]+")) {
            exchange.respond(404, "text/plain", "unknown request " + exchange.path);
            return;
        }
        String sites;
        try {
            sites = new String(StandInServer.data("radarstatus/" + parts[3] + ".csv"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            exchange.respond(404, "text/plain", "unknown product " + parts[3]);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        JsonArray features = new JsonArray();
        for (String line : sites.split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.trim().split(",");
            int minutes = Integer.parseInt(f[5]);
            JsonArray coordinates = new JsonArray();
            coordinates.add(Double.parseDouble(f[3]));
            coordinates.add(Double.parseDouble(f[2]));
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", coordinates);
            JsonObject properties = new JsonObject();
            properties.addProperty("site", f[0]);
            properties.addProperty("status", minutes <= ONLINE_MINUTES ? "online" : "offline");
            properties.addProperty("lastUpdated", format.format(new Date(now - minutes * 60000L)));
            properties.addProperty("range", Integer.parseInt(f[4]));
            properties.addProperty("layerId", f[1]);
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", properties);
            features.add(feature);
        }
        JsonObject root = new JsonObject();
        root.addProperty("type", "FeatureCollection");
        root.add("features", features);
        exchange.respond(200, "application/json", root.toString());
    }
}
