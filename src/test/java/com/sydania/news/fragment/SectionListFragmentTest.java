/*
 * Drives the home screen's section list under Robolectric and reads it back as a list of row
 * names, mapping each adapter view type through ROWS. Tests open home through the Screens helpers
 * and wait with AppConfigs.await until the list, which fills asynchronously, holds the rows they
 * need. They then check layout order, images, clicks that start section and web screens, inline
 * ads inserted on resume, and pull-to-refresh. Some tests edit the loaded config's sections
 * between Screens.launchHome() and showing the activity, so the list is built from the edited
 * config.
 */
package com.sydania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.PrefUtils;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The dashboard on home's first page, laid out from the config's sections over the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class SectionListFragmentTest {

    /**
     * Names for adapter view types: 0 to 10 take the names in array order and 100 is the native
     * ad. Any other type maps to null in rows().
     */
    private static final Map<Integer, String> ROWS = new HashMap<>();

    static {
        String[] names = {"hero carousel", "category carousel", "category block", "category bar", "hero story",
                "story", "video", "closings", "alerts", "inline ad", "forecast"};
        // The array index is the view type, so reordering names changes what each type is called;
        // for example, index 5 is story and index 10 is forecast.
        for (int type = 0; type < names.length; type++) {
            ROWS.put(type, names[type]);
        }
        ROWS.put(100, "native ad");
    }

    @Rule
    public final NewProcess app = new NewProcess();

    /**
     * Asks the adapter for each position's view type and returns one name per row in adapter
     * order. It reads the adapter afresh on each call, so waits on it see rows added later.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(ROWS.get(list.getAdapter().getItemViewType(i)));
        }
        return rows;
    }

    @Test
    public void storiesShowTheirPictures() {
        FranklyNewsActivity home = Screens.openHome();
        RecyclerView list = Screens.listOnPage(home, R.id.frn_section_recycler_view);
        // Rows arrive asynchronously, so the test waits for the hero story before looking it up by
        // its position.
        AppConfigs.await(() -> rows(list).contains("hero story"));
        // Local's first story, with its picture from the image host
        ImageView picture = Screens.row(list, rows(list).indexOf("hero story")).findViewById(R.id.frn_image_story);
        // Passes once the story's image view holds a BitmapDrawable, that is, once a bitmap has
        // been loaded into it.
        AppConfigs.await(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aCategoryCarouselWithoutSubsectionsLaysOutEmpty() {
        // The intent is built first and the activity shown after the edit, so the list renders the
        // modified config.
        Intent launch = Screens.launchHome();
        for (Section section : AppConfigManager.getInstance().getAppConfig().sections) {
            if ("Neighborhoods".equals(section.title)) {
                // Empties the carousel's subsections in place on the config object that the list
                // reads.
                section.subsections.clear();
            }
        }
        RecyclerView list = Screens.listOnPage(Screens.show(FranklyNewsActivity.class, launch), R.id.frn_section_recycler_view);
        AppConfigs.await(() -> rows(list).contains("category carousel"));

        RecyclerView neighborhoods = (RecyclerView) Screens.row(list, rows(list).indexOf("category carousel"));
        // The carousel row still appears, but its inner adapter has no items.
        assertEquals(0, neighborhoods.getAdapter().getItemCount());
    }

    @Test
    public void dashboardLaysOutTheHomepageSectionsAndOpensTheirScreens() {
        // the reader follows a school's closings
        PrefUtils.setPref("checked_organization", "1001");
        FranklyNewsActivity home = Screens.openHome();
        RecyclerView list = Screens.listOnPage(home, R.id.frn_section_recycler_view);
        // Waits for forecast, the last section row, before comparing the whole list.
        AppConfigs.await(() -> rows(list).contains("forecast"));

        // severe weather first (a warning and a watch), the closings, then the sections in config order
        assertEquals(Arrays.asList("alerts", "alerts", "closings", "hero carousel",
                "category bar", "hero story", "native ad", "story", "story", "story", "video",
                "category bar", "hero story", "native ad", "story", "category carousel", "category block",
                "inline ad", "forecast", "native ad"), rows(list));
        // Rows are looked up by their text: the followed school's closings and a story headline.
        Screens.row(list, "Fulton County Schools");
        Screens.row(list, "Library extends its summer hours");
        // a story without an image shows its headline and date
        assertTrue(Screens.rows(list).stream().anyMatch(row -> row.startsWith("Park trail reopens after flood repairs | ")));

        // Tapping the section header starts SectionActivity, and nextStarted returns the intent it
        // started.
        Screens.row(list, "LOCAL").performClick();
        Intent local = Screens.nextStarted();
        assertEquals(SectionActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("Local", ((Section) local.getParcelableExtra("section")).title);

        // a neighborhood of the carousel opens as a section under the carousel's title
        RecyclerView neighborhoods = (RecyclerView) Screens.row(list, 15);
        // Counting from 0, row 15 is the category carousel in the expected order above, so the
        // cast holds; DOWNTOWN is found inside the carousel's own list.
        Screens.row(neighborhoods, "DOWNTOWN").performClick();
        Intent downtown = Screens.nextStarted();
        assertEquals("Downtown", ((Section) downtown.getParcelableExtra("section")).title);
        assertEquals("Neighborhoods", downtown.getStringExtra("parent_title"));

        // the block opens its page in the app, without ads as its section has none
        Screens.row(list, "TRAFFIC CAMS").performClick();
        Intent trafficCams = Screens.nextStarted();
        assertEquals(WebActivity.class.getName(), trafficCams.getComponent().getClassName());
        assertEquals("https://news.example/traffic-cams", trafficCams.getStringExtra("arg_link"));
        assertTrue(trafficCams.getBooleanExtra("arg_ad_suppressed", false));
    }

    @Test
    public void anInlineAdPendingOnResumeIsInsertedAsANewRow() {
        // Built with an ActivityController rather than Screens.openHome so that the test can pause
        // and resume the same activity.
        ActivityController<FranklyNewsActivity> home = Robolectric.buildActivity(FranklyNewsActivity.class, Screens.launchHome()).setup();
        RecyclerView list = Screens.listOnPage(home.get(), R.id.frn_section_recycler_view);
        AppConfigs.await(() -> rows(list).contains("forecast"));
        int count = list.getAdapter().getItemCount();
        List<Integer> inserted = new ArrayList<>();
        // Records where each insertion starts. The observer is registered after the list is full,
        // so only insertions caused by the resume are seen.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });

        // A static flag set before pause and resume, so that the resume is what inserts the
        // pending ad.
        SectionListFragment.setReloadContentInlineAdPending(true);
        home.pause().resume();

        assertEquals(count + 1, list.getAdapter().getItemCount());
        // Exactly one range insertion, at the position where the inline ad row now sits, with the
        // count up by one. A full data-set change would not call onItemRangeInserted and would
        // fail this.
        assertEquals(Collections.singletonList(rows(list).indexOf("inline ad")), inserted);
    }

    @Test
    public void aRefreshStopsWhenTheLastSectionHasNothingToShow() throws Exception {
        Intent launch = Screens.launchHome();
        // the dashboard ends with a live stream that is off the air
        List<Section> sections = AppConfigManager.getInstance().getAppConfig().sections;
        // Inserted at size - 1, just ahead of the config's final section, as a video block whose
        // stream is off the air.
        sections.add(sections.size() - 1, new Gson().fromJson("{\"title\": \"Live\", \"layoutType\": \"videoBlock\","
                + " \"video\": {\"streamUrl\": \"https://live.news.example/off-air.m3u8\"}}", Section.class));
        RecyclerView list = Screens.listOnPage(Screens.show(FranklyNewsActivity.class, launch), R.id.frn_section_recycler_view);
        AppConfigs.await(() -> rows(list).contains("forecast"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();

        // pulled down, as its swipe does
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The refresh listener sits in SwipeRefreshLayout's private mListener field and is read
        // reflectively. setRefreshing(true) first puts the layout in the state a swipe leaves
        // before the listener runs.
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        // The wait ends only once refreshing has stopped despite the section with nothing to show,
        // and the reloaded list must still hold its forecast row.
        AppConfigs.await(() -> !refresh.isRefreshing());
        assertTrue(rows(list).contains("forecast"));
    }
}
