/*
 * Drives the closings feature from the app's launch, with the NewProcess rule resetting the app
 * and starting local servers before each test. It covers the home screen's closings tab, the
 * organization settings screen and its search, the onboarding path into that screen, and recovery
 * when the platform is unreachable or answers with an error. Results are read through row texts,
 * the checked_organization and new_user preferences, a local broadcast, the subscription recorded
 * by the platform service, and push tags. Seeding checked_organization beforehand decides which
 * organizations count as saved.
 */
package com.sydania.news.activity;

import static com.sydania.news.Screens.click;
import static com.sydania.news.Screens.openHome;
import static com.sydania.news.Screens.launchHome;
import static com.sydania.news.Screens.launcher;
import static com.sydania.news.Screens.nextStarted;
import static com.sydania.news.Screens.rows;
import static com.sydania.news.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.fragment.ClosingListFragment;
import com.sydania.news.network.ServerOverride;
import com.sydania.news.session.UserSession;
import com.sydania.news.ui.PrefUtils;
import com.urbanairship.UAirship;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.resources.ViewIds;
import stubs.server.PlatformService;

/**
 * Closings from the app's start: the home screen's closings page, choosing organizations and the
 * subscription they post, and the onboarding's closings step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class ClosingsTest {

    /**
     * Resets the process and starts the servers before each test; its server field is where tests
     * register or replace the platform service.
     */
    @Rule
    public final NewProcess app = new NewProcess();

    /** Turns home to its closings page and waits for the page to load. */
    private static View closingsPage(FranklyNewsActivity home) {
        // Selects the tab titled Closings; the fragment it shows is then found by type, not by
        // pager position.
        TabLayout tabs = home.findViewById(ViewIds.frn_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Closings".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        View[] page = new View[1];
        // Done only once a ClosingListFragment has a view and its loading spinner is gone, so rows
        // read afterwards are the loaded ones rather than an empty list.
        AppConfigs.await(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ClosingListFragment && fragment.getView() != null) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null && page[0].findViewById(ViewIds.frn_progress_bar_loading).getVisibility() == View.GONE;
        });
        return page[0];
    }

    /** Waits for the organizations of the closings settings and returns their list. */
    static RecyclerView organizations(ClosingSettingActivity settings) {
        // The settings screen loads organizations on its own, so its spinner is waited on the same
        // way.
        AppConfigs.await(() -> settings.findViewById(ViewIds.frn_progress_bar_loading).getVisibility() == View.GONE);
        return settings.findViewById(ViewIds.frn_recycler_view_fast_scroll_organizations);
    }

    @Test
    public void homeClosingsPageListsSavedOrganizationsFirst() {
        // With 1003 saved, the expected rows list Peachtree Library under Saved organizations,
        // ahead of the other organizations.
        PrefUtils.setPref("checked_organization", "1003");
        View page = closingsPage(openHome());

        // Each row is its visible texts joined by " | ", so a header row is a single text.
        assertEquals(Arrays.asList("Saved organizations",
                "Peachtree Library | Fulton | Opening at 10 a.m.",
                "Other organizations",
                "Fulton County Schools | Fulton | Closed | Storm damage on two campuses."),
                rows(page.findViewById(ViewIds.frn_recycler_view_closings)));
    }

    @Test
    public void choosingOrganizationsSavesThemPostsTheSubscriptionAndFollowsTheirTags() throws Exception {
        // A fresh platform service records each subscription post under the user's id plus a key,
        // which the assertions below read.
        PlatformService platform = new PlatformService();
        app.server.register(PlatformService.HOST, platform);
        PrefUtils.setPref("checked_organization", "1003");
        View page = closingsPage(openHome());
        page.findViewById(ViewIds.frn_text_edit_preferences).performClick();
        ClosingSettingActivity settings = show(ClosingSettingActivity.class, nextStarted());
        RecyclerView list = organizations(settings);

        // The first row is the screen's heading; each organization row shows its name, county and
        // category.
        assertEquals(Arrays.asList("Closing settings", "Decatur City Schools | DeKalb | Schools", "Fulton County Schools | Fulton | Schools",
                "Grace Community Church | Cobb | Churches", "Peachtree Library | Fulton | Businesses"), rows(list));
        Toolbar toolbar = settings.findViewById(ViewIds.frn_toolbar);
        MenuItem search = toolbar.getMenu().findItem(ViewIds.frn_menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("church", false);
        // Filtering by "church" keeps the heading and leaves only the matching organization.
        assertEquals(Arrays.asList("Closing settings", "Grace Community Church | Cobb | Churches"), rows(list));
        // Grace is checked while the list is filtered; clearing the query brings back the full
        // list, where clicking Peachtree, saved at the start, unchecks it.
        click(list, "Grace Community Church");
        ((SearchView) search.getActionView()).setQuery("", false);
        click(list, "Peachtree Library");
        List<Intent> updates = new ArrayList<>();
        // Registered before Done so that the update broadcast sent on saving is caught; idling the
        // main looper below delivers it.
        LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("broadcast_update_closings"));
        settings.findViewById(ViewIds.frn_text_done).performClick();

        // Only 1004 remains: the church was added and the library removed.
        assertEquals("1004", PrefUtils.getPref("checked_organization", ""));
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates.size());
        String user = UserSession.getInstance().getUser().getId();
        // The post can still be on its way when Done returns, so the test waits until the server
        // has recorded it under the user's id.
        AppConfigs.await(() -> platform.subscriptions.containsKey(user + "/closings"));
        assertEquals("{\"organizationIds\":[\"1004\"]}", platform.subscriptions.get(user + "/closings").toString());
        // Push tags follow the saved ids: the new one is added and the unchecked 1003 is dropped.
        AppConfigs.await(() -> UAirship.shared().getPushManager().getTags().contains("1004"));
        assertFalse(UAirship.shared().getPushManager().getTags().contains("1003"));
    }

    @Test
    public void onboardingClosingsStepOpensTheChoiceFromTheFirstRunThenGoesHome() {
        // Unlike launchHome, this does not set new_user to false, so the launcher opens onboarding
        // rather than home.
        Robolectric.buildActivity(LauncherActivity.class, launcher()).setup();
        Intent first = nextStarted();
        assertEquals(OnBoardingActivity.class.getName(), first.getComponent().getClassName());
        ActivityController<OnBoardingActivity> onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, first).setup();
        ViewGroup regions = onBoarding.get().findViewById(ViewIds.layout_regions);
        // Picks the first region, then moves past the reading and push prompts to the closings
        // step.
        regions.getChildAt(0).performClick();
        onBoarding.get().findViewById(ViewIds.button_start_reading).performClick();
        ShadowLooper.idleMainLooper();
        onBoarding.get().findViewById(ViewIds.frn_text_push_maybe_later).performClick();
        ShadowLooper.idleMainLooper();
        View done = onBoarding.get().findViewById(ViewIds.frn_text_done);
        // Done stays hidden until an organization has been chosen.
        assertEquals(View.GONE, done.getVisibility());

        onBoarding.get().findViewById(ViewIds.frn_text_get_started).performClick();
        Intent choose = nextStarted();
        // The extra marks the settings screen as opened from onboarding.
        assertTrue(choose.getBooleanExtra("start_from_ftue", false));
        // Onboarding is paused while settings are shown and resumed after Done, so the step sees
        // the choice when it comes back.
        onBoarding.pause();
        ClosingSettingActivity settings = show(ClosingSettingActivity.class, choose);
        click(organizations(settings), "Decatur City Schools");
        settings.findViewById(ViewIds.frn_text_done).performClick();
        onBoarding.resume();

        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // Done on the step leads home, Decatur's id 1002 is saved, and new_user becomes false, the
        // state launchHome sets for a later run.
        assertEquals(FranklyNewsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1002", PrefUtils.getPref("checked_organization", ""));
        assertFalse(PrefUtils.getPref("new_user", true));
    }

    @Test
    public void closingsPageOffersGetStartedUntilTheChoiceIsSeen() {
        // launchHome marks a later run, but no organization has been saved, so the page offers Get
        // started ahead of the organizations and hides the edit link.
        ActivityController<FranklyNewsActivity> home = Robolectric.buildActivity(FranklyNewsActivity.class, launchHome()).setup();
        View page = closingsPage(home.get());
        RecyclerView list = page.findViewById(ViewIds.frn_recycler_view_closings);

        assertEquals(Arrays.asList("Get started", "Fulton County Schools | Fulton | Closed | Storm damage on two campuses.",
                "Peachtree Library | Fulton | Opening at 10 a.m."), rows(list));
        assertEquals(View.GONE, page.findViewById(ViewIds.frn_text_edit_preferences).getVisibility());
        click(list, "Get started");
        assertEquals(ClosingSettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // back from the choice, with nothing chosen
        home.pause().resume();
        // After resuming, the first row becomes the recent-updates heading and the edit link is
        // shown, even though nothing was chosen.
        AppConfigs.await(() -> rows(list).get(0).equals("Most recent status updates"));
        assertTrue(page.findViewById(ViewIds.frn_text_edit_preferences).isShown());
    }

    @Test
    public void listsTryAgainAfterAFailedLoadAndSearchWaitsForTheOrganizations() {
        FranklyNewsActivity home = openHome();
        // the platform can't be reached: the app says so, and goes on (on a phone an exception a
        // thread leaves uncaught ends the app)
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Points platform requests at port 1 on loopback, so every load fails instead of reaching
        // the rule's server.
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        View page = closingsPage(home);
        RecyclerView list = page.findViewById(ViewIds.frn_recycler_view_closings);
        TextView empty = page.findViewById(ViewIds.frn_text_empty);
        // The page reports the failed load in its empty-state text instead of showing rows.
        assertEquals("The organizations could not be loaded", empty.getText().toString());
        page.findViewById(ViewIds.frn_text_edit_preferences).performClick();
        ClosingSettingActivity settings = show(ClosingSettingActivity.class, nextStarted());
        RecyclerView organizations = organizations(settings);
        Toolbar toolbar = settings.findViewById(ViewIds.frn_toolbar);
        MenuItem search = toolbar.getMenu().findItem(ViewIds.frn_menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("church", false);
        // With no organizations loaded, searching shows the empty layout rather than a filtered
        // list.
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.frn_layout_empty).getVisibility());

        // The previous handler is put back before asserting, so a failed assertion does not leave
        // the collecting handler installed.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(Collections.emptyList(), uncaught);

        // and then answers, but with an error
        System.setProperty(ServerOverride.PROPERTY, app.server.baseUrl());
        // The platform host now answers 503, so the retry reaches the server but the settings list
        // still fails and shows its empty layout again.
        app.server.register(PlatformService.HOST, exchange -> exchange.respond(503, "text/plain", "down"));
        settings.findViewById(ViewIds.frn_text_try_again).performClick();
        AppConfigs.await(() -> settings.findViewById(ViewIds.frn_layout_empty).getVisibility() == View.VISIBLE);

        // With a working platform service, each screen's try-again reloads its own list: three
        // rows on the closings page, and the heading plus four organizations in settings.
        app.server.register(PlatformService.HOST, new PlatformService());
        page.findViewById(ViewIds.frn_text_try_again).performClick();
        AppConfigs.await(() -> rows(list).size() == 3);
        settings.findViewById(ViewIds.frn_text_try_again).performClick();
        AppConfigs.await(() -> rows(organizations).size() == 5);
        ((SearchView) search.getActionView()).setQuery("schools", false);
        assertEquals(Arrays.asList("Closing settings", "Decatur City Schools | DeKalb | Schools",
                "Fulton County Schools | Fulton | Schools"), rows(organizations));
    }
}
