/*
 * Stand-in for the platform's live stream service (the real one can't be had here): a GET of a
 * stream's URL, with the affiliate's host in x-frankly-affiliate-host, answers {streamUri, isLive}
 * for that affiliate's stream at that path, from stubs/data/livestream/{affiliate}.json; 400
 * without the header, 404 for a stream the affiliate doesn't have.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class LiveStreamService implements StandInServer.Service {

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String affiliateHost = exchange.header("x-frankly-affiliate-host");
        if (affiliateHost == null || affiliateHost.isEmpty()) {
            exchange.respond(400, "text/plain", "no affiliate host");
            return;
        }
        byte[] streams = StandInServer.dataIfAny("livestream/" + affiliateHost.substring(0, affiliateHost.indexOf('.') < 0
                ? affiliateHost.length() : affiliateHost.indexOf('.')) + ".json");
        JsonElement stream = streams == null ? null : JsonParser.parseString(new String(streams, StandardCharsets.UTF_8))
                .getAsJsonObject().get(exchange.path);
        if (stream == null) {
            exchange.respond(404, "text/plain", "no live stream " + exchange.path + " for " + affiliateHost);
            return;
        }
        exchange.respond(200, "application/json", stream.toString());
    }
}
