/*
 * Drives story screens end to end through the Screens and AppConfigs helpers, with HTTP served by
 * the server that the NewProcess rule holds. Tests open a story either directly with
 * openLocalStory or by clicking a dashboard row. They then read the story page's RecyclerView
 * rows, the ViewPager over the section's stories and the recommendations row. Feeds, images and
 * widgets arrive asynchronously, so most checks wait with AppConfigs.await. The last test
 * registers its own handler on the server to hold back one request and see where that row is
 * inserted later.
 */
package com.sydania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.FranklyPlaybackControlView;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.WidgetSlideshowView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

import stubs.server.StoryFeedService;

/** A story opened from the dashboard: its page, the pager over its section, the recommendations. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class DetailedStoryFragmentTest {

    /**
     * The widget test uses this rule's server field directly to register a handler for the feed
     * host.
     */
    @Rule
    public final NewProcess app = new NewProcess();

    /** The recommendations below the story's page, shown once its article has loaded. */
    private static RecyclerView recommendations(StoryActivity story) {
        // The WebView row exists only once the page has all four rows, so the count is awaited
        // before looking it up.
        RecyclerView page = Screens.listOnPage(story, R.id.frn_recycler_view);
        // the slideshow, the title, the widget slideshow and the article
        AppConfigs.await(() -> page.getAdapter().getItemCount() == 4);
        WebView article = Screens.rowView(page, WebView.class);
        // Robolectric's WebView does not load pages, so the test reports 100 percent progress to
        // the page's WebChromeClient itself. The recommendations row is only awaited as visible
        // after this report.
        shadowOf(article).getWebChromeClient().onProgressChanged(article, 100);

        View recommendations = Screens.row(page, page.getAdapter().getItemCount() - 1);
        AppConfigs.await(() -> recommendations.getVisibility() == View.VISIBLE);
        // Child 1 of the last row is the recommendations list; the same parent also holds the
        // sponsored header that the recommendation test looks up.
        return (RecyclerView) ((android.view.ViewGroup) recommendations).getChildAt(1);
    }

    @Test
    public void storyPageShowsTheArticleFromTheTemplatesItsSlideshowsAndShares() throws Exception {
        StoryActivity story = Screens.openLocalStory();
        RecyclerView page = Screens.listOnPage(story, R.id.frn_recycler_view);

        View title = Screens.row(page, "City council approves the new transit plan");
        // The title row shows the story's section name as its category pill.
        assertEquals("Local", ((TextView) title.findViewById(R.id.frn_text_category_pill)).getText().toString());
        assertEquals(1, Screens.rowView(page, SlideshowView.class).getViewPager().getAdapter().getCount());
        WidgetSlideshowView widget = Screens.rowView(page, WidgetSlideshowView.class);
        // The widget slideshow's adapter is set only once its data has arrived, so the item count
        // is read after waiting for it.
        AppConfigs.await(() -> widget.getAdapter() != null);
        assertEquals(3, widget.getAdapter().getItemCount());

        // the article's HTML: the templates with the story, the font size and the section's inline ad
        ShadowWebView.LoadDataWithBaseURL article = shadowOf(Screens.rowView(page, WebView.class)).getLastLoadDataWithBaseURL();
        // The base URL is the story's own feed URL, the same link that the share intent carries
        // below.
        assertEquals("https://api.storyfeed.example/feed/stories/301", article.baseUrl);
        // the story's body, not its summary
        assertTrue(article.data.contains("The council voted seven to two for the plan"));
        assertTrue(article.data.contains("font-size: 20.0px"));
        assertTrue(article.data.contains("var frnAdTarget = \"/6499/example/local\""));
        assertTrue(article.data.contains("var frnAdLocation = \"2\""));
        // A leftover "{{" would mean a template placeholder was not substituted.
        assertFalse(article.data.contains("{{"));

        shadowOf(story).clickMenuItem(R.id.action_share);
        // what the share menu offers to the apps that take it (its model isn't public)
        Method get = Class.forName("androidx.appcompat.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        // setAccessible lets the reflective calls reach members of a class that is not public API.
        get.setAccessible(true);
        // The share provider keeps its intent in the model for the default share history file; the
        // static get is invoked with a null receiver.
        Object shareModel = get.invoke(null, story, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = shareModel.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(shareModel);
        // The share intent puts the story's title in the subject and its URL in the text.
        assertEquals("City council approves the new transit plan", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://api.storyfeed.example/feed/stories/301", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storyWithAClipOfItsOwnPlaysItInline() {
        FranklyNewsActivity home = Screens.openHome();
        RecyclerView dashboard = Screens.listOnPage(home, R.id.frn_section_recycler_view);
        // Rows are matched by text, so this waits until the dashboard's feed has brought in that
        // story.
        AppConfigs.await(() -> Screens.rows(dashboard).stream().anyMatch(row -> row.contains("Library extends its summer hours")));
        Screens.click(dashboard, "Library extends its summer hours");
        // Screens.show builds the StoryActivity from the intent that the click started.
        StoryActivity story = Screens.show(StoryActivity.class, Screens.nextStarted());
        RecyclerView page = Screens.listOnPage(story, R.id.frn_recycler_view);

        // the clip comes before the story's picture, and a tap plays it on the page
        SlideshowView gallery = Screens.rowView(page, SlideshowView.class);
        // Two pages: the clip's and the story picture's.
        assertEquals(2, gallery.getViewPager().getAdapter().getCount());
        // both pages show their picture, the clip's too
        ViewPager pages = gallery.getViewPager();
        // Each page's image view is the first child of its frn_layout_image group; the wait ends
        // once both pages exist and each image view holds a BitmapDrawable.
        AppConfigs.await(() -> pages.getChildCount() == 2 && IntStream.range(0, 2).allMatch(i -> ((ImageView) ((ViewGroup)
                pages.getChildAt(i).findViewById(R.id.frn_layout_image)).getChildAt(0)).getDrawable() instanceof BitmapDrawable));
        // Clicking the gallery starts inline playback in the story's own video view, whose
        // playback control then has a player.
        gallery.performClick();
        FranklyVideoView video = story.findViewById(R.id.frn_video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertNotNull(((FranklyPlaybackControlView) video.findViewById(R.id.control)).getPlayer());
    }

    @Test
    public void pagerLoadsTheSectionsNextStoriesNearItsEnd() {
        StoryActivity story = Screens.openLocalStory();
        ViewPager pager = story.findViewById(R.id.frn_container);

        // the dashboard held four of Local's six stories; the pager asks for the rest at once
        AppConfigs.await(() -> pager.getAdapter().getCount() == 6);
        // Jumping straight to index 5, the last page, without smooth scrolling makes the pager
        // build that page.
        pager.setCurrentItem(5, false);
        AppConfigs.await(() -> Screens.listOnPage(story, R.id.frn_recycler_view).getAdapter().getItemCount() > 0);
        // The section's last story must have its title on the page.
        Screens.row(Screens.listOnPage(story, R.id.frn_recycler_view), "Food bank opens a second warehouse");
    }

    @Test
    public void taboolaRecommendsOnceThePageHasLoadedAndOpensTheChosenOne() {
        StoryActivity story = Screens.openLocalStory();
        RecyclerView items = recommendations(story);
        TextView header = ((View) items.getParent()).findViewById(R.id.frn_text_sponsored_by_taboola);
        assertEquals("Sponsored by Taboola", header.getText().toString());
        // the story itself isn't recommended
        assertEquals(4, items.getAdapter().getItemCount());
        // A recommendation row is found by its title and clicked.
        Screens.row(items, "What storm chasers pack").performClick();

        Intent web = Screens.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The chosen recommendation opens in WebActivity, with its URL passed in the arg_link
        // extra.
        assertEquals("https://outdoor.example/storm-chasers", web.getStringExtra("arg_link"));
    }

    @Test
    public void revContentRecommendsForItsRegion() {
        // The selected region preference switches the story screen to the other recommendation
        // source, which returns five items.
        PrefUtils.setPref("selected_region", "news-denver");
        StoryActivity story = Screens.openLocalStory();
        RecyclerView items = recommendations(story);
        assertEquals(5, items.getAdapter().getItemCount());
        // a link without its scheme opens over http
        Screens.row(items, "The garden tool everyone is talking about").performClick();
        assertEquals("http://garden.example/tool", Screens.nextStarted().getStringExtra("arg_link"));
    }

    @Test
    public void widgetSlideshowThatArrivesAfterThePageIsShownIsAddedToItsList() throws Exception {
        // The latch keeps the widgets request open until the page is shown and its adapter is
        // being observed.
        CountDownLatch widgets = new CountDownLatch(1);
        StoryFeedService feed = new StoryFeedService();
        // The handler runs for every request to the feed host. Only paths ending in /widgets
        // block, and every request is then answered by an ordinary StoryFeedService.
        app.server.register(StoryFeedService.HOST, exchange -> {
            try {
                if (exchange.path.endsWith("/widgets")) {
                    widgets.await();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still serves the request instead of leaving it
                // unanswered.
                Thread.currentThread().interrupt();
            }
            feed.handle(exchange);
        });
        StoryActivity story = Screens.openLocalStory();
        RecyclerView page = Screens.listOnPage(story, R.id.frn_recycler_view);
        // -1 means no insertion seen yet; the array lets the observer write the start position.
        int[] inserted = {-1};
        // The observer is registered before the latch is released, so the late insertion cannot be
        // missed.
        page.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });

        // Releases the widgets response; its row is then inserted into the page's adapter.
        widgets.countDown();
        AppConfigs.await(() -> inserted[0] >= 0);
        // below the slideshow and the title
        assertEquals(2, inserted[0]);
    }
}
