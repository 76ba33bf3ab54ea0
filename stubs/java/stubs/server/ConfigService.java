/*
 * Stand-in for the app config server (the real one can't be had here), registered under its two
 * hosts:
 *   parse.newsvendor.example, GET classes/AppConfig/{appId}: the app config of that app id (the
 *     app's own, or a region's), stubs/data/config/{appId}.json, for a request whose
 *     X-Parse-Application-Id is the config id the server knows ("default"; 401 otherwise); it carries
 *     an ETag made from the file's bytes, and a request whose If-None-Match names that ETag gets 304
 *     Not Modified with no body;
 *   app-feeds.example, GET Production_MA_appconfig/android/{customer}/secondaryAppConfig.json: the
 *     customer's secondary config, stubs/data/config/secondary/{customer}.json; GET
 *     Production_MA_appconfig/android/{customer}/{region}.png: a region's logo,
 *     stubs/data/config/logos/{customer}/{region}.png.
 * Anything else, or an id without a file, is 404.
 */
package stubs.server;

import java.io.IOException;

public final class ConfigService implements StandInServer.Service {

    public static final String HOST = "parse.newsvendor.example";
    public static final String SECONDARY_HOST = "app-feeds.example";
    public static final String CONFIG_ID = "default";

    public static void register(StandInServer server) {
        ConfigService service = new ConfigService();
        server.register(HOST, service).register(SECONDARY_HOST, service);
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String[] parts = exchange.path.split("/");
        String file = null;
        if (exchange.host.equals(HOST) && parts.length == 4 && parts[1].equals("classes")
                && parts[2].equals("AppConfig")) {
            if (!CONFIG_ID.equals(exchange.header("X-Parse-Application-Id"))) {
                exchange.respond(401, "application/json", "{\"error\":\"unauthorized\"}");
                return;
            }
            file = "config/" + parts[3] + ".json";
        } else if (exchange.host.equals(SECONDARY_HOST) && parts.length == 5
                && parts[1].equals("Production_MA_appconfig") && parts[4].equals("secondaryAppConfig.json")) {
            file = "config/secondary/" + parts[3] + ".json";
        } else if (exchange.host.equals(SECONDARY_HOST) && parts.length == 5
                && parts[1].equals("Production_MA_appconfig") && parts[4].endsWith(".png")) {
            file = "config/logos/" + parts[3] + "/" + parts[4];
        }
        byte[] content = file == null ? null : StandInServer.dataIfAny(file);
        if (content == null) {
            exchange.respond(404, "application/json", "{\"error\":\"not found\"}");
            return;
        }
        exchange.respondTagged(file.endsWith(".png") ? "image/png" : "application/json", content);
    }
}
