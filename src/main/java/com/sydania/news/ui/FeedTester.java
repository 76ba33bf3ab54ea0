/*
 * Builds a fixed, ordered table of display titles and feed URLs once, when the class loads, and
 * offers it as a settings preference that opens a list dialog. Picking a row resolves the URL by
 * the row's position and starts a background task. The task shows a progress dialog, fetches the
 * feed and logs every item's fields under the "TestFeedParsing" tag. When it finishes, it
 * dismisses the dialog and shows a toast. The progress dialog is created in onPreExecute and
 * dismissed in onPostExecute, so those two callbacks share it and depend on that order.
 */
package com.sydania.news.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.Preference;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResString;

import com.sydania.news.feed.FeedItem;
import com.sydania.news.feed.MediaContent;
import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.Article.BodyImage;
import com.sydania.news.content.model.Article.Image;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.RssItem.MediaGroup;
import com.sydania.news.content.model.RssItem.Surfaceable;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.g.FeedFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Debug helper that parses a chosen test feed and logs its items.
 */
public class FeedTester {

    // Map of <Title, FeedUrl>
    private static final Map<CharSequence, String> feeds;
    /**
     * Dialog labels in the map's insertion order; the index the dialog reports for a click is used
     * directly as an index into this array.
     */
    private static final CharSequence[] feedNames;

    static {
        // A LinkedHashMap keeps insertion order, so the dialog lists the feeds in the order of the
        // put calls below.
        Map<CharSequence, String> tempMap = new LinkedHashMap<>();

        tempMap.put("Widget example", "http://feeds.example/feed/stories/29472057/widgets?apikey=YOUR_API_KEY_1&alt=json");
        tempMap.put("Scribble", "http://syndication.example/Syndication/MediaRSSPartner?PartitionId=YOUR_PARTITION_ID&type=channel&channel-name=animals&mf=1");

        // These three entries request one category in JSON, in XML and from a second host, so
        // their parsed output can be compared side by side.
        tempMap.put("WNOW Business (JSON)", "http://feeds.example/feed/categories/13537/stories?apikey=YOUR_API_KEY_2&context-affiliate-id=750&alt=json");
        tempMap.put("WNOW Business (XML)", "http://feeds.example/feed/categories/13537/stories?apikey=YOUR_API_KEY_2&context-affiliate-id=750");
        tempMap.put("WNOW Business (Legacy XML)", "http://www.station.example/category/13537/business?clienttype=rss");

        tempMap.put("KWWL Video (JSON)", "http://feeds.example/feed/categories/132414/clips?apikey=YOUR_API_KEY_2&alt=json");
        tempMap.put("KWWL Video (XML)", "http://feeds.example/feed/categories/132414/clips?apikey=YOUR_API_KEY_2");

        tempMap.put("Test JSON", "http://feeds.example/feed/categories/123971/stories?apikey=YOUR_API_KEY_3&context-affiliate-id=750&alt=json");
        tempMap.put("Test XML", "http://feeds.example/feed/categories/123971/stories?apikey=YOUR_API_KEY_3&context-affiliate-id=750&alt=xml");

        // Titles must stay unique: a repeated key would replace the earlier URL and remove that
        // row from the list.
        tempMap.put("Raycom WBTV - Breaking news", "http://feeds.example/feed/categories/211558/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Top Stories",    "http://feeds.example/feed/categories/301367/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Trending stories", "http://feeds.example/feed/categories/306255/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Global Terrorism", "http://feeds.example/feed/categories/211780/stories?alt=xml&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Entertainment news", "http://feeds.example/feed/categories/233416/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Mecklenburg county news", "http://feeds.example/feed/categories/278493/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - NC state news", "http://feeds.example/feed/categories/241989/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Weather blog", "http://feeds.example/feed/categories/296922/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Sports zone blog", "http://feeds.example/feed/categories/298912/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Recipes", "http://feeds.example/feed/categories/132462/stories?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");

        tempMap.put("Raycom WBTV - Fishing forecast video", "http://feeds.example/feed/categories/136101/clips?alt=xml&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Top videos", "http://feeds.example/feed/categories/128873/clips?alt=xml&context-affiliate-id=92&apikey=YOUR_API_KEY_1");

        tempMap.put("Raycom WBTV - Anchors", "http://feeds.example/feed/categories/134743/stories?alt=xml&apikey=YOUR_API_KEY_1");
        tempMap.put("Raycom WBTV - Reporters", "http://feeds.example/feed/categories/134919/stories?alt=xml&apikey=YOUR_API_KEY_1");

        // Wraps tempMap read-only; nothing else keeps a reference to tempMap, so the table cannot
        // change after class init.
        feeds = Collections.unmodifiableMap(tempMap);

        Set<CharSequence> feedNamesSet = tempMap.keySet();
        // Built from the same key set, so position i in this array is the i-th title put into the
        // map.
        feedNames = feedNamesSet.toArray(new CharSequence[feedNamesSet.size()]);
    }

