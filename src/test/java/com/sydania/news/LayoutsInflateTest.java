/*
 * Inflates every XML file in the module's layout directory, each into a fresh Robolectric
 * activity. It records the innermost cause of each failure instead of stopping, so one run reports
 * every broken layout together, in file-name order.
 */
package com.sydania.news;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates, with the views and fragments it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() {
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, so the test finds the layouts only when
        // run from the module root; sorting fixes the order in which failures are reported.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        for (String file : files) {
            // Strips the suffix, so "main.xml" gives "main", the resource name that getIdentifier
            // looks up.
            String name = file.substring(0, file.length() - ".xml".length());
            // A fresh activity for each, since layouts holding a fragment share its id.
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            try {
                LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                // Walks down to the innermost cause, which is the error that inflation wrapped.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        // Comparing with an empty list prints every collected failure in one assertion message.
        assertEquals(Collections.emptyList(), failed);
    }
}
