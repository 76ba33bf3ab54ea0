/*
 * Stand-in for the news platform (platform.newsvendor.example; the real one can't be had here).
 * Requests name their affiliate by the x-frankly-affiliate-host header ({affiliateId}.platform...);
 * each affiliate's organizations, closings and live stream are in stubs/data/platform/affiliates.json.
 *   GET  api/closings/organizations: {"organizations": [...]}
 *   GET  api/closings/status: {"closings": [{comments, status, organization}]}, each closing with its
 *        organization written out
 *   GET  api/livestream: the affiliate's live stream, {"streamUri", "isLive"}
 *   POST api/users/{userId}/preferences/{closings|weather}: keeps the user's subscription (the body)
 *        and answers it back
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlatformService implements StandInServer.Service {

    public static final String HOST = "platform.newsvendor.example";

    /** The subscriptions users have posted, by "{userId}/{kind}". */
    public final Map<String, JsonElement> subscriptions = new ConcurrentHashMap<>();

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String affiliateHost = exchange.header("x-frankly-affiliate-host");
        JsonObject affiliates = JsonParser.parseString(new String(StandInServer.data("platform/affiliates.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject affiliate = affiliateHost == null ? null
                : affiliates.getAsJsonObject(affiliateHost.substring(0, affiliateHost.indexOf('.')));
        if (affiliate == null) {
            exchange.respond(404, "text/plain", "no affiliate " + affiliateHost);
            return;
        }
        String[] parts = exchange.path.split("/");
        JsonObject answer = new JsonObject();
        if (exchange.method.equals("POST") && parts.length == 6 && parts[2].equals("users")
                && parts[4].equals("preferences")) {
            JsonElement subscription = JsonParser.parseString(new String(exchange.body, StandardCharsets.UTF_8));
            subscriptions.put(parts[3] + "/" + parts[5], subscription);
            exchange.respond(200, "application/json", subscription.toString());
            return;
        } else if (exchange.path.equals("/api/closings/organizations")) {
            answer.add("organizations", affiliate.get("organizations"));
        } else if (exchange.path.equals("/api/closings/status")) {
            JsonArray closings = new JsonArray();
            for (JsonElement stored : affiliate.getAsJsonArray("closings")) {
                JsonObject closing = stored.getAsJsonObject().deepCopy();
                String id = closing.remove("organization").getAsString();
                for (JsonElement organization : affiliate.getAsJsonArray("organizations")) {
                    if (organization.getAsJsonObject().get("id").getAsString().equals(id)) {
                        closing.add("organization", organization);
                    }
                }
                closings.add(closing);
            }
            answer.add("closings", closings);
        } else if (exchange.path.equals("/api/livestream")) {
            answer = affiliate.getAsJsonObject("liveStream");
        } else {
            exchange.respond(404, "text/plain", "no such call: " + exchange.path);
            return;
        }
        exchange.respond(200, "application/json", answer.toString());
    }
}
