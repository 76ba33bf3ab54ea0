/*
 * Stand-in: the radar tile server of the map layers (host radartiles.example), which can't be had
 * here. It holds, per layer, a coarse lat/lon grid of values for each frame (stubs/data/tiles/
 * {layer}.grid: radar reflectivity, cloud cover) and answers:
 *   /swarmweb/times/{layer}                        the layer's frames: time codes, one a line
 *   /swarmweb/tile/{layer}/{time}/{z}/{x}/{y}.png   a 256-pixel Web-Mercator tile of one frame
 *   /swarmweb/comptile/{z}/{x}/{y}.png?LAYERS=a,b&TIMES=ta,tb   the layers' frames drawn in order
 * Tiles are rendered from the grid for the asked tile: each pixel takes the colour of its cell's
 * value. An unknown layer or time is answered 404. The traffic layer is live: its one frame is the
 * current minute, and its tiles show the traffic flow the traffic gateway stand-in draws.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class TileService implements StandInServer.Service {

    public static final String HOST = "radartiles.example";

    private static final int SIZE = 256;

    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final TrafficService traffic = new TrafficService();

    public TileService() throws IOException {
        for (String name : new String[] {"radar", "radar_forecast", "satellite"}) {
            layers.put(name, new Layer(new String(StandInServer.data("tiles/" + name + ".grid"), StandardCharsets.UTF_8)));
        }
    }

    public static void register(StandInServer server) throws IOException {
        server.register(HOST, new TileService());
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String[] parts = exchange.path.replaceFirst("\\.png$", "").split("/");
        // parts[0] is empty, parts[1] is "swarmweb"
        if (parts.length == 4 && "times".equals(parts[2]) && TrafficService.LAYER.equals(parts[3])) {
            long now = System.currentTimeMillis();
            exchange.respond(200, "text/plain", (now - now % 60000) + "\n");
        } else if (parts.length == 8 && "tile".equals(parts[2]) && TrafficService.LAYER.equals(parts[3])) {
            exchange.respond(200, "image/png",
                    traffic.flowTile(Integer.parseInt(parts[5]), Integer.parseInt(parts[6]), Integer.parseInt(parts[7])));
        } else if (parts.length == 4 && "times".equals(parts[2]) && layers.containsKey(parts[3])) {
            StringBuilder body = new StringBuilder();
            for (long time : layers.get(parts[3]).frames.keySet()) {
                body.append(time).append('\n');
            }
            exchange.respond(200, "text/plain", body.toString());
        } else if (parts.length == 8 && "tile".equals(parts[2])) {
            respondTile(exchange, new String[] {parts[3]}, new String[] {parts[4]}, parts, 5);
        } else if (parts.length == 6 && "comptile".equals(parts[2])
                && exchange.query.containsKey("LAYERS") && exchange.query.containsKey("TIMES")) {
            respondTile(exchange, exchange.query.get("LAYERS").split(","), exchange.query.get("TIMES").split(","), parts, 3);
        } else {
            exchange.respond(404, "text/plain", "unknown request " + exchange.path);
        }
    }

    private void respondTile(StandInServer.Exchange exchange, String[] names, String[] times, String[] parts, int zIndex)
            throws IOException {
        List<int[][]> grids = new ArrayList<>();
        List<Layer> drawn = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Layer layer = layers.get(names[i]);
            int[][] grid = null;
            try {
                grid = layer == null || i >= times.length ? null : layer.frames.get(Long.parseLong(times[i]));
            } catch (NumberFormatException ignored) {
                // answered below
            }
            if (grid == null) {
                exchange.respond(404, "text/plain", "no frame " + (i < times.length ? times[i] : "") + " of " + names[i]);
                return;
            }
            grids.add(grid);
            drawn.add(layer);
        }
        int z = Integer.parseInt(parts[zIndex]);
        int x = Integer.parseInt(parts[zIndex + 1]);
        int y = Integer.parseInt(parts[zIndex + 2]);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        double world = SIZE * Math.pow(2, z);
        for (int py = 0; py < SIZE; py++) {
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y * SIZE + py + 0.5) / world))));
            for (int px = 0; px < SIZE; px++) {
                double lon = (x * SIZE + px + 0.5) / world * 360 - 180;
                int argb = 0;
                for (int i = 0; i < grids.size(); i++) {
                    argb = over(drawn.get(i).colorAt(grids.get(i), lat, lon), argb);
                }
                image.setRGB(px, py, argb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.respond(200, "image/png", png.toByteArray());
    }

    /** The top colour drawn over the bottom one. */
    private static int over(int top, int bottom) {
        int ta = top >>> 24;
        if (ta == 255 || bottom == 0) {
            return top;
        }
        int ba = bottom >>> 24;
        int a = ta + ba * (255 - ta) / 255;
        int result = a << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int t = (top >> shift) & 0xff;
            int b = (bottom >> shift) & 0xff;
            result |= ((t * ta + b * ba * (255 - ta) / 255) / Math.max(a, 1)) << shift;
        }
        return result;
    }

    /** One layer's grid: its placement, colour thresholds and frames. */
    private static final class Layer {
        double north;
        double west;
        double cell;
        final List<int[]> colors = new ArrayList<>();
        final Map<Long, int[][]> frames = new LinkedHashMap<>();

        Layer(String text) {
            List<int[]> rows = null;
            long time = 0;
            for (String line : text.split("\n")) {
                String[] words = line.trim().split("\\s+");
                if (line.startsWith("#") || words[0].isEmpty()) {
                    continue;
                }
                switch (words[0]) {
                    case "north": north = Double.parseDouble(words[1]); break;
                    case "west": west = Double.parseDouble(words[1]); break;
                    case "cell": cell = Double.parseDouble(words[1]); break;
                    case "color":
                        colors.add(new int[] {Integer.parseInt(words[1]), (int) Long.parseLong(words[2], 16)});
                        break;
                    case "frame":
                        if (rows != null) {
                            frames.put(time, rows.toArray(new int[0][]));
                        }
                        rows = new ArrayList<>();
                        time = Long.parseLong(words[1]);
                        break;
                    default:
                        int[] row = new int[words.length];
                        for (int i = 0; i < words.length; i++) {
                            row[i] = Integer.parseInt(words[i]);
                        }
                        rows.add(row);
                }
            }
            if (rows != null) {
                frames.put(time, rows.toArray(new int[0][]));
            }
        }

        int colorAt(int[][] grid, double lat, double lon) {
            int row = (int) Math.floor((north - lat) / cell);
            int column = (int) Math.floor((lon - west) / cell);
            if (row < 0 || row >= grid.length || column < 0 || column >= grid[row].length) {
                return 0;
            }
            int value = grid[row][column];
            int color = 0;
            for (int[] threshold : colors) {
                if (value >= threshold[0]) {
                    color = threshold[1];
                }
            }
            return color;
        }
    }
}
