/*
 * Stand-in for the ad asset host the launch sponsorship's images come from (the real one can't be had
 * here): serves the files under stubs/data/ads/ by their path with an ETag made from their bytes, and
 * answers 304 Not Modified to a request whose If-None-Match names the file as it is.
 */
package stubs.server;

import java.io.IOException;

public final class AdAssetService implements StandInServer.Service {

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        byte[] content = StandInServer.dataIfAny("ads" + exchange.path);
        if (content == null) {
            exchange.respond(404, "text/plain", "no such asset: " + exchange.path);
            return;
        }
        exchange.respondTagged(exchange.path.endsWith(".png") ? "image/png" : "application/octet-stream", content);
    }
}
