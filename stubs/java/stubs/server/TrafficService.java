/*
 * Stand-in: the traffic gateway of the traffic maps (host traffic.example, the map configuration's
 * gateway domain), which can't be had here. It holds road segments with their speed now and their
 * free-flow speed, and incidents (stubs/data/traffic/denver.json), and answers
 *   /MobileGateway/Mobile.ashx?action=incidents&token={token}&vendor={vendor}&bbox={south},{west},{north},{east}
 * with the incidents in the box, as GeoDataCollection.parse reads them (400 without a box, 403
 * without the token and vendor). It also draws the traffic flow for the tile server stand-in,
 * which serves it as the traffic layer: each segment in a tile, in the colour of its speed against
 * its free-flow speed (green from 75 %, yellow from 40 %, red below).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class TrafficService implements StandInServer.Service {

    public static final String HOST = "traffic.example";
    /** The layer of the tile server that shows the traffic flow. */
    public static final String LAYER = "traffic";

    private static final int SIZE = 256;

    private final JsonArray segments;
    private final JsonArray incidents;

    public TrafficService() throws IOException {
        JsonObject data = JsonParser.parseString(new String(StandInServer.data("traffic/denver.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        segments = data.getAsJsonArray("segments");
        incidents = data.getAsJsonArray("incidents");
    }

    public static void register(StandInServer server) throws IOException {
        server.register(HOST, new TrafficService());
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        if (!"/MobileGateway/Mobile.ashx".equals(exchange.path) || !"incidents".equals(exchange.query.get("action"))) {
            exchange.respond(404, "text/plain", "unknown request " + exchange.path);
            return;
        }
        if (exchange.query.getOrDefault("token", "").isEmpty() || exchange.query.getOrDefault("vendor", "").isEmpty()) {
            exchange.respond(403, "text/plain", "no token or vendor");
            return;
        }
        double[] box = new double[4];
        try {
            String[] parts = exchange.query.get("bbox").split(",");
            for (int i = 0; i < 4; i++) {
                box[i] = Double.parseDouble(parts[i]);
            }
        } catch (RuntimeException e) {
            exchange.respond(400, "text/plain", "bad box");
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : incidents) {
            JsonObject incident = element.getAsJsonObject();
            double latitude = incident.get("latitude").getAsDouble();
            double longitude = incident.get("longitude").getAsDouble();
            if (box[0] <= latitude && latitude <= box[2] && box[1] <= longitude && longitude <= box[3]) {
                found.add(incident);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("incidents", found);
        exchange.respond(200, "application/json", answer.toString());
    }

    /** The traffic flow in the Web-Mercator tile, as a 256-pixel PNG. */
    byte[] flowTile(int z, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        double world = SIZE * Math.pow(2, z);
        for (JsonElement element : segments) {
            JsonObject segment = element.getAsJsonObject();
            double ratio = segment.get("speed").getAsDouble() / segment.get("freeFlow").getAsDouble();
            graphics.setColor(new Color(ratio >= 0.75 ? 0x30a030 : ratio >= 0.4 ? 0xe8c020 : 0xd02020));
            JsonArray from = segment.getAsJsonArray("from");
            JsonArray to = segment.getAsJsonArray("to");
            graphics.drawLine(pixel(from.get(1).getAsDouble() + 180, 360, world) - x * SIZE,
                    pixel(mercator(from.get(0).getAsDouble()), 1, world) - y * SIZE,
                    pixel(to.get(1).getAsDouble() + 180, 360, world) - x * SIZE,
                    pixel(mercator(to.get(0).getAsDouble()), 1, world) - y * SIZE);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The share of the world's height above the latitude. */
    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static int pixel(double value, double range, double world) {
        return (int) Math.round(value / range * world);
    }
}
