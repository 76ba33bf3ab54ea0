/*
 * Tests the screen that shows one configured section, served by StoryFeedService through the
 * rule's server. Each test first loads a config built by loadConfig, then looks up a section by
 * title and opens its intent. Results are read through headlines, which creates and binds a holder
 * for every story row of the adapter, so rows off screen count too. Tests cover paging in
 * three-story loads until the list holds six, with or without native ad rows in between; opening
 * the Sports subsection from its header as tabs; and keeping a section's colour after a Parcel
 * round trip.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydania.news.AppConfigs;
import com.sydania.news.Screens;
import com.sydania.news.ServerRule;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.appconfig.TestAppConfig;
import com.sydania.news.model.config.Section;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.ViewIds;
import stubs.server.StoryFeedService;

/** A section's own screen: its stories paged from the story feed stand-in, its subsections as tabs. */
@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

    /**
     * Feed URLs are this prefix plus the category name, such as "local" or "sports".
     */
    private static final String FEEDS = "https://api.storyfeed.example/feed/categories/";
    /**
     * Local's six headlines in feed order. With three stories a load they arrive as two pages: the
     * first three, then the next three.
     */
    private static final List<String> LOCAL_STORIES = Arrays.asList("City council approves the new transit plan",
            "Library extends its summer hours", "Farmers market opens for the season",
            "Park trail reopens after flood repairs", "New crosswalks for the school district",
            "Food bank opens a second warehouse");

    /**
     * StoryFeedService::register sets up the feed responses on the rule's server before each test.
     */
    @Rule
    public final ServerRule standIn = new ServerRule(StoryFeedService::register);

    /**
     * A config whose sections are Local (three stories a load) and News (Local and Sports, three
     * stories each in its list).
     */
    private static void loadConfig(String advertising) throws Exception {
        // Local loads three stories at a time and has its own category colour, which the Parcel
        // test checks.
        String local = "{\"title\": \"Local\", \"perLoadCount\": 3, \"displayCount\": 3,"
                + " \"categoryForegroundColor\": \"#1565C0\", \"feeds\": [{\"feedUrl\": \"" + FEEDS + "local\"}]}";
        // Sports sets no per-load count, only how many stories its list shows.
        String sports = "{\"title\": \"Sports\", \"displayCount\": 3, \"feeds\": [{\"feedUrl\": \"" + FEEDS + "sports\"}]}";
        // The advertising text is inserted as it stands, so callers pass either "" or a fragment
        // ending in a comma, such as "\"advertising\": {...},", to keep the JSON valid.
        TestAppConfig.load("{\"customer\": {\"appId\": \"news\", \"affiliateId\": \"WXYZ\"},"
                + " \"brandCustomization\": {\"primaryBackgroundColor\": \"#0D47A1\", \"primaryForegroundColor\": \"#FFFFFF\","
                + " \"showCategoryPager\": true}," + advertising
                + " \"sections\": [" + local + ", {\"title\": \"News\", \"subsections\": [" + local + ", " + sports + "]}]}");
    }

    /**
     * Searches only the top-level sections, so "Local" finds the standalone section, not the copy
     * under News. An unknown title fails the test instead of returning null.
     */
    private static Section section(String title) {
        for (Section section : AppConfigManager.getInstance().getAppConfig().sections) {
            if (section.title.equals(title)) {
                return section;
            }
        }
        throw new AssertionError("no section " + title);
    }

    /** The headlines of the list's story rows (hero and standard), as the list binds them. */
    private static List<String> headlines(RecyclerView list) {
        // The unchecked cast lets the helper call createViewHolder and bindViewHolder directly.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // Only view types 1 and 2 are read, so headers and native ad rows are skipped and do
            // not appear in the result.
            if (type == 1 || type == 2) {
                // A new holder is created and bound for every row, so the result does not depend
                // on which rows the RecyclerView has laid out.
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, type);
                adapter.bindViewHolder(row, i);
                headlines.add(((TextView) row.itemView.findViewById(ViewIds.frn_text_story_headline)).getText().toString());
            }
        }
        return headlines;
    }

    private static RecyclerView storyList(SectionActivity screen) {
        return screen.findViewById(ViewIds.frn_story_recycler_view);
    }

    @Test
    public void sectionListsItsStoriesAndLoadsTheNextOnesAtTheEnd() throws Exception {
        loadConfig("");
        // newIntent receives the Section object itself, which the screen reads back from the
        // intent.
        SectionActivity local = Screens.show(SectionActivity.class,
                SectionActivity.newIntent(RuntimeEnvironment.getApplication(), section("Local")));

        assertEquals("Local", ((TextView) local.findViewById(ViewIds.frn_text_title)).getText().toString());
        // three stories a load: the first three, then, at the end of the list, the next three
        AppConfigs.await(() -> headlines(storyList(local)).size() == 6);
        // Equal to the whole list means both pages arrived, in order, with nothing repeated.
        assertEquals(LOCAL_STORIES, headlines(storyList(local)));
    }

    @Test
    public void subsectionHeaderOpensItsSiblingsAsTabs() throws Exception {
        loadConfig("");
        Section news = section("News");
        SectionActivity screen = Screens.show(SectionActivity.class,
                SectionActivity.newIntent(RuntimeEnvironment.getApplication(), news));
        // each subsection under its header: Local's three stories, Sports' two
        AppConfigs.await(() -> storyList(screen).getAdapter().getItemCount() == 7);

        Screens.row(storyList(screen), "SPORTS").performClick();
        SubSectionsActivity sports = Screens.show(SubSectionsActivity.class, Screens.nextStarted());

        TabLayout tabs = sports.findViewById(ViewIds.frn_tabs);
        // The tabs are the subsections of News, in config order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Local", tabs.getTabAt(0).getText().toString());
        assertEquals("Sports", tabs.getTabAt(1).getText().toString());
        // The pager opens on index 1, the Sports subsection whose header was clicked.
        assertEquals(1, ((ViewPager) sports.findViewById(ViewIds.frn_container)).getCurrentItem());
        RecyclerView sportsStories = Screens.listOnPage(sports, ViewIds.frn_story_recycler_view);
        AppConfigs.await(() -> sportsStories.getAdapter().getItemCount() == 2);
        Screens.row(sportsStories, "Late goal sends the home side through");
    }

    // Paging past native ads; a section's colours on another screen

    @Test
    public void pagingBetweenNativeAdsLeavesNoStoryOut() throws Exception {
        // a native ad row after every second story
        loadConfig("\"advertising\": {\"nativeAd\": {\"frequencyIndex\": 2}},");
        // With a native ad after every second story, the wait still counts only story rows, so ad
        // rows cannot fill the six.
        SectionActivity local = Screens.show(SectionActivity.class,
                SectionActivity.newIntent(RuntimeEnvironment.getApplication(), section("Local")));

        AppConfigs.await(() -> headlines(storyList(local)).size() == 6);
        // The same six in order shows that no story was dropped or repeated at the page boundary
        // while ad rows sat between stories.
        assertEquals(LOCAL_STORIES, headlines(storyList(local)));
    }

    @Test
    public void sectionHandedToAnotherScreenKeepsItsColours() throws Exception {
        loadConfig("");
        Intent intent = SectionActivity.newIntent(RuntimeEnvironment.getApplication(), section("Local"));
        // as it reaches the other screen
        Parcel parcel = Parcel.obtain();
        // The intent is written and read back as it would be when passed to another screen, so
        // Section's Parcelable code is exercised.
        intent.writeToParcel(parcel, 0);
        // The read position must be reset to 0 after writing, or reading would start at the end of
        // the data.
        parcel.setDataPosition(0);
        Section handed = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("section");
        parcel.recycle();

        // The config's "#1565C0" must come back as the colour value 0xFF1565C0, a six-digit colour
        // with full alpha.
        assertEquals(Integer.valueOf(0xFF1565C0), handed.foregroundColor);
    }
}