    /**
     * Runs one parse of one feed: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread between them.
     */
    private static class FeedParseTask extends AsyncTask<Void, Void, Void> {

        private final Context context;
        private final CharSequence feedName;
        private final String feedUrl;
        /**
         * Assigned in onPreExecute and read in onPostExecute; the two do not share it with any
         * other code.
         */
        private ProgressDialog progressDialog;

        public FeedParseTask(Context context, CharSequence feedName, String feedUrl) {
            this.context = context;
            this.feedName = feedName;
            this.feedUrl = feedUrl;
        }

        /**
         * Shortens text that is longer than maxChars to exactly maxChars, marker included. For
         * example, 150 chars with maxChars 100 and "..." keeps 97 chars and adds 3. Null input
         * returns null, and shorter text comes back unchanged.
         */
        private static CharSequence truncate(CharSequence text, int maxChars, CharSequence appendMsg) {
            if (text == null) return null;

            if (text.length() > maxChars) {
                text = text.subSequence(0, maxChars - appendMsg.length()).toString() + appendMsg;
            }
            return text;
        }

        /**
         * Gathers the media URL of each feature that has a video clip and skips features without
         * one. It returns the list's toString, such as "[u1, u2]", or "[]" when nothing matches. A
         * null surfaceable returns null, which is logged as "null".
         */
        private static String describeFeatures(Context context, Surfaceable surfaceable) {
            if (surfaceable == null) return null;
            List<String> urls = new ArrayList<>();
            for (Surfaceable.Feature feature : surfaceable.getFeatures()) {
                VideoClip item = feature.getItem();
                if (item != null) {
                    // The broadband flag chooses which of the clip's media URLs is returned.
                    urls.add(item.getMediaUrl(NetworkUtils.isBroadband()));
                }
            }
            return urls.toString();
        }

