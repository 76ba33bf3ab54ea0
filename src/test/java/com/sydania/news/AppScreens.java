package com.sydania.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.ui.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Test support: the app's screens as a user meets them, from its launch. */
public final class AppScreens {

    private AppScreens() {
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
    }

    /** Waits, running the main looper, for the next screen the app starts. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        AppConfigs.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Launches the app as on a later run and returns the intent of the home screen it opens. */
    public static Intent launchHome() {
        PrefUtils.setPref("new_user", false);
        Robolectric.buildActivity(LauncherActivity.class, launcher()).setup();
        return nextStarted();
    }

    public static FranklyNewsActivity home() {
        return show(FranklyNewsActivity.class, launchHome());
    }

    /** The texts each row of the list shows, as its adapter binds them, " | " between views. */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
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
}
