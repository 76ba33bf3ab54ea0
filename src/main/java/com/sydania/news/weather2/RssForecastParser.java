/*
 * Fetches a forecast RSS feed over HTTP, routed through ServerOverride, and pulls today's forecast
 * out of it with a pull parser. parse opens the connection and hands the stream to readFirstItem.
 * readFirstItem walks the events only until the first item closes, so later items are never read.
 * parseDate turns the pubDate text into a Date, or null.
 */
package com.sydania.news.weather2;

import android.util.Xml;

import com.sydania.news.core.model.weather.RssForecast;
import com.sydania.news.core.model.weather.TodayForecast;
import com.sydania.news.network.ServerOverride;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a location's RSS forecast feed: the first item is today's forecast, its author (author or
 * dc:creator) the forecaster's name, its enclosure or media thumbnail the picture and its pubDate
 * the update time.
 */
public final class RssForecastParser {

    /**
     * Kept as given: the rewritten address exists only inside parse, so the error message names
     * this one.
     */
    private final String url;

    public RssForecastParser(String url) {
        this.url = url;
    }

    /**
     * Blocks while the feed is fetched; a feed that isn't well-formed RSS fails with an
     * IOException.
     */
    public RssForecast parse() throws IOException {
        // When the ServerOverride property is set, the request goes to that base, with this URL's
        // host moved into the path.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerOverride.url(url)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new RssForecast(readFirstItem(in));
        } catch (XmlPullParserException e) {
            // Callers see one exception type for both network and XML failures, and the parser
            // error is kept as the cause.
            throw new IOException("Malformed forecast feed " + url, e);
        } finally {
            // Runs after try-with-resources has closed the stream, on success and on failure
            // alike.
            connection.disconnect();
        }
    }

    private static TodayForecast readFirstItem(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        boolean inItem = false;
        String name = null;
        String title = null;
        String description = null;
        String imageUrl = null;
        Date updated = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            // Drops any namespace prefix, so dc:creator matches creator and media:thumbnail
            // matches thumbnail. Without a colon, indexOf gives -1 and substring(0) keeps the
            // whole name. Events without a name, such as text and END_DOCUMENT, get the empty
            // string.
            tag = tag == null ? "" : tag.substring(tag.indexOf(':') + 1);
            if (event == XmlPullParser.END_TAG && inItem && tag.equals("item")) {
                return new TodayForecast(name, title, description, imageUrl, updated);
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (tag.equals("item")) {
                inItem = true;
            } else if (!inItem) {
                continue;
            } else if (tag.equals("title")) {
                title = parser.nextText();
            } else if (tag.equals("description")) {
                description = parser.nextText();
            } else if (tag.equals("author") || tag.equals("creator")) {
                name = parser.nextText();
            } else if (tag.equals("pubDate")) {
                updated = parseDate(parser.nextText());
            } else if (imageUrl == null && (tag.equals("enclosure") || tag.equals("thumbnail"))) {
                imageUrl = parser.getAttributeValue(null, "url");
            }
        }
        // Reached when no item element closes before the document ends.
        return null;
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
