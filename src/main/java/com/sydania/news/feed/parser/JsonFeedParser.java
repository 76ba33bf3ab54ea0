/*
 * Deserializes a JSON feed with Gson into RssResponse and returns the news items under rss, then
 * channel. Any exception, including a missing level, is logged together with the whole feed text
 * and yields null.
 */
package com.sydania.news.feed.parser;

import android.util.Log;

import com.sydania.news.feed.RssResponse;
import com.sydania.news.content.model.RssItem;

import com.google.gson.Gson;

import java.util.List;

class JsonFeedParser {

    private static final String TAG = "b";

    static List<RssItem> parseJsonFeed(String feed) {
        try {
            RssResponse rssResponse = new Gson().fromJson(feed, RssResponse.class);
            return rssResponse.getRss().getChannel().getNewsItems();
        } catch (Exception ex) {
            Log.e(TAG, "Error is parsing feed " + feed, ex);
        }

        return null;
    }
}
