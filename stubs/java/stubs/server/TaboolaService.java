/*
 * Stand-in for the Taboola recommendations API (api.taboola.com; the real one can't be had here).
 * GET 1.2/json/{publisherId}/recommendations.get answers {session, list: [{name, branding, url,
 * thumbnail: [{url}]}]}: at most placement.rec-count of the publisher's items in
 * stubs/data/recommendations/taboola.json, leaving out the page asked about (source.url). The
 * session asked as "init" gets a new one, any other is kept. 401 for an app.apikey that isn't the
 * publisher's, 404 for an unknown publisher or call.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaboolaService implements StandInServer.Service {

    public static final String HOST = "api.taboola.com";

    private final AtomicInteger sessions = new AtomicInteger();

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String[] parts = exchange.path.split("/");
        JsonObject publishers = JsonParser.parseString(new String(StandInServer.data("recommendations/taboola.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject publisher = parts.length == 5 && parts[4].equals("recommendations.get")
                ? publishers.getAsJsonObject(parts[3]) : null;
        if (publisher == null) {
            exchange.respond(404, "text/plain", "no such call: " + exchange.path);
            return;
        }
        if (!publisher.get("apiKey").getAsString().equals(exchange.query.get("app.apikey"))) {
            exchange.respond(401, "text/plain", "wrong api key");
            return;
        }
        int count = Integer.parseInt(exchange.query.getOrDefault("placement.rec-count", "1"));
        JsonArray list = new JsonArray();
        for (JsonElement stored : publisher.getAsJsonArray("items")) {
            JsonObject item = stored.getAsJsonObject();
            if (list.size() == count || item.get("url").getAsString().equals(exchange.query.get("source.url"))) {
                continue;
            }
            JsonObject recommendation = new JsonObject();
            recommendation.add("name", item.get("name"));
            recommendation.add("branding", item.get("branding"));
            recommendation.add("url", item.get("url"));
            JsonArray thumbnails = new JsonArray();
            if (item.has("thumbnail")) {
                JsonObject thumbnail = new JsonObject();
                thumbnail.add("url", item.get("thumbnail"));
                thumbnails.add(thumbnail);
            }
            recommendation.add("thumbnail", thumbnails);
            list.add(recommendation);
        }
        String session = exchange.query.getOrDefault("user.session", "init");
        JsonObject answer = new JsonObject();
        answer.addProperty("session", session.equals("init") ? parts[3] + "-" + sessions.incrementAndGet() : session);
        answer.add("list", list);
        exchange.respond(200, "application/json", answer.toString());
    }
}
