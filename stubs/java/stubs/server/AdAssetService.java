/*
 * Stand-in for the ad asset host the launch sponsorship's images come from (the real one can't be had
 * here): serves the files under stubs/data/ads/ by their path with an ETag made from their bytes, and
 * answers 304 Not Modified to a request whose If-None-Match names the file as it is. Made with another
 * folder, it serves that one the same way, as the host of the stock pictures (stubs/data/images/).
 */
package stubs.server;

import java.io.IOException;
import java.net.URLConnection;

public final class AdAssetService implements StandInServer.Service {

    private final String folder;

    public AdAssetService() {
        this("ads");
    }

    public AdAssetService(String folder) {
        this.folder = folder;
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        byte[] content = StandInServer.dataIfAny(folder + exchange.path);
        if (content == null) {
            exchange.respond(404, "text/plain", "no such asset: " + exchange.path);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(exchange.path);
        exchange.respondTagged(type == null ? "application/octet-stream" : type, content);
    }
}
