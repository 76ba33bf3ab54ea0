package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.SlideshowView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.resources.ViewIds;

/** Test support: the screens the app opens one after another, and the rows of their lists. */
public final class Screens {

    private Screens() {
    }

    /** Starts the app from the launcher, as a later run does, and shows the home it opens. */
    public static FranklyNewsActivity openHome() {
        return show(FranklyNewsActivity.class, launchHome());
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
    }

    /** Launches the app as on a later run and returns the intent of the home screen it opens. */
    public static Intent launchHome() {
        // With new_user false the launcher opens home; without it the first run opens onboarding.
        PrefUtils.setPref("new_user", false);
        // The launcher itself is not kept; only the intent it starts matters.
        Robolectric.buildActivity(LauncherActivity.class, launcher()).setup();
        return nextStarted();
    }

    /** The texts each row of the list shows, as its adapter binds them, " | " between views. */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each row is created and bound afresh, so every row is read whether it is on screen
            // or not.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // A hidden text view adds nothing.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
        // A hidden group adds nothing, and empty texts are skipped so no separator is doubled.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    all.append(all.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return all.toString();
    }

    /**
     * Clicks the first row of the list that shows the text, as laid out on screen: the view that
     * shows the text when that takes clicks, else the row.
     */
    public static void click(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.scrollToPosition(i);
                // The list is idled after scrolling so the row's holder exists; otherwise
                // findViewHolderForAdapterPosition returns null.
                ShadowLooper.idleMainLooper();
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                ArrayList<View> found = new ArrayList<>();
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                (!found.isEmpty() && found.get(0).hasOnClickListeners() ? found.get(0) : row).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The rows of home's navigation menu. */
    public static RecyclerView menu(Activity home) {
        ViewGroup navigation = home.findViewById(ViewIds.frn_nav_view);
        // The menu's list is the navigation view's last child.
        return (RecyclerView) navigation.getChildAt(navigation.getChildCount() - 1);
    }

    /** Opens the first story of the dashboard's Local block. */
    public static StoryActivity openLocalStory() {
        FranklyNewsActivity home = openHome();
        RecyclerView dashboard = listOnPage(home, R.id.frn_section_recycler_view);
        int[] heroStory = {-1};
        AppConfigs.await(() -> {
            // This finds the first row whose view type is 4; the loop stops once one is set, since
            // a miss resets it to -1.
            for (int i = 0; i < dashboard.getAdapter().getItemCount() && heroStory[0] < 0; i++) {
                heroStory[0] = dashboard.getAdapter().getItemViewType(i) == 4 ? i : -1;
            }
            return heroStory[0] >= 0;
        });
        row(dashboard, heroStory[0]).performClick();
        return show(StoryActivity.class, nextStarted());
    }

    /** The row of the page that holds the view, waiting for rows that arrive later. */
    public static <T extends View> T rowView(RecyclerView page, Class<T> type) {
        View[] found = new View[1];
        AppConfigs.await(() -> (found[0] = findRowView(page, type)) != null);
        return type.cast(found[0]);
    }

    private static View findRowView(RecyclerView page, Class<? extends View> type) {
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            View row = row(page, i);
            if (type.isInstance(row)) {
                return row;
            }
            // A type other than the three named is looked up by the slideshow widget's id.
            View inner = row.findViewById(type == WebView.class ? R.id.frn_web_view
                    : type == SlideshowView.class ? R.id.frn_view_image_slide_show
                    : type == FranklyVideoView.class ? R.id.frn_video_view : R.id.frn_widget_slideshow_view);
            if (type.isInstance(inner)) {
                return inner;
            }
        }
        return null;
    }

    /** Waits for the next screen the app starts. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each call waits for a new
        // start.
        AppConfigs.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Shows the screen the intent names, which must be the one given. */
    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // The screen is checked before it is built, so a wrong screen fails here rather than
        // later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list on the pager's page shown. */
    public static RecyclerView listOnPage(Activity activity, int listId) {
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(ViewIds.frn_container);
        // the page's fragment, which the adapter hands back as it holds it
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(listId);
    }

    /** The row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(position);
        // laid out at once, as the next frame would
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // This returns null, and the call throws, if the row was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row showing the text. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (shows(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        // This needs an exact match of the whole text, unlike click, which matches any row
        // containing it; hidden views count too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
