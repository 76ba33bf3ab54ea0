/*
 * Opens image slideshows full screen and checks what they show and report. The first test starts
 * from a story opened from local data, clicks its slideshow widget, then uses the arrow views to
 * page through. It compares the counter text, the arrows' visibility, the Analytics hits recorded
 * since a baseline count, and the result the activity returns when it exits. The second test
 * reaches a slideshow from a push through the launcher and home. The recursive shows helper finds
 * a caption by its text among the visible views.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.R;
import com.sydania.news.Screens;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.WidgetSlideshowView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.resources.ViewIds;

/** The story's slideshows open full screen: counted pages, arrows, the page handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class ImageSlideShowActivityTest {

    @Rule
    public final NewProcess app = new NewProcess();

    @Test
    public void widgetSlideshowOpensFullScreenAndHandsBackThePageShown() throws Exception {
        // The story opens from data on the device, so no feed server is registered for this test.
        StoryActivity story = Screens.openLocalStory();
        // the trackers of this config
        AppConfigs.startAnalytics();
        RecyclerView page = Screens.listOnPage(story, R.id.frn_recycler_view);
        WidgetSlideshowView widget = Screens.rowView(page, WidgetSlideshowView.class);
        // The widget has no children until its images are bound; clicking before that would have
        // nothing to open.
        AppConfigs.await(() -> widget.getChildCount() > 0);
        widget.performClick();

        ImageSlideShowActivity slideshow = Screens.show(ImageSlideShowActivity.class, Screens.nextStarted());
        TextView counter = slideshow.findViewById(ViewIds.frn_text_counter);
        assertEquals("1 of 3", counter.getText().toString());
        SlideshowView images = slideshow.findViewById(ViewIds.frn_view_image_slide_show);
        // The test treats child 1 of the slideshow view as the left arrow and child 2 as the right
        // arrow; the left one is hidden on the first page.
        View left = images.getChildAt(1);
        View right = images.getChildAt(2);
        assertEquals(View.GONE, left.getVisibility());

        // Baseline count, so hitsSince returns only the hits caused by the two arrow clicks.
        int hits = AppConfigs.hitCount();
        right.performClick();
        right.performClick();
        // Two clicks move from page 1 to page 3 of 3; on the last page the right arrow hides and
        // the left one shows.
        assertEquals("3 of 3", counter.getText().toString());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        // the page shown carries the image's caption and credit
        assertTrue(shows(images, "The two new routes to the airport."));
        // Each click records two hits, the hero one and then the widget one, so two clicks give
        // these four in this order.
        assertEquals(Arrays.asList("hero_slideshow_next null", "widget_slideshow_gallery_next null",
                "hero_slideshow_next null", "widget_slideshow_gallery_next null"), AppConfigs.hitsSince(hits));

        slideshow.findViewById(ViewIds.frn_button_exit).performClick();
        assertTrue(slideshow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(slideshow).getResultCode());
        // The returned index is zero-based, so the third page, shown as "3 of 3", comes back as 2.
        assertEquals(2, shadowOf(slideshow).getResultIntent().getIntExtra("current_page_index", -1));
    }

    @Test
    public void slideshowOfAnOpenedPushOpensThroughHome() {
        // Same launch as a later run with a push, here naming "/slideshow/601"; home is taken from
        // the started intents first, then the slideshow it opens.
        PrefUtils.setPref("new_user", false);
        Robolectric.buildActivity(LauncherActivity.class, LauncherActivity.newIntent(RuntimeEnvironment.getApplication(),
                true, 3, "push_type_regular", "/slideshow/601", null)).setup();
        Screens.show(FranklyNewsActivity.class, Screens.nextStarted());

        ImageSlideShowActivity slideshow = Screens.show(ImageSlideShowActivity.class, Screens.nextStarted());
        assertEquals("1 of 3", ((TextView) slideshow.findViewById(ViewIds.frn_text_counter)).getText().toString());
        assertTrue(shows(slideshow.findViewById(ViewIds.frn_view_image_slide_show), "Council members vote on the plan."));
    }

    /**
     * Depth-first search that stops at the first match. Only a TextView whose text equals the
     * string counts, and isShown also requires it and all its ancestors to be visible.
     * contentEquals compares any CharSequence, including styled text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
