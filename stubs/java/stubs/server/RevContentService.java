/*
 * Stand-in for the RevContent trends API (trends.revcontent.com; the real one can't be had here).
 * GET api/v2/?api_key&pub_id&widget_id&domain&sponsored_offset&sponsored_count&referer&user_agent
 * answers {content: [{headline, image, url, brand}]}: the widget's items in
 * stubs/data/recommendations/revcontent.json, leaving out the page asked about (referer), from
 * sponsored_offset for sponsored_count. 401 for a key or domain that isn't the widget's, 404 for an
 * unknown widget or call.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class RevContentService implements StandInServer.Service {

    public static final String HOST = "trends.revcontent.com";

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        JsonObject widget = null;
        if (exchange.path.equals("/api/v2/")) {
            for (JsonElement stored : JsonParser.parseString(new String(StandInServer.data("recommendations/revcontent.json"),
                    StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject candidate = stored.getAsJsonObject();
                if (candidate.get("pubId").getAsString().equals(exchange.query.get("pub_id"))
                        && candidate.get("widgetId").getAsString().equals(exchange.query.get("widget_id"))) {
                    widget = candidate;
                }
            }
        }
        if (widget == null) {
            exchange.respond(404, "text/plain", "no such widget: " + exchange.path);
            return;
        }
        if (!widget.get("apiKey").getAsString().equals(exchange.query.get("api_key"))
                || !widget.get("domain").getAsString().equals(exchange.query.get("domain"))) {
            exchange.respond(401, "text/plain", "wrong api key or domain");
            return;
        }
        int offset = Integer.parseInt(exchange.query.getOrDefault("sponsored_offset", "0"));
        int count = Integer.parseInt(exchange.query.getOrDefault("sponsored_count", "1"));
        JsonArray content = new JsonArray();
        int index = 0;
        for (JsonElement item : widget.getAsJsonArray("items")) {
            if (!item.getAsJsonObject().get("url").getAsString().equals(exchange.query.get("referer"))
                    && index++ >= offset && content.size() < count) {
                content.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("content", content);
        exchange.respond(200, "application/json", answer.toString());
    }
}