        /**
         * Turns each element into the URL or filename of its known type. Elements of any other
         * type are kept as they are and printed through their own toString. The first matching
         * instanceof branch decides, so the order of the checks matters for any class that passes
         * more than one.
         */
        private static String describeItems(Context context, List<?> items) {
            List<Object> urls = new ArrayList<>(items.size());

            for (Object item : items) {
                if (item instanceof MediaContent) {
                    urls.add(((MediaContent) item).getURL());
                } else if (item instanceof FeedItem.Image) {
                    urls.add(((FeedItem.Image) item).getURL());
                } else if (item instanceof MediaGroup.MediaContent) {
                    urls.add(((MediaGroup.MediaContent) item).getUrl());
                } else if (item instanceof BodyImage) {
                    urls.add(((BodyImage) item).getWnFilename());
                } else if (item instanceof Image) {
                    urls.add(((Image) item).getWnUrl());
                } else {
                    urls.add(item);
                }
            }

            return urls.toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TestFeedParsing", "Item: " + feedName);
            Log.d("TestFeedParsing", "Feed URL: " + feedUrl);

            try {
                // Called with fixed arguments; items come back as the base RssItem type and are
                // narrowed to their subtypes below.
                List<RssItem> news = FeedFetcher.fetchFeed("0", feedUrl, 20, 0);

                // One counter gives each item its 1-based message number and also the final total.
                int i = 0;
                Log.d("TestFeedParsing", "--- START MESSAGE ---");
                for (RssItem item : news) {
                    i++;

                    RssItem.Thumbnail thumbnail = item.getThumbnail();
                    Surfaceable surfaceable = item.getWnSurfaceable();
                    Log.d("TestFeedParsing", "Message #" + (i));
                    Log.d("TestFeedParsing", "- Type: " + item.getType());
                    Log.d("TestFeedParsing", "- Link: " + item.getLink());
                    Log.d("TestFeedParsing", "- StoryId: " + item.getStoryId());
                    Log.d("TestFeedParsing", "- Title: " + item.getTitle());
                    Log.d("TestFeedParsing", "- PubDate: " + item.getPublishedDate());
                    Log.d("TestFeedParsing", "- Updated: " + item.getUpdated());
                    Log.d("TestFeedParsing", "- Thumb: " + (thumbnail != null ? thumbnail.getUrl() : null));
                    Log.d("TestFeedParsing", "- Surfaceable: " + describeFeatures(context, surfaceable));

                    if (item instanceof Article) {
                        Article article = (Article) item;

                        String descr = article.getDescription();
                        Article.Enclosure enclosure = article.getEnclosure();
                        // Html.fromHtml removes the markup first, so the 100-char limit counts
                        // visible text, not tags.
                        Log.d("TestFeedParsing", "- (Article)Desc: " + (descr != null ? truncate(Html.fromHtml(descr), 100, "...") : null));
                        Log.d("TestFeedParsing", "- (Article)Enclosure: " + (enclosure != null ? enclosure.getUrl() : null));

                        MediaGroup mediaGroup = article.getMediaGroup();
                        // The optional sections below are logged only when present, so an absent
                        // section leaves no line at all.
                        if (mediaGroup != null)
                            Log.d("TestFeedParsing", "- (Article)MediaGroup: " + describeItems(context, mediaGroup.getMediaContents()));

                        List<BodyImage> bodyImages = article.getWnBodyImages();
                        if (bodyImages != null)
                            Log.d("TestFeedParsing", "- (Article)BodyImage: " + describeItems(context, bodyImages));

                        List<Image> widgetImages = article.getWnImages();
                        if (widgetImages != null)
                            Log.d("TestFeedParsing", "- (Widget)Image: " + describeItems(context, widgetImages));
                    } else if (item instanceof VideoClip) {
                        // Video items log only the media URL picked by the same broadband flag.
                        Log.d("TestFeedParsing", "- (Video)Media: " + ((VideoClip) item).getMediaUrl(NetworkUtils.isBroadband()));
                    }
                }
                Log.d("TestFeedParsing", "--- END MESSAGE ---");
                Log.d("TestFeedParsing", i + " message(s) were parsed.");

            } catch (Exception ex) {
                // After a failure the END marker and the item count are skipped, so a log without
                // them points to an error.
                Log.e("TestFeedParsing", "Error: " + ex, ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // progressDialog is already set here because onPreExecute runs before the background
            // work.
            progressDialog.dismiss();

            Toast.makeText(context, context.getString(ResString.frn_message_feed_parsing_test) + "TestFeedParsing'", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Passing null as the title leaves only the feed name as the message.
            progressDialog = ProgressDialog.show(context, null, feedName);
        }
    }

    private static class FeedDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is cast to Dialog only to get its Context for the task and the toast.
            Dialog dialogView = (Dialog) dialog;

            Context context = dialogView.getContext();
            // The dialog was built from feedNames, so the list position taken from that array
            // picks the matching title and URL.
            CharSequence feedName = feedNames[which];
            String feedUrl = feeds.get(feedName);

            // A new task is made for each click, because one AsyncTask instance can be executed
            // only once.
            new FeedParseTask(context, feedName, feedUrl).execute();
        }
    }

    /**
     * Clicking the preference opens the feed picker; returning true marks the click as handled.
     */
    public static Preference createPreference(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(ResString.test_feed_parse);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(context);
                return true;
            }
        });
        return preference;
    }

    /**
     * Returns the dialog that is already showing, so callers can keep or dismiss it.
     */
    public static Dialog showDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setItems(feedNames, new FeedDialogClickListener());

        return builder.show();
    }

}
