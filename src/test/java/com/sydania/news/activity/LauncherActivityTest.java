package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An opened push reaches the home screen through the launcher with what it carries. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent homeIntentFor(Intent launch) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).create().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void pushWithARouteIsForwardedToHome() {
        Intent home = homeIntentFor(LauncherActivity.newIntent(context, true, 3, "push_type_regular",
                "/story/123", "https://news.example/story/123"));

        assertEquals("com.sydania.news.activity.FranklyNewsActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("push_intent", false));
        assertEquals("push_type_regular", home.getStringExtra("push_type"));
        assertEquals("/story/123", home.getStringExtra("navigation_route"));
        assertEquals("https://news.example/story/123", home.getStringExtra("url"));
    }

    @Test
    public void pushWithoutARouteOpensItsStoryUrl() {
        Intent launch = LauncherActivity.newIntent(context, true, 3)
                .putExtra("story_url", "https://news.example/story/9");

        Intent home = homeIntentFor(launch);

        // home reads story_url for any push type but the regular one, which needs a route
        assertEquals("push_type_rich", home.getStringExtra("push_type"));
        assertEquals("https://news.example/story/9", home.getStringExtra("story_url"));
    }
}
