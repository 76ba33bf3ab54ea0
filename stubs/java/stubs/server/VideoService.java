/*
 * Stand-in for the video CDN the feeds point clips, captions and streams at (the real one can't be
 * had here): serves the media files under stubs/data/video/ by their path, as a CDN does, with the
 * content type of each kind of file and byte ranges for players that seek.
 */
package stubs.server;

import java.io.IOException;
import java.util.Arrays;

public final class VideoService implements StandInServer.Service {

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        byte[] content = StandInServer.dataIfAny("video" + exchange.path);
        if (content == null) {
            exchange.respond(404, "text/plain", "no such media: " + exchange.path);
            return;
        }
        String type = contentType(exchange.path);
        String range = exchange.header("Range");
        exchange.setHeader("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            exchange.respond(200, type, content);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", 2);
        // A suffix range such as bytes=-500, which HTTP reads as the last 500 bytes, or a list of
        // ranges throws here.
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds.length > 1 && !bounds[1].trim().isEmpty()
                ? Math.min(Integer.parseInt(bounds[1].trim()), content.length - 1) : content.length - 1;
        if (start >= content.length || start > end) {
            exchange.setHeader("Content-Range", "bytes */" + content.length);
            exchange.respond(416, "text/plain", "range not satisfiable");
            return;
        }
        exchange.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        exchange.respond(206, type, Arrays.copyOfRange(content, start, end + 1));
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "mp4":
                return "video/mp4";
            case "m3u8":
                return "application/x-mpegURL";
            case "ts":
                return "video/mp2t";
            case "ttml":
                return "application/ttml+xml";
            default:
                return "application/octet-stream";
        }
    }
}
