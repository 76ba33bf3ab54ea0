package com.sydania.news;

import static org.junit.Assert.fail;

import android.util.LruCache;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.push.PushManager;
import com.sydania.news.ui.NewsCache;
import com.sydania.news.weather.WeatherLoader;
import com.urbanairship.UAirship;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support: the app config the app's code reads, the analytics it sends, and waiting on both. */
public final class AppConfigs {

    private AppConfigs() {
    }

    /** Makes the given JSON the app config, as AppConfigManager holds one once it is loaded. */
    public static AppConfig use(String json) throws ReflectiveOperationException {
        // Gson sets only the fields the JSON names, so the advertising part gets the
        // postInitialize step a loaded config gets.
        AppConfig config = new Gson().fromJson(json, AppConfig.class);
        if (config.advertising != null) {
            config.advertising.postInitialize();
        }
        Field parent = AppConfigManager.class.getDeclaredField("parentAppConfig");
        parent.setAccessible(true);
        // The manager holds the config in a private field, so the config is put in place by
        // reflection.
        parent.set(AppConfigManager.getInstance(), config);
        AppConfigManager.getInstance().selectRegion(null);
        return config;
    }

    /**
     * Starts the app's process anew: the config, region, push set-up, started services, cached
     * stories, weather, device location and home screen held are forgotten, and the config held on
     * the device is read as the app's start reads it.
     */
    public static void newProcess() throws ReflectiveOperationException {
        App.setExist(false);
        // Each of these singletons is cleared so its next getInstance builds it anew in this
        // test's application.
        for (Class<?> singleton : new Class<?>[] {PushManager.class, WeatherLoader.class, LocationHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UAirship.land();
        Field started = LauncherActivity.class.getDeclaredField("servicesStarted");
        started.setAccessible(true);
        started.set(null, false);
        // Each field is set to the value a fresh manager would hold; the region map is a new empty
        // map, not null.
        Object[][] fresh = {{"parentAppConfig", null}, {"selectedRegion", null}, {"defaultRegion", null},
                {"hasInitialized", false}, {"shouldForceFtue", false}, {"regionAppConfig", new HashMap<>()}};
        for (Object[] value : fresh) {
            Field field = AppConfigManager.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(AppConfigManager.getInstance(), value[1]);
        }
        // This must come after the reset, since it reads the config stored on the device into the
        // cleared fields.
        AppConfigManager.getInstance().initializeLocally();
        for (String held : new String[] {"cache", "itemsByLink", "items"}) {
            Field field = NewsCache.class.getDeclaredField(held);
            field.setAccessible(true);
            Object stories = field.get(NewsCache.getInstance());
            // Each of these fields is either an LruCache or a Set; anything else ends in a
            // ClassCastException.
            if (stories instanceof LruCache) {
                ((LruCache<?, ?>) stories).evictAll();
            } else {
                ((Set<?>) stories).clear();
            }
        }
    }

    /** Starts analytics as the app's start does and waits until its trackers exist. */
    public static void startAnalytics() throws ReflectiveOperationException {
        // as in a new process: no trackers yet, and this test's application
        Field initialized = AnalyticsTracker.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field context = AnalyticsTracker.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        AnalyticsTracker.INSTANCE.initialize();
        // If the trackers don't exist within 5 s, this returns without failing, and the caller's
        // later waits time out instead.
        long deadline = System.currentTimeMillis() + 5000;
        // The flag is polled, since initialize may finish on another thread.
        while (!initialized.getBoolean(null) && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
    }

    /** Waits, running the main looper, until the analytics stand-in has a hit with these fields. */
    public static Map<String, String> awaitHit(String... keysAndValues) {
        // This is a one-element array because the lambda cannot assign a local variable.
        Map<String, String>[] found = new Map[1];
        await(() -> {
            for (Map<String, String> hit : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits()) {
                boolean matches = true;
                // The arguments are key/value pairs; an odd count throws
                // ArrayIndexOutOfBoundsException, and no pairs match the first hit.
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    // equals is called on the expected value, so a hit missing the field is a
                    // mismatch rather than a NullPointerException.
                    matches &= keysAndValues[i + 1].equals(hit.get(keysAndValues[i]));
                }
                if (matches) {
                    found[0] = hit;
                    return true;
                }
            }
            return false;
        });
        // await fails the test on a timeout, so a hit has always been found here.
        return found[0];
    }

    /** How many hits the analytics stand-in holds so far, once the tracker has sent all it was given. */
    public static int hitCount() throws Exception {
        sendAll();
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits().size();
    }

    private static void sendAll() throws Exception {
        Field executor = AnalyticsTracker.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).submit(() -> { }).get();
    }

    /**
     * The hits the app's own tracker sent after the first {@code from}, once the tracker has sent all
     * it was given: "action label" for an event, "screenview name" for a screen view.
     */
    public static List<String> hitsSince(int from) throws Exception {
        sendAll();
        String appTracker = RuntimeEnvironment.getApplication().getString(com.sydania.news.R.string.google_analytics_tracker_id);
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits();
        List<String> sent = new ArrayList<>();
        // from counts hits of every tracker, and a from beyond the list's size throws; only then
        // are the app tracker's hits kept.
        for (Map<String, String> hit : hits.subList(from, hits.size())) {
            if (appTracker.equals(hit.get("&tid"))) {
                sent.add("event".equals(hit.get("&t")) ? hit.get("&ea") + " " + hit.get("&el") : hit.get("&t") + " " + hit.get("&cd"));
            }
        }
        return sent;
    }

    /** Runs the main looper and lets other threads work until the condition holds, for 30 s at most. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Each round runs 50 ms of main-looper time and then sleeps 20 ms of real time so
            // background threads can work.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait goes on until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
