/*
 * Process-wide cache of parsed feed items keyed by feed ID, plus an index that finds single
 * articles by link. Storing a feed's list also indexes each item by its link; lookup tries the
 * exact link first, then scans the weakly held items for a link containing the query. Every public
 * method synchronizes on the single instance.
 */
package com.sydania.news.ui;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.content.model.RssItem;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class NewsCache {
    private static final String TAG = "k";

    private static final NewsCache INSTANCE = new NewsCache();

    static {
        // Loading this class reads the configured auto refresh threshold, so AppConfigManager must
        // already have a config when NewsCache is first touched.
        getAutoRefreshThreshold();
    }

    private static long getAutoRefreshThreshold() {
        return AppConfigManager.getInstance().getAppConfig().getNewsAutoRefreshThresholdMilliSec();
    }

    private static long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static NewsCache getInstance() {
        return INSTANCE;
    }

    /**
     * Holds up to 150 feed entries and evicts the least recently used one beyond that.
     */
    public final LruCache<String, CacheEntry> cache = new LruCache<String, CacheEntry>(150);
    /**
     * Weak keys let items drop out once nothing else references them, so the substring fallback
     * only sees items still in use.
     */
    private final Set<RssItem> items = Collections.newSetFromMap(new WeakHashMap<RssItem, Boolean>());
    private final LruCache<String, RssItem> itemsByLink = new LruCache<String, RssItem>(150);

    private NewsCache() {

    }

    public synchronized List<RssItem> get(String id) {
        CacheEntry entry = cache.get(id);
        if (entry != null) {
            Log.d(TAG, "Hit cache - " + id);
            return entry.items;
        }
        return null;
    }

    public synchronized RssItem lookup(String articleLink) {
        if (TextUtils.isEmpty(articleLink)) return null;

        RssItem rssItem = itemsByLink.get(articleLink);
        if (rssItem == null) {
            for (RssItem item : items) {
                // Substring matching lets a partial link, such as a path, match a full item URL;
                // the first match in the set's iteration order wins.
                if (org.apache.commons.lang3.StringUtils.contains(item.getLink(), articleLink)) {
                    return item;
                }
            }
        }
        return rssItem;
    }

    /**
     * A null id or list throws, since LruCache rejects null keys and the loop needs a list.
     */
    public synchronized void put(String id, List<RssItem> items) {
        cache.put(id, new CacheEntry(uptimeMillis(), items));
        Log.d(TAG, "Save cache - " + id);
        for (RssItem item : items) {
            put(null, item);
        }
    }

    public synchronized void put(String id, RssItem item) {
        items.add(item);
        if (item.getLink() != null) {
            itemsByLink.put(item.getLink(), item);
        }
        // Also indexes the item under the ID it was requested by, when that key differs from its
        // link.
        if (id != null && !id.equals(item.getLink())) {
            itemsByLink.put(id, item);
        }
    }

    private static class CacheEntry {
        private CacheEntry(long createTimeMillis, List<RssItem> items) {
            this.items = items;
        }

        public final List<RssItem> items;
    }
}
