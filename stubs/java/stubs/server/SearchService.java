/*
 * Stand-in for the story search service the config names as search.baseUrl (the real one can't be
 * had here). Register it under that URL's host. It answers GET ?qu=words&affiliateno=ids&num=n with
 * the search XML (/SEARCH/RESULTS/RESULT) of the stories in stubs/data/search/stories.json whose
 * headline or description holds every word and whose affiliate is one of the ids, newest first, at
 * most n. Dates are written as the service's Eastern time.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Searches a fixed story list read once when constructed, so later edits to
 * stubs/data/search/stories.json are seen only by a new instance, unlike a live search service.
 */
public final class SearchService implements StandInServer.Service {

    private static final class Story {
        String id;
        String affiliate;
        String type;
        String status;
        String headline;
        String description;
        String link;
        String image;
        String date;
    }

    private final List<Story> stories;

    public SearchService() throws IOException {
        stories = new Gson().fromJson(new String(StandInServer.data("search/stories.json"), StandardCharsets.UTF_8),
                new TypeToken<List<Story>>() { }.getType());
    }

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String query = exchange.query.getOrDefault("qu", "").toLowerCase(Locale.US);
        List<String> affiliates = Arrays.asList(exchange.query.getOrDefault("affiliateno", "").split(","));
        int max = Integer.parseInt(exchange.query.getOrDefault("num", "10"));

        List<Story> found = new ArrayList<>();
        for (Story story : stories) {
            String text = (story.headline + " " + story.description).toLowerCase(Locale.US);
            boolean matches = affiliates.contains(story.affiliate) && !query.isBlank();
            for (String word : query.split("\\s+")) {
                matches &= text.contains(word);
            }
            if (matches) {
                found.add(story);
            }
        }
        found.sort(Comparator.comparing((Story story) -> story.date).reversed());

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SEARCH><RESULTS>");
        for (Story story : found.subList(0, Math.min(max, found.size()))) {
            LocalDateTime date = LocalDateTime.parse(story.date, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            String dateXml = "<DATE>" + date.getDayOfMonth() + "</DATE>"
                    + "<MONTH>" + date.format(DateTimeFormatter.ofPattern("MMM", Locale.US)) + "</MONTH>"
                    + "<YEAR>" + date.getYear() + "</YEAR>"
                    + "<TIME>" + date.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)) + "</TIME>"
                    + "<TIMEZONE>EDT</TIMEZONE>";
            xml.append("<RESULT>")
                    .append("<TITLE>").append(escape(story.id)).append("</TITLE>")
                    .append("<HEADLINE>").append(escape(story.headline)).append("</HEADLINE>")
                    .append("<DESCRIPTION>").append(escape(story.description)).append("</DESCRIPTION>")
                    .append("<LASTEDITEDDATE>").append(dateXml).append("</LASTEDITEDDATE>")
                    .append("<CREATIONDATE>").append(dateXml).append("</CREATIONDATE>")
                    .append("<ABSTRACTIMAGE>").append(escape(story.image)).append("</ABSTRACTIMAGE>")
                    .append("<SEARCHRESULTTYPE>").append("clip".equals(story.type) ? 2 : 1).append("</SEARCHRESULTTYPE>")
                    .append("<STATUS>").append(escape(story.status)).append("</STATUS>")
                    .append("<BYLINES><UXHIT><LINK>").append(escape(story.link)).append("</LINK></UXHIT></BYLINES>")
                    .append("</RESULT>");
        }
        xml.append("</RESULTS></SEARCH>");
        exchange.respond(200, "text/xml; charset=utf-8", xml.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
