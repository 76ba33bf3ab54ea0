/*
 * Checks that FeedFetcher.fetchFeed returns a page cut from the stories held in NewsCache under
 * the section id. A minimal config is loaded first, and then six Articles titled "story 0" to
 * "story 5" are cached.
 */
package com.sydania.news.g;

import static org.junit.Assert.assertEquals;

import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.appconfig.TestAppConfig;
import com.sydania.news.ui.NewsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A page of a feed already loaded is cut from the cached stories. */
@RunWith(RobolectricTestRunner.class)
public class FeedFetcherTest {

    private static List<String> titles(List<RssItem> items) {
        List<String> titles = new ArrayList<>();
        for (RssItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void pagesAreCutFromTheCachedFeed() throws Exception {
        TestAppConfig.load("{\"customer\":{\"appId\":\"news\"}}");
        List<RssItem> stories = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Article story = new Article();
            story.setTitle("story " + i);
            stories.add(story);
        }
        NewsCache.getInstance().put("section-1", stories);

        // The third argument is a count and the fourth a start index: starting at 2 with a count
        // of 2 returns indices 2 and 3.
        assertEquals(Arrays.asList("story 2", "story 3"),
                titles(FeedFetcher.fetchFeed("section-1", "https://feeds.news.example/section-1", 2, 2)));
        // A count running past the end is cut at the cache size: starting at 4 with
        // Integer.MAX_VALUE returns only indices 4 and 5.
        assertEquals(Arrays.asList("story 4", "story 5"),
                titles(FeedFetcher.fetchFeed("section-1", "https://feeds.news.example/section-1", Integer.MAX_VALUE, 4)));
    }
}
