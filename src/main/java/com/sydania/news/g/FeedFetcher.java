/*
 * Loads feed pages, single stories, closings, live streams and weather data, either directly on
 * the caller's thread or as tasks on a shared five-thread pool that return Futures. Feed and story
 * reads go through NewsCache first and fall back to FeedParser on a built URL, writing results
 * back into the cache. Per-key locks from getLock serialize loads of the same feed id or story
 * link, so concurrent callers for one key wait and then usually find the cache filled. Story
 * lookups by link first try the story API by id and only then load the link itself as a feed.
 */
package com.sydania.news.g;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.sydania.news.App;
import com.sydania.news.api.AffiliateUtils;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.api.response.ClosingsResponse;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.feed.parser.FeedParser;
import com.sydania.news.weather2.WdtWeatherParser;
import com.sydania.news.weather2.WeatherForecastProvider;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.ui.LiveStreamUtils;
import com.sydania.news.ui.NewsCache;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.user.LiveStream;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections4.map.AbstractReferenceMap.ReferenceStrength;
import org.apache.commons.collections4.map.ReferenceMap;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Response;

public class FeedFetcher {

    /**
     * Shared by every submit method; with five threads, further tasks queue until a thread is
     * free.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Hard keys with weakly held values: a lock stays in the map while some caller still holds it,
     * and can be dropped once none does, so the map does not keep one lock per key forever.
     */
    private static Map<String, Lock> locks = new ReferenceMap<>(ReferenceStrength.HARD, ReferenceStrength.WEAK);


    /**
     * Serves a slice of the cached list when it already covers the page, otherwise fetches the
     * page and merges it into the cache.
     */
    private static List<RssItem> loadFeedPage(String feedId, String feedUrl, int limit, int start, boolean ignoreCache) {
        NewsCache cache = NewsCache.getInstance();
        List<RssItem> cached = cache.get(feedId);
        if (!ignoreCache && cached != null) {
            int size = cached.size();
            // A page is served from cache only when it fits; for example, with 35 cached items,
            // start 20 and limit 10 need 30, so items 20 to 29 are returned as a new list.
            if (size >= start + limit || limit == Integer.MAX_VALUE) {
                // Integer.MAX_VALUE means the rest of the list, so the slice then runs from start
                // to the cached size.
                int max = limit == Integer.MAX_VALUE ? size : start + limit;
                return new ArrayList<>(cached.subList(start, max));
            }
        }

        String sLimit = Integer.toString(limit);
        // The page size goes out as num-results and the offset as start-index, the latter only
        // when it is above zero.
        Uri.Builder uri = Uri.parse(feedUrl).buildUpon().appendQueryParameter("num-results", sLimit);
        if (start > 0) {
            uri.appendQueryParameter("start-index", Integer.toString(start));
        }

        FeedParser parser = new FeedParser(uri.toString());
        List<RssItem> items = parser.parse();
        if (items != null) {
            // A first page replaces whatever was cached for the feed; a later page extends the
            // cache only when the cached list reaches the page's start.
            if (start == 0) {
                cache.put(feedId, items);
            } else if (cached != null && cached.size() + 1 >= start) {
                //keep the cached items before the page and append the freshly loaded page
                List<RssItem> nItems = new ArrayList<>(cached.subList(0, start - 1));
                nItems.addAll(items);
                cache.put(feedId, nItems);
                return items;
            }

            // Trims an oversized response to the requested limit; a null parse result is returned
            // as null.
            if (items.size() > limit) {
                return new ArrayList<>(items.subList(0, limit));
            }
        }

        return items;
    }

    /**
     * Returns the path segment after "stories" for the story API host or after "story" for any
     * other host; for example, /news/story/123/title gives "123", and a path ending in "story"
     * gives null.
     */
    private static String extractStoryId(String link) {
        Uri uri = Uri.parse(link);
        String url = uri.getHost();
        String indicator;
        switch (url) {
            case "api.storyfeed.example":
                indicator = "stories";
                break;
            default:
                indicator = "story";
        }

        List<String> items = uri.getPathSegments();
        int index = items.indexOf(indicator);
        // The indicator must be present and not the last segment, otherwise there is no id after
        // it.
        if (index >= 0 && index < items.size() - 1) {
            return items.get(index + 1);
        } else {
            return null;
        }
    }

