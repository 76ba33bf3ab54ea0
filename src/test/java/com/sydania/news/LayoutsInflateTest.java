package com.sydania.news;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates, with the views and fragments it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /**
     * Layouts naming a view or fragment class that is still on pom.xml's LEFT-OUT list (or not
     * written yet), so they can't inflate; each comes off when its class is in the build.
     */
    private static final Set<String> WAITING = new HashSet<>(Arrays.asList(
            "frn_activity_closing", // ClosingListFragment reads the app config as it is created
            "frn_activity_closing_settings", // OrganizationListFragment reads the app config likewise
            "frn_activity_frankly_news", // NavigationMenuView
            "frn_activity_search_location", // SearchLocationFragment
            "frn_view_weather_radar_block" // MapFragment
    ));

    @Test
    public void everyLayoutInflates() {
        List<String> failed = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        for (String file : files) {
            String name = file.substring(0, file.length() - ".xml".length());
            if (WAITING.contains(name)) continue;
            // A fresh activity for each, since layouts holding a fragment share its id.
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            try {
                LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertEquals(Collections.emptyList(), failed);
    }
}
