/*
 * Drives ZoomImageView with synthetic touch events on Robolectric's main looper. Two quick taps
 * zoom the view to scale 2.5, and two more bring it back to 1. A lone tap is reported as a single
 * tap only once the double-tap timeout has run out.
 */
package com.sydania.news.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A double tap zooms in and out again; a single tap is told apart from it. */
@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {

    /**
     * Sends a down and an up at the same point 10 ms apart. Then it advances the paused main
     * looper 60 ms so gesture messages posted by the view get run.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 50, 50, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The time advanced here is the gap before the next tap, and the test expects each pair to
        // count as one double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    @Test
    public void doubleTapZoomsAndSingleTapIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomImageView image = new ZoomImageView(activity);
        activity.setContentView(image);
        List<String> taps = new ArrayList<>();
        image.setOnTapListener(new ZoomImageView.OnTapListener() {
            @Override
            public void onTapped() {
                taps.add("tap");
            }

            @Override
            public void onDoubleTapped() {
                taps.add("double");
            }
        });

        tap(image);
        tap(image);
        // An exact comparison, as the scale is expected to be set to exactly 2.5, not animated
        // toward it.
        assertEquals(2.5f, image.getScaleX(), 0f);

        tap(image);
        tap(image);
        assertEquals(1f, image.getScaleX(), 0f);

        tap(image);
        // Waiting out the double-tap timeout lets the pending single tap fire, since no second tap
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        // The first tap of each pair is not also reported as a single tap.
        assertEquals(List.of("double", "double", "tap"), taps);
    }
}
