/*
 * Builds a StoryActivity from its newInstance intent, with a config that holds only an app id,
 * clicks a recommendation, and reads the next started intent: it must target WebActivity, carry
 * the recommendation link and have arg_ad_suppressed set to false.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydania.news.appconfig.TestAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A recommendation opens in the app's web screen when no browser offers Custom Tabs. */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    @Test
    public void recommendationFallsBackToTheWebScreen() throws Exception {
        TestAppConfig.load("{\"customer\":{\"appId\":\"news\"}}");
        Intent intent = StoryActivity.newInstance(RuntimeEnvironment.getApplication(), "https://news.example/story/1");
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, intent).create().get();

        story.onRecommendationClicked("https://partner.example/recommended");

        Intent web = shadowOf(story).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://partner.example/recommended", web.getStringExtra("arg_link"));
        // The default of true makes the assert fail when the extra is missing, so the extra must
        // be present and false.
        assertFalse(web.getBooleanExtra("arg_ad_suppressed", true));
    }
}
