/*
 * Counts user actions against interstitial settings and checks how many interstitials were shown
 * by counting analytics view hits. manager() installs a config whose single dfp network takes a
 * home target, plus an interstitialAd block when one is given, then clears the static instance
 * field by reflection before calling getInstance with this config. shownAfter feeds the actions
 * one by one, idling the main looper after each so any ad load and display finish, and counts the
 * interstitial view hits since a mark.
 */
package com.sydania.news.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sydania.news.AppConfigs;
import com.sydania.news.model.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Interstitials: user actions counted against the config's trigger and frequency, then a DFP ad shown. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    /**
     * Action codes passed to attemptInterstitialAd; these two values are the only ones used here.
     */
    private static final int SWIPE = 0;
    private static final int TAP = 1;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A fresh manager for the config's interstitial settings (none for null). */
    private static InterstitialManager manager(String interstitialAd) throws Exception {
        AppConfig config = AppConfigs.use("{\"customer\": {\"id\": \"sydania\"}, \"tracking\": {\"googleTrackingId\": \"UA-PARTNER-1\"},"
                + " \"advertising\": {\"networks\": [{\"type\": \"dfp\", \"adNetworkKey\": \"/1234/{AD_TARGET}\", \"adSplit\": 100}],"
                + (interstitialAd == null ? "" : " \"interstitialAd\": " + interstitialAd + ",")
                + " \"adTargets\": [{\"target\": \"home\"}]}}");
        AppConfigs.startAnalytics();
        Field instance = InterstitialManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null means getInstance starts from no stored manager and
        // uses this config.
        instance.set(null, null);
        return InterstitialManager.getInstance(RuntimeEnvironment.getApplication(), config.advertising);
    }

    /** Makes the actions in turn and gives how many interstitials they showed. */
    private int shownAfter(InterstitialManager manager, int... actions) throws Exception {
        int mark = AppConfigs.hitCount();
        for (int action : actions) {
            manager.attemptInterstitialAd(activity, action);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only interstitial view hits count; the screenview hit each show also records is left
        // out.
        return Collections.frequency(AppConfigs.hitsSince(mark), "view_advertisement interstitial");
    }

    @Test
    public void thirdSwipeShowsTheInterstitial() throws Exception {
        InterstitialManager manager = manager("{\"triggerEvent\": \"swipe\", \"adFrequency\": 3}");
        // Swipe trigger, frequency 3: two swipes and a tap count as two, so nothing is shown.
        assertEquals(0, shownAfter(manager, SWIPE, SWIPE, TAP));

        int mark = AppConfigs.hitCount();
        // This third swipe reaches 3 and shows the ad, recording a view hit and then a screenview
        // hit.
        manager.attemptInterstitialAd(activity, SWIPE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("view_advertisement interstitial", "screenview interstitial_advertisement"),
                AppConfigs.hitsSince(mark));
        // the count starts again once an ad was shown
        assertEquals(0, shownAfter(manager, SWIPE, SWIPE));
    }

    @Test
    public void actionsCountByTheTrigger() throws Exception {
        // Tap trigger, frequency 2: one tap shows nothing and two taps show one; swipe-and-tap
        // counts both kinds, so a swipe plus a tap reaches 2.
        assertEquals(0, shownAfter(manager("{\"triggerEvent\": \"tap\", \"adFrequency\": 2}"), SWIPE, SWIPE, TAP));
        assertEquals(1, shownAfter(manager("{\"triggerEvent\": \"tap\", \"adFrequency\": 2}"), SWIPE, TAP, TAP));
        assertEquals(1, shownAfter(manager("{\"triggerEvent\": \"swipe-and-tap\", \"adFrequency\": 2}"), SWIPE, TAP));
        // a frequency below 1 turns interstitials off, as does a config without them
        assertEquals(0, shownAfter(manager("{\"triggerEvent\": \"swipe\", \"adFrequency\": 0}"), SWIPE, SWIPE, SWIPE));
        // Null leaves the interstitialAd key out of the config altogether.
        assertEquals(0, shownAfter(manager(null), SWIPE, TAP, SWIPE));
    }
}
