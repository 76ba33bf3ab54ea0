package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sydania.news.AppConfigs;
import com.sydania.news.NewProcess;
import com.sydania.news.Screens;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.widget.FranklyVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.resources.ViewIds;
import stubs.server.PlatformService;

/**
 * Home, as the launch opens it over the stand-ins: the drawer, the toolbar's logo, weather and
 * live icon, the app shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stubs.start")
public class FranklyNewsActivityTest {

    @Rule
    public final NewProcess app = new NewProcess();

    /** The width of the logo the toolbar shows, once it is in. */
    private static int logoWidth(FranklyNewsActivity home, int width) {
        ImageView logo = home.findViewById(ViewIds.frn_image_logo);
        // The logo arrives asynchronously, so this polls; the value returned is the width passed
        // in, not a measured one.
        AppConfigs.await(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == width);
        return width;
    }

    @Test
    public void drawerOpensASectionsPageAndSwitchesTheRegionWithItsLogo() {
        FranklyNewsActivity home = Screens.openHome();
        ViewPager pager = home.findViewById(ViewIds.frn_container);
        RecyclerView rows = Screens.menu(home);
        // the region's logo from the config's feeds host (Atlanta's is 240 px wide)
        logoWidth(home, 240);

        Screens.row(rows, "SPORTS").performClick();
        // The SPORTS row switches the pager to page index 2.
        assertEquals(2, pager.getCurrentItem());
        RecyclerView sports = Screens.listOnPage(home, ViewIds.frn_story_recycler_view);
        // The sports feed holds two stories.
        AppConfigs.await(() -> sports.getAdapter().getItemCount() == 2);
        Screens.row(sports, "Late goal sends the home side through");

        // the region row opens the regions, and another region brings its config and logo
        Screens.row(rows, "ATLANTA").findViewById(ViewIds.frn_image_icon).performClick();
        // DENVER is only in the list once the region row has been opened.
        Screens.row(rows, "DENVER").performClick();

        assertEquals("Sydania News Denver", AppConfigManager.getInstance().getAppConfig().customer.name);
        // Denver's config brings its own toolbar colour, read back as opaque ARGB.
        assertEquals(0xFF4A148C, ((ColorDrawable) home.findViewById(ViewIds.frn_toolbar).getBackground()).getColor());
        logoWidth(home, 200);
    }

    @Test
    public void liveIconFollowsTheStreamOfTheNavigationBarEvery30Seconds() {
        FranklyNewsActivity home = Screens.openHome();
        ImageView live = home.findViewById(ViewIds.frn_image_live);
        // the stream is asked for off the main thread: the icon follows once its answer is in
        AppConfigs.await(live::hasOnClickListeners);
        assertEquals(View.VISIBLE, live.getVisibility());

        live.performClick();
        FranklyVideoView.VideoWrapper video = Screens.nextStarted().getParcelableExtra("arg_video_data");
        assertEquals("https://video.example/clip.m3u8", video.getVideoUrl());

        // the stream goes off the air: the icon goes at the next look, 30 s on
        app.server.register(PlatformService.HOST, exchange -> exchange.respond(200, "application/json",
                "{\"streamUri\": \"https://video.example/clip.m3u8\", \"isLive\": false}"));
        // At 29 s no recheck has run yet, so the icon still shows; the next second crosses the 30
        // s period.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, live.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The recheck answers off the main thread, so the change is polled for.
        AppConfigs.await(() -> live.getVisibility() == View.GONE);
    }

    @Test
    public void toolbarShowsTheWeatherAndTheAppShortcutsAreSet() {
        FranklyNewsActivity home = Screens.openHome();
        TextView temperature = home.findViewById(ViewIds.frn_weather_temperature);
        AppConfigs.await(() -> temperature.getText().length() > 0);
        assertEquals("84°", temperature.getText().toString());
        assertTrue(((ImageView) home.findViewById(ViewIds.frn_weather_icon)).getDrawable() != null);

        // Compared as a set: the order of the dynamic shortcuts does not matter.
        Set<String> shortcuts = new HashSet<>();
        for (ShortcutInfo shortcut : home.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.add(shortcut.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("shortcut_weather", "shortcut_traffic", "shortcut_radar",
                "shortcut_search", "shortcut_closings")), shortcuts);
    }
}
