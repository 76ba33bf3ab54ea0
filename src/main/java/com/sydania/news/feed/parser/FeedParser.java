/*
 * Downloads a feed and turns it into a list of RssItem, choosing XML or JSON parsing from its
 * first non-whitespace character. XML items are converted one by one from FeedItem, while JSON is
 * handed whole to JsonFeedParser. An empty download, an unrecognized first character or any
 * exception yields null, and the latter two are logged.
 */
package com.sydania.news.feed.parser;

import android.text.TextUtils;
import android.util.Log;

import com.sydania.news.feed.FeedItem;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.network.HttpFetcher;

import java.util.ArrayList;
import java.util.List;

public final class FeedParser {

    private static final String TAG = "a";

    private String feedUrl;

    public FeedParser(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * Returns the character widened to int so that -1 can mean an empty or all-whitespace string,
     * which parse then logs as unknown content.
     */
    private static int firstNonWhitespaceChar(String s) {
        int sLen = s.length();
        for (int i = 0; i < sLen; i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                return c;
            }
        }

        return -1;
    }

    public List<RssItem> parse() {
        try {
            String feed = HttpFetcher.fetchContent(feedUrl);
            if (TextUtils.isEmpty(feed)) {
                return null;
            }

            // the first significant character tells XML from JSON
            int c = firstNonWhitespaceChar(feed);
            if (c == '<') {
                List<FeedItem> xmlItems = XmlFeedParser.parseXmlFeed(feed, Integer.MAX_VALUE, "");
                // Sized to the XML result and filled in the same order.
                List<RssItem> rssItems = new ArrayList<>(xmlItems.size());
                for (FeedItem feedItem : xmlItems) {
                    rssItems.add(RssItem.valueOf(feedItem));
                }

                return rssItems;
            } else if (c == '[' || c == '{') {
                return JsonFeedParser.parseJsonFeed(feed);
            } else {
                Log.e(TAG, "Unknown type of content : " + c);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error is parsing feed.", e);
        }

        return null;
    }

}
