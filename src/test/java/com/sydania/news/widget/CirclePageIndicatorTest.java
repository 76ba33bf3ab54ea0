/*
 * Checks CirclePageIndicator's touch handling against a three-page ViewPager: a tap on the
 * indicator changes the current page, while a drag farther than the paging touch slop leaves it
 * alone. The indicator is laid out 300 by 20 px, and events go straight to its onTouchEvent at a
 * fixed y.
 */
package com.sydania.news.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap beside the centre pages; a drag beyond the paging slop doesn't. */
@RunWith(RobolectricTestRunner.class)
public class CirclePageIndicatorTest {

    @Test
    public void tapsPageAndDragsDont() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter: three plain views, each used as its own page key, so isViewFromObject
        // is an identity check.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        indicator.setViewPager(pager);
        // The layout gives the indicator a 300 px width, against which the touch positions are
        // measured; x 250 lies right of centre.
        indicator.layout(0, 0, 300, 20);
        // The same scaled paging slop that ViewPager uses, so moving by it plus 10 px is certainly
        // past the threshold.
        int slop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(activity));

        touch(indicator, MotionEvent.ACTION_DOWN, 250);
        // The touch moves left by slop + 10 px, which exceeds the slop, so the gesture is a drag
        // and the release must not turn the page.
        touch(indicator, MotionEvent.ACTION_MOVE, 250 - slop - 10);
        touch(indicator, MotionEvent.ACTION_UP, 250 - slop - 10);
        assertEquals(0, pager.getCurrentItem());

        touch(indicator, MotionEvent.ACTION_DOWN, 250);
        touch(indicator, MotionEvent.ACTION_UP, 250);
        // A tap at x 250, right of centre on the 300 px view, moves from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Down time and event time are equal, and y 10 lies inside the 20 px height; recycle returns
     * the event to the pool.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
