package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.sydania.news.App;
import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.Screens;
import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.ui.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.ViewIds;
import stubs.facebook.ShadowGraphRequest;

/**
 * The app starts as a phone starts it, from the launcher, with the config from the config
 * server's stand-in: a first run through onboarding, later runs straight home, pushes to their
 * screen. The start leaves process-wide state (config, push, analytics, video ads) behind, so these
 * tests run in a sandbox of their own (a package of their own instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class LauncherActivityTest {

    /**
     * The application context is used for push intents and for the files the start writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final NewProcess app = new NewProcess();

    /**
     * setup runs the full lifecycle. The returned intent is whatever the launcher started next.
     */
    private static Intent launch(Intent intent) {
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        return Screens.nextStarted();
    }

    @Test
    public void laterRunOpensHomeShowingTheConfigSections() {
        FranklyNewsActivity home = Screens.openHome();

        TabLayout tabs = home.findViewById(ViewIds.frn_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The tab order is the config's section order, so both the titles and their order are
        // checked.
        assertEquals(Arrays.asList("Home", "Local", "Sports", "Neighborhoods", "Weather", "Closings"), titles);
        // the region's config from the server, the first region as none was chosen
        assertEquals("Sydania News Atlanta", AppConfigManager.getInstance().getAppConfig().customer.name);
        // the Facebook SDK, set up with the config's app id, posts the app's activation
        AppConfigs.await(() -> ShadowGraphRequest.postedEvents("000000000000000/activities").contains("\"fb_mobile_activate_app\""));
    }

    @Test
    public void firstRunPassesThroughOnboardingAndTheRegionChosenStays() throws Exception {
        OnBoardingActivity onBoarding = Screens.show(OnBoardingActivity.class, launch(Screens.launcher()));

        ViewGroup regions = onBoarding.findViewById(ViewIds.layout_regions);
        // Child 1 is the second region, which the assertion below expects to be Denver.
        regions.getChildAt(1).performClick();
        onBoarding.findViewById(ViewIds.button_start_reading).performClick();
        // Idling lets the next onboarding step show before its views are looked up.
        ShadowLooper.idleMainLooper();
        ViewGroup tags = onBoarding.findViewById(ViewIds.layout_push_tags);
        assertEquals(4, tags.getChildCount());
        tags.getChildAt(0).performClick();
        onBoarding.findViewById(ViewIds.button_register_push).performClick();
        ShadowLooper.idleMainLooper();
        onBoarding.findViewById(ViewIds.frn_text_done).performClick();

        Screens.show(FranklyNewsActivity.class, Screens.nextStarted());
        assertEquals("Sydania News Denver", AppConfigManager.getInstance().getAppConfig().customer.name);
        // The default of true means a pref that was never written fails this check.
        assertFalse(PrefUtils.getPref("new_user", true));

        // a push opened while home shows goes to it without the launch sponsorship
        AppConfigs.await(() -> context.getFileStreamPath("downloaded_sponsorship_asset.png").exists());
        // The sponsorship image is already on disk here. An empty splash therefore shows that the
        // push skipped it, not that the image was missing.
        LauncherActivity push = Robolectric.buildActivity(LauncherActivity.class, LauncherActivity.newIntent(context, true, 3)).setup().get();
        // The started activity is drained so that it does not leak into the next launch's checks.
        Screens.nextStarted();
        assertNull(((ImageView) push.findViewById(R.id.frn_image_splash)).getDrawable());

        // the app starts again, in a new process: straight home, in the region chosen
        AppConfigs.newProcess();
        Screens.show(FranklyNewsActivity.class, launch(Screens.launcher()));
        assertEquals("Denver", AppConfigManager.getInstance().getSelectedRegion().name);
    }

    @Test
    public void coldLaunchShowsTheLaunchSponsorshipOnceItsImageIsIn() throws Exception {
        Screens.launchHome();
        // the first launch fetches the sponsorship's image for the next
        AppConfigs.await(() -> context.getFileStreamPath("downloaded_sponsorship_asset.png").exists());

        // This lets the next launcher start count as a cold launch, which is when the sponsorship
        // shows.
        App.setExist(false);
        int hits = AppConfigs.hitCount();
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class, Screens.launcher()).setup().get();
        ImageView splash = second.findViewById(R.id.frn_image_splash);
        AppConfigs.await(() -> splash.getDrawable() != null);
        // While the splash shows, nothing has been started yet. Home follows only after it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Exactly one hit is expected: the splash screenview.
        assertEquals(Arrays.asList("screenview sponsored_splash_advertisement"), AppConfigs.hitsSince(hits));
        assertNotNull(Screens.nextStarted());
    }
}
