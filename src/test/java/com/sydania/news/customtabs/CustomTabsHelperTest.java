/*
 * Checks how CustomTabsHelper.openCustomTab chooses between launching a Custom Tab and calling the
 * fallback, depending on what the shadowed package manager reports. Each test passes a fallback
 * lambda that stores the Uri it receives in a one-element array. It then asserts on that array and
 * on the next activity the shadow activity saw started.
 */
package com.sydania.news.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Links open in a Custom Tab where the browser offers them, else through the fallback. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabsHelperTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets its own freshly set-up
     * activity and package manager state.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Uri link = Uri.parse("https://news.example/story/1");

    @Test
    public void withoutACustomTabsBrowserTheFallbackOpensTheLink() {
        Uri[] opened = new Uri[1];

        CustomTabsHelper.openCustomTab(activity, new CustomTabsIntent.Builder().build(), link,
                (caller, uri) -> opened[0] = uri);

        assertEquals(link, opened[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBrowserOfferingCustomTabsOpensTheLink() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ComponentName service = new ComponentName("org.browser.example", "TabsService");
        // The browser package also needs a service that filters on the Custom Tabs connection
        // action; without it the package does not count as offering Custom Tabs and the fallback
        // runs, as in the first test.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        Uri[] opened = new Uri[1];

        CustomTabsHelper.openCustomTab(activity, new CustomTabsIntent.Builder().build(), link,
                (caller, uri) -> opened[0] = uri);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The launched intent is pinned to the browser's package and carries the link, while the
        // fallback array stays null.
        assertEquals("org.browser.example", started.getPackage());
        assertEquals(link, started.getData());
        assertNull(opened[0]);
    }
}
