package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.ads.nativead.NativeAdManager;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.facebook.FacebookTracker;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.push.PushManager;
import com.sydania.news.splash.SplashAdManager;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.ui.PushSettingsMigrator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's entry: from the launcher, a shortcut or an opened push notification. It loads the app
 * config, starts the services the config sets up (once a process), shows the launch sponsorship
 * when one is due, and then opens the first-run onboarding or the home screen, handing on what the
 * push carries (push_intent, push_type, navigation_route, url, story_url, category and the push
 * provider's own extras) for the home screen to route.
 */
public class LauncherActivity extends AppCompatActivity implements AppConfigManager.Listener {

    private static final String TAG = "LauncherActivity";

    /**
     * Static, so it outlives this activity: a second launch in the same process, even from a push,
     * starts no service again.
     */
    private static boolean servicesStarted;

    /**
     * For a push that names a story by its story_url extra, added by the caller; the push type
     * makes the home screen read that extra.
     *
     * @param launchSource where the launch comes from (3 for a push); not read past here
     */
    public static Intent newIntent(Context context, boolean pushIntent, int launchSource) {
        // Route and url stay null; the home screen finds the story through the story_url extra the
        // caller adds.
        return newIntent(context, pushIntent, launchSource, "push_type_rich", null, null);
    }

    /**
     * @param pushType push_type_regular for a push that names a route, push_type_rich otherwise
     * @param routePath the route the home screen navigates to, such as /story/ID
     * @param url the link handed to the route
     */
    public static Intent newIntent(Context context, boolean pushIntent, int launchSource,
                                   String pushType, String routePath, String url) {
        return new Intent(context, LauncherActivity.class)
                .putExtra("push_intent", pushIntent)
                .putExtra("push_type", pushType)
                .putExtra("navigation_route", routePath)
                .putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_launcher);
        // Answers through onInitialized or onInitializationFailed, both posted back to the main
        // thread.
        AppConfigManager.getInstance().initialize(this);
    }

    // AppConfigManager calls back on an io thread: the start goes on on the main thread

    @Override
    public void onInitialized(boolean didDownloadConfig) {
        AndroidSchedulers.mainThread().scheduleDirect(this::start);
    }

    @Override
    public void onInitializationFailed(String reason) {
        Log.e(TAG, "No app config: " + reason);
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            Toast.makeText(this, R.string.frn_error_message_network, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    private void start() {
        // The user may have left while the config loaded; without this check the splash or the
        // next screen would open after that.
        if (isFinishing()) {
            return;
        }
        AppConfigManager manager = AppConfigManager.getInstance();
        // A copy, so adding the parent config leaves the manager's list of region configs as it
        // is.
        List<AppConfig> configs = new ArrayList<>(manager.getRegionAppConfigs());
        configs.add(manager.getParentAppConfig());
        for (AppConfig config : configs) {
            // The parent config or a region config can be null, or have no recommendation; those
            // are skipped.
            if (config != null && config.recommendation != null) {
                config.recommendation.setInitialized(true);
            }
        }
        // the weather locations start with the device's own
        manager.addMyLocation();
        AppConfig config = manager.getAppConfig();
        // Services start before the splash, so they run whether or not a sponsorship is shown.
        startServices(config);

        Advertising advertising = config.advertising;
        if (CommonUtils.isAdEnabled(advertising) && advertising.isSplashAdsEnabled()) {
            SplashAdManager splash = SplashAdManager.getInstance(advertising);
            // Cold until openHome has called App.setExist(true) in this process.
            boolean coldLaunch = !App.isExist();
            if (splash.displaySplashAd(this, coldLaunch) == SplashAdManager.DisplayState.SPONSORSHIP) {
                ImageView image = findViewById(R.id.frn_image_splash);
                image.setImageBitmap(splash.readSponsorshipAdAsset());
                AnalyticsTracker.instance.trackScreenViewSponsorshipSplashAdvertisement();
                awaitSplash(splash, coldLaunch);
                // openNext waits until awaitSplash sees the sponsorship done.
                return;
            }
        }
        openNext();
    }

    private void awaitSplash(SplashAdManager splash, boolean coldLaunch) {
        // Polls every 250 ms on the main thread and goes on as long as the splash is not done.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (splash.isSplashAdDone(coldLaunch)) {
                openNext();
            } else {
                awaitSplash(splash, coldLaunch);
            }
        }, 250, TimeUnit.MILLISECONDS);
    }

    /**
     * The services the config sets up; they start once a process, push after the old push
     * settings have been carried over.
     */
    private static void startServices(AppConfig config) {
        // Set before any service starts, so no later call repeats one, even one that threw.
        if (servicesStarted) {
            return;
        }
        servicesStarted = true;
        Context context = App.getContext();
        PushSettingsMigrator.checkRaycomMigrationPushNotificationSettings();
        if (config.pushEnabled()) {
            PushManager.getInstance(context).configure(config.pushBehavior);
        }
        if (config.trackingEnabled()) {
            AnalyticsTracker.instance.initialize();
            // The app id is handed on even when empty; the SDK itself is only set up with a
            // non-empty id.
            FacebookTracker.getInstance().setFacebookAppId(config.tracking.facebookAppId);
            if (!TextUtils.isEmpty(config.tracking.facebookAppId)) {
                // FacebookTracker logs the activations itself, from BaseActivity
                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FacebookSdk.setApplicationId(config.tracking.facebookAppId);
                FacebookSdk.sdkInitialize(context);
            }
        }
        Advertising advertising = config.advertising;
        if (CommonUtils.isAdEnabled(advertising) && advertising.nativeAd != null && advertising.getAdNetwork() != null) {
            // Drops the ad target segment, so "/123/news/{AD_TARGET}" becomes the ad unit
            // "/123/news".
            String adUnitId = advertising.getAdNetwork().adNetworkKey.replace("/{AD_TARGET}", "");
            NativeAdManager.getInstance().initialize(advertising.nativeAd, adUnitId).loadAds();
        }
    }

    /** A first run, or one the config asks for, goes through onboarding; later runs go home. */
    private void openNext() {
        if (isFinishing()) {
            return;
        }
        // No stored new_user counts as a first run.
        if (PrefUtils.getPref("new_user", true) || AppConfigManager.getInstance().getShouldForceFTUE()) {
            startActivity(new Intent(this, OnBoardingActivity.class));
        } else {
            openHome();
        }
        // Finished either way, so Back never returns to this screen.
        finish();
    }

    private void openHome() {
        Intent launch = getIntent();
        // like the push receivers, an open home screen is brought forward and gets the push as a
        // new intent
        Intent home = FranklyNewsActivity.newIntent(this);
        // A plain launcher start has no extras.
        if (launch.getExtras() != null) {
            home.putExtras(launch.getExtras());
        }
        // an App Link opens its story through the home screen too
        home.setAction(launch.getAction());
        home.setData(launch.getData());

        // Set before home opens, so later launches in this process count as warm for the splash.
        App.setExist(true);
        startActivity(home);
    }
}
