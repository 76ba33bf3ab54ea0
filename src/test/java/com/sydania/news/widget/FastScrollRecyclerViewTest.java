/*
 * Checks FastScrollRecyclerView's letter index strip. With FastScrollItemDecoration added, a touch
 * at the right edge picks a letter by height and scrolls that letter's first row, taken from the
 * adapter's section map, to the top. Touches to the left go to normal row scrolling. The Rows
 * adapter supplies 60 fixed-height rows and a three-letter map. Tests dispatch raw touch events
 * and lay the list out again at 600×900 after them, so findFirstVisibleItemPosition reflects the
 * scroll.
 */
package com.sydania.news.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** Touching a letter of the index strip scrolls that letter's first row to the top. */
@RunWith(RobolectricTestRunner.class)
public class FastScrollRecyclerViewTest {

    /** 60 rows: A at 0, B at 20, C at 40. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements FastScrollRecyclerView.SectionIndexProvider {
        /**
         * A LinkedHashMap keeps the insertion order A, B, C while still meeting the HashMap return
         * type.
         */
        @Override
        public HashMap<String, Integer> getMapIndex() {
            HashMap<String, Integer> index = new LinkedHashMap<>();
            index.put("A", 0);
            index.put("B", 20);
            index.put("C", 40);
            return index;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Rows are 100 px high, so the 900 px list shows nine at a time and each 20-row
            // section runs past the screen.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 60;
        }
    }

    /**
     * Goes through dispatchTouchEvent rather than onTouchEvent, so the view's touch interception
     * takes part.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A fixed 600×900 measure and layout; running it again after touches applies any pending
     * scroll before the first visible row is read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 900);
    }

    @Test
    public void touchingALetterScrollsToItsFirstRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastScrollRecyclerView list = new FastScrollRecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new Rows());
        list.addItemDecoration(new FastScrollRecyclerView.FastScrollItemDecoration(activity));
        activity.setContentView(list);
        layout(list);

        // the strip's three letters share the 900 px height: C is the lowest third
        touch(list, MotionEvent.ACTION_DOWN, 595, 700);
        // With three letters over 900 px, each gets 300 px, so y 700 falls in the 600–900 band;
        // row 40 is C's first row.
        layout(list);
        assertEquals(40, layoutManager.findFirstVisibleItemPosition());

        // dragging up the strip moves to B
        touch(list, MotionEvent.ACTION_MOVE, 595, 400);
        // The move to y 400, in the 300–600 band, selected B, and the release at the same point
        // keeps it.
        touch(list, MotionEvent.ACTION_UP, 595, 400);
        layout(list);
        assertEquals(20, layoutManager.findFirstVisibleItemPosition());
    }

    @Test
    public void touchesLeftOfTheStripScrollTheRowsAsUsual() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastScrollRecyclerView list = new FastScrollRecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new Rows());
        // Unlike the first test, no index decoration is added here, and x 300 is in the middle of
        // the 600 px width.
        activity.setContentView(list);
        layout(list);

        touch(list, MotionEvent.ACTION_DOWN, 300, 700);
        touch(list, MotionEvent.ACTION_UP, 300, 700);
        layout(list);

        // A tap without movement scrolls nothing, so the first visible row stays 0.
        assertEquals(0, layoutManager.findFirstVisibleItemPosition());
    }
}
