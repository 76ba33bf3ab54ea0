package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.sydania.news.AppConfigs;
import com.sydania.news.ui.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources.ViewIds;
import stubs.server.StandInServer;
import stubs.start.StandIns;

/** The app starts as a phone starts it: from the launcher, with the config from the config server. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent launch(Intent intent) {
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        Intent[] next = new Intent[1];
        AppConfigs.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void laterRunOpensHomeWithTheConfigSections() {
        PrefUtils.setPref("new_user", false);

        Intent home = launch(new Intent(context, LauncherActivity.class));

        assertEquals(FranklyNewsActivity.class.getName(), home.getComponent().getClassName());
        FranklyNewsActivity activity = Robolectric.buildActivity(FranklyNewsActivity.class, home).setup().get();
        TabLayout tabs = activity.findViewById(ViewIds.frn_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("Home", "Local", "Sports", "Weather", "Closings"), titles);
    }
}
