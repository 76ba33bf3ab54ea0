/*
 * Checks search end to end against a local search service registered for the search host. Before
 * each test, a config is loaded whose search settings point at that host. The test submits a
 * query, pumps the main looper until the list adapter has rows, and then checks the row count and
 * order. Clicking a result must start the story pager with every result's URL and the index of the
 * row clicked.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.sydania.news.R;
import com.sydania.news.ServerRule;
import com.sydania.news.appconfig.TestAppConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SearchService;

/** Searching lists the customer's matching stories, and a result opens them in the story pager. */
@RunWith(RobolectricTestRunner.class)
public class SearchArticleActivityTest {

    /**
     * The rule's server answers requests for search.news.example with SearchService, the host
     * named in the config's base URL below.
     */
    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register("search.news.example", new SearchService()));

    @Before
    public void startSearchService() throws Exception {
        // A minimal config: the customer's ids and the search endpoint with ten results a request.
        TestAppConfig.load("{\"customer\":{\"appId\":\"news\",\"affiliateId\":\"WXYZ\"},"
                + "\"search\":{\"baseUrl\":\"https://search.news.example/search\",\"numResults\":10}}");
    }

    @Test
    public void searchListsMatchingStoriesAndOpensThem() throws Exception {
        SearchArticleActivity search = Robolectric.buildActivity(SearchArticleActivity.class).setup().get();
        ListView list = search.findViewById(R.id.frn_list_search_article);

        ((SearchView) search.findViewById(R.id.frn_search_article_query)).setQuery("bridge", true);
        // The search answers off the main thread, so the loop sleeps and idles the main looper so
        // the posted results reach the adapter. It stops at the first rows, or after 100 rounds of
        // 50 ms, about 5 s.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the archived story and the other station's are left out, the newest comes first
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a new row, which is read without being laid
        // out.
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Bridge reopens after repairs", first.getText().toString());

        // Position 1 is the second result, so the pager must open at index 1 of the two URLs.
        shadowOf(list).performItemClick(1);
        Intent story = shadowOf(search).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertArrayEquals(new String[] {"https://api.storyfeed.example/feed/stories/101",
                "https://api.storyfeed.example/feed/clips/102"}, story.getStringArrayExtra("arg_story_urls"));
        assertEquals(1, story.getIntExtra("arg_init_index", -1));
    }
}