    /**
     * Reads the customer's API key from the current app configuration.
     */
    private static String getApiKey() {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        return config.customer.apiKey;
    }

    /**
     * Synchronized so two threads asking for the same key at once get the same lock rather than
     * two separate ones.
     */
    private static synchronized Lock getLock(String feedId) {
        Lock lock = locks.get(feedId);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(feedId, lock);
        }
        return lock;
    }

    /**
     * Cache first; on a miss the link is parsed as a feed and its first item is used.
     */
    public static RssItem doFetchItem(String link) {
        NewsCache cache = NewsCache.getInstance();
        RssItem item = cache.lookup(link);
        if (item != null) {
            return item;
        } else {
            // The cache stays keyed by the plain link, not by this URL with the added query
            // parameters.
            String url = Uri.parse(link).buildUpon()
                    .appendQueryParameter("clienttype", "rssstory")
                    .appendQueryParameter("config", "media")
                    .toString();
            FeedParser parser = new FeedParser(url);
            final List<RssItem> items = parser.parse();
            if (items != null && !items.isEmpty()) {
                item = items.get(0);
                // Only a non-empty result is cached, so failures are fetched again on the next
                // call.
                cache.put(link, item);
                return item;
            } else return null;
        }
    }

    public static List<RssItem> fetchFeed(String feedId, String feedUrl, int limit, int start) {
        return fetchFeed(feedId, feedUrl, limit, start, false);
    }

    /**
     * Loads by link only, without the story id lookup that the Context overload performs.
     */
    public static RssItem fetchItem(String link) {
        Lock lock = getLock(link);
        lock.lock();
        try {
            return doFetchItem(link);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses the configured API key; the context argument plays no part in the request.
     */
    public static Article fetchWidget(Context context, String storyId) {
        return fetchWidget(getApiKey(), storyId);
    }

    /**
     * The Future yields the Boolean from LiveStreamUtils.isVideoStreamUrlActive.
     */
    public static Future<Object> submitCheckStreamActive(String videoUrl) {
        return executor.submit(new Callable<Object>() {
            @Override
            public Boolean call() throws Exception {
                return LiveStreamUtils.isVideoStreamUrlActive(videoUrl);
            }
        });
    }

    /**
     * The Future yields null when closing alerts are turned off or no organizations are checked,
     * an empty list when the response has no body, and otherwise the matching closings.
     */
    public static Future<Object> submitFetchClosings() {
        return executor.submit(new Callable<Object>() {
            @Override
            public ArrayList<ClosingsResponse.Closing> call() throws Exception {
                boolean closings_homepage_alerts = PrefUtils.getPref("closings_homepage_alerts", true);
                String organizationsValue = PrefUtils.getPref("checked_organization", null);

                if (!TextUtils.isEmpty(organizationsValue) && closings_homepage_alerts) {
                    ArrayList<ClosingsResponse.Closing> rvClosings = new ArrayList<>();
                    // The checked organizations are stored as one comma-separated preference
                    // string.
                    ArrayList<String> checked_organizations = new ArrayList<>(Arrays.asList(organizationsValue.split(",")));
                    if (checked_organizations.size() > 0) {

                        // Runs the request synchronously on the pool thread; failures from it
                        // propagate out of call and surface through Future.get.
                        Response<ClosingsResponse> response = ApiClients.getClient("frankly_platform").create(FranklyApiInterface.class).getClosings(AffiliateUtils.getAffiliateHost()).execute();
                        if (response.body() != null) {
                            ArrayList<ClosingsResponse.Closing> closings = (ArrayList<ClosingsResponse.Closing>) response.body().closings;
                            PrefUtils.setPref("timestamp_closings_updated", System.currentTimeMillis());
                            // Results follow the order of the checked organizations, with at most
                            // one closing per organization, the first match found.
                            for (String name : checked_organizations) {
                                for (ClosingsResponse.Closing closing : closings) {
                                    if (name.equals(closing.organization.id)) {
                                        rvClosings.add(closing);
                                        break;
                                    }
                                }
                            }
                        }
                        return rvClosings;
                    }
                }

                return null;
            }
        });
    }

    /**
     * Runs fetchFeed on the pool; with ignoreCache true the load skips both the per-feed lock and
     * the cached slice.
     */
    public static Future<List<RssItem>> submitFetchFeed(final String feedId, final String feedUrl, final int limit, final int start, final boolean ignoreCache) {
        return executor.submit(new Callable<List<RssItem>>() {
            @Override
            public List<RssItem> call() throws Exception {
                return FeedFetcher.fetchFeed(feedId, feedUrl, limit, start, ignoreCache);
            }
        });
    }

    /**
     * Uses the Context overload of fetchItem, so the story API is tried before the plain link.
     */
    public static Future<RssItem> submitFetchItem(final Context context, final String feedUrl) {
        return executor.submit(new Callable<RssItem>() {
            @Override
            public RssItem call() throws Exception {
                return FeedFetcher.fetchItem(context, feedUrl);
            }
        });
    }

    /**
     * The Future yields whatever LiveStreamUtils.getLiveStream returns for the URL.
     */
    public static Future<LiveStream> submitFetchLiveStream(String videoUrl) {
        return executor.submit(new Callable<LiveStream>() {
            @Override
            public LiveStream call() throws Exception {
                return LiveStreamUtils.getLiveStream(videoUrl);
            }
        });
    }

    /**
     * The Future yields null when severe weather alerts are turned off or a parse error is caught,
     * otherwise the alerts from the chosen provider.
     */
    public static Future<Object> submitFetchSevereWeather(final LatLng location, final String provider, final Context context) {
        return executor.submit(new Callable<Object>() {
            @Override
            public List<WeatherAlert> call() throws Exception {

                boolean sw_homepage_alerts = PrefUtils.getPref("severe_weather_homepage_alerts", true);
                if (sw_homepage_alerts) {
                    try {
                        AppConfig config = AppConfigManager.getInstance().getAppConfig();
                        List<WeatherAlert> rvWeatherAlerts = null;
                        // The provider string "wsi", in any case, selects WeatherForecastProvider;
                        // any other value uses WdtWeatherParser with the configured credentials.
                        if (provider.equalsIgnoreCase("wsi")) {
                            WeatherForecastProvider wsiProvider = new WeatherForecastProvider(location, false);
                            WeatherReport weatherReport = wsiProvider.parse(context, config.customer.wsiKey, config.customer.getAffiliateId());
                            if (weatherReport != null) {
                                rvWeatherAlerts = weatherReport.getWeatherAlerts();
                            }
                        } else {
                            Pair<String,String> wdtAuth = config.getWdtCredentials();
                            WdtWeatherParser wdtParser = new WdtWeatherParser(App.getContext(), location, wdtAuth.first, wdtAuth.second);
                            rvWeatherAlerts = wdtParser.parseWeatherAlerts();
                        }
                        // The timestamp is written only when alerts were actually returned.
                        if (rvWeatherAlerts != null) {
                            PrefUtils.setPref("timestamp_closings_updated", System.currentTimeMillis());
                        }
                        return rvWeatherAlerts;

                    } catch (IOException | XmlPullParserException | ParseException e) {
                        // Only I/O, XML and date parse errors are caught here; other exceptions
                        // leave call and reach the caller through Future.get.
                        Log.e("FeedFetcher", "Load Wsi weather forecast failed ", e);
                    }
                }

                return null;
            }
        });
    }

    /**
     * The Future yields a weather report or current conditions for the selected location, or null
     * when no location is selected or anything fails.
     */
    public static Future<Object> submitFetchWeather() {
        return executor.submit(() -> {
            try {
                AppConfig config = AppConfigManager.getInstance().getAppConfig();
                LatLng location = config.getSelectedLocationSilently();
                if (location != null) {
                    // The configured default provider name decides the source, with the same "wsi"
                    // test as for severe weather.
                    if (config.weather.getDefaultProviderName().equalsIgnoreCase("wsi")) {
                        WeatherForecastProvider wsiProvider = new WeatherForecastProvider(location, false);
                        return wsiProvider.parse(App.getContext(), config.customer.wsiKey, config.customer.getAffiliateId());
                    } else {
                        Pair<String,String> wdtAuth = config.getWdtCredentials();
                        WdtWeatherParser wdtParser = new WdtWeatherParser(App.getContext(), location, wdtAuth.first, wdtAuth.second);
                        return wdtParser.parseWeatherConditions();
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and turned into a null result instead of reaching
                // Future.get.
                Log.e("FeedFetcher", "Load weather forecast failed", e);
            }

            return null;
        });
    }

    /**
     * Cached loads of one feed id run one at a time, so a second caller waits and then can be
     * served from what the first one cached.
     */
    public static List<RssItem> fetchFeed(String feedId, String feedUrl, int limit, int start, boolean ignoreCache) {
        // Forced reloads take no lock and may run alongside other loads of the same feed.
        Lock lock = (ignoreCache ? null : getLock(feedId));
        if (lock != null) {
            lock.lock();
        }
        try {
            return loadFeedPage(feedId, feedUrl, limit, start, ignoreCache);
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * Returns null without any request when either the story id or the API key is empty.
     */
    public static Article fetchWidget(String apiKey, String storyId) {
        if (!TextUtils.isEmpty(storyId) && !TextUtils.isEmpty(apiKey)) {
            Uri uri = Uri.parse("http://api.storyfeed.example/feed/stories/").buildUpon()
                    .appendPath(storyId)
                    .appendPath("widgets")
                    .appendQueryParameter("apiKey", apiKey)
                    .appendQueryParameter("alt", "json").build();
            // The widgets URL goes through the locked, cached link fetch, and its first item is
            // cast to Article.
            return (Article) fetchItem(uri.toString());
        } else return null;
    }

    /**
     * Locks on the link so only one thread at a time resolves a given story.
     */
    public static RssItem fetchItem(Context context, String link) {
        Lock lock = getLock(link);
        lock.lock();
        try {
            return doFetchItem(context, link);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Tries the story API first when the link has a story id, caching a hit under the original
     * link; otherwise or on failure it falls back to loading the link itself.
     */
    public static RssItem doFetchItem(Context context, String link) {
        NewsCache cache = NewsCache.getInstance();
        RssItem item = cache.lookup(link);
        if (item != null) {
            return item;
        } else {
            // Link hosts and paths decide whether an id can be found; see extractStoryId.
            String storyId = extractStoryId(link);
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(storyId)) {
                //first try to fetch this using the api
                String apiKey = getApiKey();
                // Resolves to the String, String overload of doFetchItem, which builds the story
                // API URL from the key and id.
                item = doFetchItem(apiKey, storyId);
                if (item != null) {
                    cache.put(link, item);
                    return item;
                }
            }
            //api failed or are not attempting to get the story by id so load a full feed item
            return doFetchItem(link);
        }

    }

    /**
     * Fetches one story by id from the story API as JSON, with no caching and no lock; it returns
     * the first parsed item or null.
     */
    public static RssItem doFetchItem(String apiKey, String story) {
        Uri uri = Uri.parse("http://api.storyfeed.example/feed/stories").buildUpon()
                .appendPath(story)
                .appendQueryParameter("apikey", apiKey)
                .appendQueryParameter("alt", "json").build();
        FeedParser parser = new FeedParser(uri.toString());
        final List<RssItem> items = parser.parse();
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }
        return null;
    }
}
