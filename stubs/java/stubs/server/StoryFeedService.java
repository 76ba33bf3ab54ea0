/*
 * Stand-in for the story feed service (the real one can't be had here), registered under its hosts:
 * api.storyfeed.example, which the section feeds of the config and the story links point at, and
 * developer.newsfeed.example, where routes look items up by id. From the stories in
 * stubs/data/feeds/stories.json it answers
 *   /feed/categories/{category}: the category's stories, newest first, from start-index (1-based)
 *     for num-results;
 *   /feed/stories/{id}, /feed/clips/{id}: that one story or clip;
 *   /feed/stories/{id}/widgets: the story's widget, its display size and slideshow images as
 *     wn:images (an empty channel for a story without one), only as JSON;
 *   /feed/widgets/{widget id}: that widget, as above;
 * as RSS (MediaRSS and wn: elements), or as the JSON form of RSS ({"rss":{"channel":{"item":...}}})
 * when the request asks alt=json. Each item carries its body as its description; an item's link is
 * its /feed/stories or /feed/clips address. In JSON a story with a clip of its own carries that clip
 * as its wn:surfaceable feature.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StoryFeedService implements StandInServer.Service {

    public static final String HOST = "api.storyfeed.example";
    public static final String LOOKUP_HOST = "developer.newsfeed.example";

    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter RFC_822 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private static final class Story {
        String id;
        List<String> categories;
        String type;
        String date;
        String title;
        String body;
        String image;
        List<String> media;
        String captions;
        Story clip;
        String source;
        Widget widget;

        boolean isClip() {
            return "clip".equals(type);
        }
    }

    private static final class Widget {
        String id;
        int displaySize;
        List<Map<String, String>> images;
    }

    public static void register(StandInServer server) {
        StoryFeedService service = new StoryFeedService();
        server.register(HOST, service).register(LOOKUP_HOST, service);
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String[] parts = exchange.path.split("/");
        List<Story> stories = new Gson().fromJson(new String(StandInServer.data("feeds/stories.json"),
                StandardCharsets.UTF_8), new TypeToken<List<Story>>() { }.getType());
        List<Story> answer = new ArrayList<>();
        if (parts.length == 4 && parts[1].equals("feed") && parts[2].equals("categories")) {
            for (Story story : stories) {
                if (story.categories.contains(parts[3])) {
                    answer.add(story);
                }
            }
            answer.sort(Comparator.comparing((Story story) -> story.date).reversed());
            int from = Math.min(answer.size(), Math.max(0, number(exchange, "start-index", 1) - 1));
            int to = Math.min(answer.size(), from + number(exchange, "num-results", answer.size()));
            answer = answer.subList(from, to);
        } else if (parts.length == 4 && parts[1].equals("feed")
                && (parts[2].equals("stories") || parts[2].equals("clips"))) {
            for (Story story : stories) {
                if (story.id.equals(parts[3]) && story.isClip() == parts[2].equals("clips")) {
                    answer.add(story);
                }
            }
            if (answer.isEmpty()) {
                exchange.respond(404, "text/plain", "no such item: " + parts[3]);
                return;
            }
        } else if (parts.length == 5 && parts[1].equals("feed") && parts[2].equals("stories")
                && parts[4].equals("widgets") && "json".equals(exchange.query.get("alt"))) {
            for (Story story : stories) {
                if (story.id.equals(parts[3]) && !story.isClip()) {
                    exchange.respond(200, "application/json", widgets(story));
                    return;
                }
            }
            exchange.respond(404, "text/plain", "no such story: " + parts[3]);
            return;
        } else if (parts.length == 4 && parts[1].equals("feed") && parts[2].equals("widgets")
                && "json".equals(exchange.query.get("alt"))) {
            for (Story story : stories) {
                if (story.widget != null && parts[3].equals(story.widget.id)) {
                    exchange.respond(200, "application/json", widgets(story));
                    return;
                }
            }
            exchange.respond(404, "text/plain", "no such widget: " + parts[3]);
            return;
        } else {
            exchange.respond(404, "text/plain", "no such feed: " + exchange.path);
            return;
        }
        String title = parts[3];
        if ("json".equals(exchange.query.get("alt"))) {
            exchange.respond(200, "application/json", json(title, answer));
        } else {
            exchange.respond(200, "application/rss+xml", rss(title, answer));
        }
    }

    private static int number(StandInServer.Exchange exchange, String name, int otherwise) {
        String value = exchange.query.get(name);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    private static String link(Story story) {
        return "https://" + HOST + "/feed/" + (story.isClip() ? "clips/" : "stories/") + story.id;
    }

    private static String date(Story story) {
        return LocalDateTime.parse(story.date, STORED).atOffset(ZoneOffset.UTC).format(RFC_822);
    }

    private static String mediaType(String url) {
        return url.endsWith(".m3u8") ? "application/x-mpegURL" : "video/" + url.substring(url.lastIndexOf('.') + 1);
    }

    private static String rss(String title, List<Story> stories) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:wn=\"http://www.worldnow.com/rss\"><channel><title>" + escape(title) + "</title>\n");
        for (Story story : stories) {
            xml.append("<item><title>").append(escape(story.title)).append("</title><link>").append(link(story))
                    .append("</link><description>").append(escape(story.body))
                    .append("</description><pubDate>").append(date(story)).append("</pubDate>")
                    .append("<guid isPermaLink=\"false\">").append(story.id).append("</guid><wn:storyid>")
                    .append(story.id).append("</wn:storyid>");
            if (story.image != null) {
                xml.append("<enclosure url=\"").append(story.image).append("\" type=\"image/jpeg\"/>");
            }
            if (story.isClip()) {
                if (story.source != null) {
                    xml.append("<wn:source>").append(story.source).append("</wn:source>");
                }
                if (story.image != null) {
                    xml.append("<media:thumbnail url=\"").append(story.image).append("\"/>");
                }
                xml.append("<wn:featuretype>clip</wn:featuretype><media:group>");
                for (String media : story.media) {
                    xml.append("<media:content url=\"").append(media).append("\" type=\"").append(mediaType(media))
                            .append("\" medium=\"video\" bitrate=\"800\"/>");
                }
                if (story.captions != null) {
                    xml.append("<media:subTitle href=\"").append(story.captions)
                            .append("\" type=\"application/ttml+xml\" lang=\"en\"/>");
                }
                xml.append("</media:group>");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String json(String title, List<Story> stories) {
        return channel(title, items(stories));
    }

    private static JsonArray items(List<Story> stories) {
        JsonArray items = new JsonArray();
        for (Story story : stories) {
            JsonObject item = new JsonObject();
            item.addProperty("title", story.title);
            item.addProperty("link", link(story));
            item.addProperty("description", story.body);
            item.addProperty("pubDate", date(story));
            JsonObject guid = new JsonObject();
            guid.addProperty("@isPermaLink", false);
            guid.addProperty("#text", story.id);
            item.add("guid", guid);
            item.addProperty("wn:storyid", story.id);
            if (story.image != null) {
                JsonObject enclosure = new JsonObject();
                enclosure.addProperty("@url", story.image);
                enclosure.addProperty("@type", "image/jpeg");
                item.add("enclosure", enclosure);
            }
            if (story.isClip()) {
                item.addProperty("wn:featuretype", "clip");
                if (story.image != null) {
                    // a clip's picture, where the app looks for it
                    JsonObject thumbnail = new JsonObject();
                    thumbnail.addProperty("@url", story.image);
                    item.add("media:thumbnail", thumbnail);
                }
                item.addProperty("wn:source", story.source);
                JsonArray contents = new JsonArray();
                for (String media : story.media) {
                    JsonObject content = new JsonObject();
                    content.addProperty("@url", media);
                    content.addProperty("@type", mediaType(media));
                    content.addProperty("@medium", "video");
                    content.addProperty("@bitrate", 800);
                    contents.add(content);
                }
                JsonObject group = new JsonObject();
                group.add("media:content", contents);
                item.add("media:group", group);
                if (story.captions != null) {
                    JsonObject subtitle = new JsonObject();
                    subtitle.addProperty("@href", story.captions);
                    subtitle.addProperty("@type", "application/ttml+xml");
                    subtitle.addProperty("@lang", "en");
                    item.add("media:subTitle", subtitle);
                }
            }
            if (story.clip != null) {
                JsonObject feature = new JsonObject();
                feature.addProperty("wn:type", "clip");
                feature.add("item", items(List.of(story.clip)).get(0));
                JsonObject surfaceable = new JsonObject();
                surfaceable.add("wn:feature", feature);
                item.add("wn:surfaceable", surfaceable);
            }
            items.add(item);
        }
        return items;
    }

    /** The JSON form of an RSS channel: {"rss":{"channel":{"title":...,"item":[...]}}}. */
    private static String channel(String title, JsonArray items) {
        JsonObject channel = new JsonObject();
        channel.addProperty("title", title);
        channel.add("item", items);
        JsonObject rss = new JsonObject();
        rss.add("channel", channel);
        JsonObject root = new JsonObject();
        root.add("rss", rss);
        return root.toString();
    }

    private static String widgets(Story story) {
        JsonArray items = new JsonArray();
        if (story.widget != null) {
            JsonArray images = new JsonArray();
            for (Map<String, String> stored : story.widget.images) {
                JsonObject image = new JsonObject();
                image.addProperty("wn:itemtype", "image");
                for (Map.Entry<String, String> field : stored.entrySet()) {
                    image.addProperty("wn:" + field.getKey(), field.getValue());
                }
                images.add(image);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("wn:image", images);
            JsonObject item = new JsonObject();
            item.addProperty("title", story.title);
            item.addProperty("link", link(story) + "/widgets");
            item.addProperty("wn:displaysize", story.widget.displaySize);
            item.add("wn:images", wrapper);
            items.add(item);
        }
        return channel(story.id + " widgets", items);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
