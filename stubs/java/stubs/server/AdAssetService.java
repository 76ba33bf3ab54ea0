/*
 * Stand-in for the ad asset host the launch sponsorship's images come from (the real one can't be had
 * here): serves the files under stubs/data/ads/ by their path with an ETag made from their bytes, and
 * answers 304 Not Modified to a request whose If-None-Match names the file as it is.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AdAssetService implements StandInServer.Service {

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        File file = new File(new File(StandInServer.dataDirectory(), "ads"), exchange.path);
        if (exchange.path.contains("..") || !file.isFile()) {
            exchange.respond(404, "text/plain", "no such asset: " + exchange.path);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String eTag = "\"" + sha1(content) + "\"";
        exchange.setHeader("ETag", eTag);
        if (eTag.equals(exchange.header("If-None-Match"))) {
            exchange.respond(304, null, (byte[]) null);
        } else {
            exchange.respond(200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream", content);
        }
    }

    private static String sha1(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
