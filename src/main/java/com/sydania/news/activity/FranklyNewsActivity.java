/*
 * Runs the app's main screen: a tab-linked pager of news sections built from the app config, a
 * navigation drawer, and a toolbar with logo, weather and live-stream icon, plus a fragment
 * container that can replace the pager to show a single section. onCreate binds the views and the
 * drawer callbacks, then populateContent (or, when offline, the network dialog) filters the config
 * sections into a menu list and a pager list and installs a new SectionsPagerAdapter. Page
 * selections and drawer callbacks share currentPosition, showingSectionFragment and
 * homepageSection to drive ad targeting, analytics and the switch between pager and container.
 * Between onStart and onStop a handler polls the live stream every 30 seconds, and toolbar layout
 * changes re-place the logo.
 */
package com.sydania.news.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sydania.news.App;
import com.sydania.news.NavigationMenuView;
import com.sydania.news.ads.interstitial.InterstitialManager;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.fragment.ClosingListFragment;
import com.sydania.news.fragment.SectionListFragment;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.fragment.WeatherFragment;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.AppConfigEntry;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.Region;
import com.sydania.news.model.config.Section;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.CrashlyticsUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.ui.ShortcutHelper;
import com.sydania.news.user.LiveStream;
import com.sydania.news.weather.WeatherLoader;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FixedViewPager;
import com.sydania.news.widget.FranklyVideoView;
import com.google.android.material.tabs.TabLayout;
import com.urbanairship.UAirship;

import app.resources.ColorIds;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Relies on BaseActivity for adManager, the banner methods setBannerVisible, setBannerAdTarget and
 * reloadBannerAd, and for loadLogo, isPushEnabled and applyThemeFromConfig.
 */
public class FranklyNewsActivity extends BaseActivity {

    private FixedViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView weatherIcon;
    private CustomTextView weatherTemperature;
    private ImageView logoImage;
    private Toolbar toolbar;
    private ImageView liveIcon;
    private FrameLayout fragmentContainer;
    private TextView titleText;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread building the
     * activity; it both times the live-stream poll and carries fetch results back to that thread
     * for view updates.
     */
    private Handler handler = new Handler();
    /**
     * A single instance is kept so that removeCallbacks in cancelLiveRefresh can find and drop the
     * pending post; onDestroy sets it to null after cancelling.
     */
    private LiveRefreshTask liveRefreshTask = new LiveRefreshTask();

    private SectionsPagerAdapter sectionsAdapter;
    private List<Section> sections;
    /**
     * Set true only at the end of a populateContent that found a config; until then
     * trackCurrentScreen returns at once, because sectionsAdapter has not been created yet.
     */
    private boolean contentLoaded = false;
    private boolean subSectionOpened;
    private boolean pendingRefresh;
    /**
     * Pager index of the last selected page, with 0 treated as home; back handling, analytics and
     * the interstitial check all read it.
     */
    private int currentPosition = 0;
    /**
     * Assigned only in loadSectionFragment, to the story list shown in the fragment container.
     */
    private StoryListFragment currentFragment;

    /**
     * True while the fragment container replaces the pager; showPagerLayout and onPageSelected
     * clear it, and updateAds skips restoring the pager while it is set.
     */
    private boolean showingSectionFragment = false;

    private NavigationMenuView navigationMenuView;

    private static final String TAG = "FranklyNewsActivity";

    private DrawerLayout drawerLayout;

    /**
     * Milliseconds since the epoch of the last severe-weather subscription; starting at 0 makes
     * the first onStart subscribe, since now minus 0 is far above 15 minutes.
     */
    private long lastSevereWeatherCheck = 0;
    /**
     * Set by filterHomepageSections to the last section whose isHomepage is true; updateAds and
     * filterMenuSections compare against it by reference, not by equals.
     */
    private Section homepageSection = null;

    /**
     * Passed as-is to setMarginStart and setMarginEnd in updateTitleLayout, which take pixel
     * values.
     */
    private int spacing = 8;

    @Override
    protected InterstitialMode getInterstitialMode() {
        // Interstitials are attempted from PageChangeListener when the user moves to a different
        // page.
        return InterstitialMode.INTERSTITIALS_SWIPE_ONLY;
    }

    /**
     * Registered in onStart and unregistered in onStop, so badge updates arrive only while the
     * activity is started; onResume reads the count directly to cover the gap. A missing extra
     * yields 0.
     */
    private BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("push.UPDATE_UNREAD_COUNT".equals(intent.getAction())) {
                int count = intent.getIntExtra("unread_count", 0);
                updateInboxCount(count);
            }

        }
    };

    @SuppressLint("DefaultLocale")
    private void updateInboxCount(int count) {
        navigationMenuView.setInboxCount(count);
    }

    /**
     * Re-looks up the logo view and reloads its image on each call. When live, the logo is pinned
     * to the parent start with no margin; otherwise the ALIGN_PARENT_START rule is removed and a
     * start margin centres it across the toolbar width.
     */
    private void updateLogoLayout(boolean isLive, float screenWidth, float startInset) {
        logoImage = (ImageView) findViewById(ViewIds.frn_image_logo);
        if (isLive) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            layoutParams.setMarginStart(0);// align left.
            logoImage.setLayoutParams(layoutParams);

            loadLogo(logoImage);
        } else {
            // center align
            toolbar = (Toolbar) findViewById(ViewIds.frn_toolbar);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            // Worked example: width 1080, logo width 200 and inset 72 give 1080/2 - 200/2 - 72 =
            // 540 - 100 - 72 = 368 px of start margin. The logo width is halved with integer
            // division before the subtraction.
            layoutParams.setMarginStart((int)((float)screenWidth / 2.0f - layoutParams.width / 2 - startInset));

            logoImage.setLayoutParams(layoutParams);

            loadLogo(logoImage);
        }
    }

    /**
     * Called only from showFragmentContainer. With the live icon shown, the title wraps its text
     * at the parent start; otherwise it fills the space between the logo (END_OF) and the live
     * icon (START_OF), with spacing on both sides.
     */
    private void updateTitleLayout(boolean isLive) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        if (isLive) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.setMarginStart(0);// align left.

        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.START_OF, ViewIds.frn_image_live);
            layoutParams.setMarginEnd(spacing);

            layoutParams.addRule(RelativeLayout.END_OF, ViewIds.frn_image_logo);
            layoutParams.setMarginStart(spacing);
        }
        titleText.setLayoutParams(layoutParams);
    }

    /**
     * Drops any pending liveRefreshTask post; scheduleLiveRefresh, onStop and onDestroy call it so
     * polling stops when the activity is not visible.
     */
    private void cancelLiveRefresh() {
        Log.d(TAG, "Cancel live refresh");
        handler.removeCallbacks(liveRefreshTask);
    }

    /**
     * Runs on the handler's thread once its 30-second delay ends; because refreshLiveStream
     * reschedules it, the two form a loop that continues until cancelLiveRefresh runs or no live
     * entry is found.
     */
    private class LiveRefreshTask implements Runnable {

        @Override
        public void run() {
            Log.i(TAG, "Refreshing live");
            refreshLiveStream();
        }
    }

    /**
     * Waits for the live stream fetch on a background thread and updates the icon on the main thread.
     */
    private void refreshLiveStream() {
        // Scans the config's navigation bar for the first entry of LIVE_STREAM_TYPE. Without a
        // navigation bar or such an entry, the icon is hidden and no new poll is scheduled.
        List<AppConfigEntry> mainNavMenu = AppConfigManager.getInstance().getAppConfig().navigationBar;
        if (mainNavMenu != null) {
            AppConfigEntry liveStreamEntry = null;
            for (AppConfigEntry entry : mainNavMenu) {
                if (entry.type.equals(AppConfigEntry.LIVE_STREAM_TYPE)) {
                    liveStreamEntry = entry;
                    break;
                }
            }
            if (liveStreamEntry != null) {
                // found live stream in nav. bar.
                final String liveStreamUrl = liveStreamEntry.url;
                // The fetch future is awaited on a new background thread so the main thread never
                // blocks; each refresh starts its own thread.
                new Thread(() -> {
                    try {
                        LiveStream liveStream = FeedFetcher.submitFetchLiveStream(liveStreamUrl).get();
                        // All view changes are posted back through handler so they run on the
                        // thread that owns the views.
                        handler.post(() -> {
                            int shownBefore = liveIcon.getVisibility();
                            if (liveStream != null && liveStream.isLive) {
                                liveIcon.setVisibility(View.VISIBLE);
                                // A fresh listener is set on each live result and captures that
                                // fetch's stream, so a tap plays the most recently fetched stream.
                                liveIcon.setOnClickListener(v -> {
                                    startActivity(FranklyVideoActivity.newIntent(FranklyNewsActivity.this, new FranklyVideoView.VideoWrapper(liveStream)
                                    , null, "live_icon", null, false));
                                });
                            } else {
                                liveIcon.setVisibility(View.GONE);
                            }
                            // The logo was placed for the icon's earlier visibility; place it again.
                            if (liveIcon.getVisibility() != shownBefore) {
                                watchToolbarLayout();
                            }
                        });
                    } catch(ExecutionException | InterruptedException ex) {
                        Log.e("ERROR", "Error in fetching live video stream");
                    }
                }).start();

                // schedule to fetch live stream again.
                scheduleLiveRefresh();
            } else {
                liveIcon.setVisibility(View.GONE);
            }
        } else {
            liveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a one-shot layout listener: on the toolbar's next layout it removes itself, captures
     * the toolbar width and start inset, then posts the logo update so the layout parameters
     * change after the current layout pass. Called from onStart, onConfigurationChanged and when
     * the live icon's visibility changes.
     */
    private void watchToolbarLayout() {
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                toolbar.removeOnLayoutChangeListener(this);
                // The new bounds give the toolbar width; for example, left 0 and right 1080 give
                // 1080.
                float width = right - left;
                float startInset = toolbar.getContentInsetStartWithNavigation();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateLogoLayout(liveIcon.getVisibility() == View.VISIBLE, width, startInset);
                    }
                });

            }
        });
    }

    /**
     * Each "broadcast_update_weather" broadcast reloads the weather views without forcing a
     * refresh; registered only between onStart and onStop.
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadWeather(false);
        }
    };

    /**
     * adManager is assigned only when ads and interstitials are both enabled; otherwise it is left
     * untouched, and PageChangeListener checks it for null before use.
     */
    private void prepareInterstitialAds() {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        Advertising advertising = appConfig.advertising;

        if (CommonUtils.isAdEnabled(advertising) && advertising.isInterstitialAdsEnabled()) {
            adManager = InterstitialManager.getInstance(getBaseContext(), appConfig.advertising);
            adManager.prepareInterstitialAds(this, null);
        }

    }

    /**
     * Chooses the banner ad target for a section. Unless a section fragment is showing, it first
     * restores the pager layout. When ads are enabled, null or homepage input falls back to the
     * homepage section or, if there is none, to a new Section built from advertising.adTargets;
     * the banner is then hidden or shown and reloaded. When ads are disabled, the banner state is
     * not changed.
     */
    private void updateAds(Section section) {
        Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
        if (!showingSectionFragment) {
            showPagerLayout();
        }
        if (CommonUtils.isAdEnabled(advertising)) {
            // Identity test: from populateContent, both sides are null when the config has no
            // homepage, so the adTargets fallback is used.
            if (section == homepageSection) {
                // use the home ad target
                if (homepageSection != null) {
                    section = homepageSection;
                } else {
                    section = new Section(advertising.adTargets);
                }
            } else {
                if (section == null) {
                    section = new Section(advertising.adTargets);
                }
            }
            // A section whose showAds is false hides the banner without loading a new ad.
            if (!section.showAds()) {
                setBannerVisible(false);
            } else {
                setBannerVisible(true);
                setBannerAdTarget(section.getAdTarget());
                // Load next ad
                reloadBannerAd();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the toolbar must be the action bar before the drawer toggle is built
        // on it, and every view field must be bound before the drawer listener or populateContent
        // can use them.
        super.onCreate(savedInstanceState);
        // Paired with setExist(false) in onDestroy.
        App.setExist(true);

        setContentView(LayoutIds.frn_activity_frankly_news);

        toolbar = (Toolbar) findViewById(ViewIds.frn_toolbar);
        setSupportActionBar(toolbar);


        weatherIcon = (ImageView) findViewById(ViewIds.frn_weather_icon);
        weatherTemperature = (CustomTextView) findViewById(ViewIds.frn_weather_temperature);
        weatherIcon.setContentDescription(getString(ResString.frn_weather_icon_homepage));
        weatherTemperature.setContentDescription(getString(ResString.frn_weather_temprature_homepage));

        viewPager = (FixedViewPager) findViewById(ViewIds.frn_container);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(DimenIds.frn_category_divider_width));
        viewPager.setPageMarginDrawable(ColorIds.frn_category_divider);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabLayout = (TabLayout) findViewById(ViewIds.frn_tabs);

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        liveIcon = (ImageView) findViewById(ViewIds.frn_image_live);
        logoImage = (ImageView) findViewById(ViewIds.frn_image_logo);
        loadLogo(logoImage);

        titleText = (TextView) findViewById(ViewIds.screenTitle);
        fragmentContainer = (FrameLayout) findViewById(ViewIds.frn_fragment_container);

        drawerLayout = (DrawerLayout) findViewById(ViewIds.frn_drawer_layout);
        drawerLayout.setContentDescription(getString(ResString.frn_navigation_drawer));
        // The toggle links the drawer to the toolbar's navigation icon; it also logs a main-menu
        // screen view each time the drawer settles open.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, ResString.frn_navigation_drawer_open, ResString.frn_navigation_drawer_close) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                AnalyticsTracker.instance.trackScreenViewMainMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Run after the listener is added so the toolbar icon matches the drawer's current open or
        // closed state.
        drawerToggle.syncState();

        navigationMenuView = (NavigationMenuView) findViewById(ViewIds.frn_nav_view);
        navigationMenuView.setEventListener(new NavigationMenuView.NavigationListener() {
            @Override
            public void closeDrawer() {
                drawerLayout.closeDrawer(GravityCompat.START);
            }

            @Override
            public void sectionChanged(Section activeSection) {
                updateAds(activeSection);
            }

            @Override
            public void regionChanged(Region region) {
                // A region change rebuilds all config-driven content, clears and force-reloads the
                // weather, rechecks the live stream, reloads the logo and returns to the pager.
                populateContent();
                clearWeather();
                loadWeather(true);
                refreshLiveStream();
                loadLogo(logoImage);
                showPagerLayout();
            }
            @Override
            public void setCurrentItem(int sectionIndex) {
                showPagerLayout();
                viewPager.setCurrentItem(sectionIndex);

            }
            @Override
            public void needPopulateMenu() {
                // Rebuilds only the drawer menu, not the pager; filterHomepageSections also resets
                // homepageSection as a side effect.
                AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
                sections = appConfig.sections;

                List<Section> homePageSections = filterHomepageSections(appConfig, sections);
                populateNavigationMenu(appConfig, homePageSections);
            }
            @Override
            public int getSectionPosition(Section section) {
                // Returns the index in the pager list; the adapter's indexOf yields -1 for a
                // section that is not a pager page.
                return sectionsAdapter.getItemPosition(section);
            }

            @Override
            public void loadSectionFragment(Section section) {
                showingSectionFragment = true;
                currentFragment = sectionsAdapter.createSectionFragment(section);
                titleText.setText(section.title);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(ViewIds.frn_fragment_container, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();

                showFragmentContainer();
            }
        });

        // When offline at launch, content stays empty until the user confirms the network dialog
        // with a connection available.
        if (NetworkUtils.isNetworkConnected()) {
            populateContent();
        } else {
            showNetworkError();
        }

        ShortcutHelper.addAppShortcuts(this);
        CrashlyticsUtils.sendClientInfoToCrashlytics(this.getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or other configuration change alters the toolbar width, so the logo is
        // re-centred on the next toolbar layout.
        watchToolbarLayout();
    }

    /**
     * Builds the section list for the drawer menu. Because && binds tighter than ||, a section
     * passes the first test when it has feeds, a feed URL, includeInPager and a non-carousel
     * layout, or when it targets an internal or external browser, even with no feeds. For example,
     * an external-browser link section with no feeds is kept, and breaking news is kept only when
     * includeInPager is set.
     */
    private List<Section> filterHomepageSections(AppConfig appConfig, List<Section> sections) {
        List<Section> retval = new ArrayList<>();
        for (Section section : sections) {
            if (section.isHomepage()) {
                homepageSection = section;
                retval.add(section);
            } else if (!section.isBreakingNews()) {
                if (section.feeds != null && section.feeds.size() > 0 && section.hasFeedUrl() && section.includeInPager
                        && !org.apache.commons.lang3.StringUtils.equals(section.layoutType, "categoryCarousel")
                        || section.isTargetDisplayInternalBrowser() || section.isTargetDisplayExternalBrowser()) {
                    retval.add(section);

                } else if (section.subsections != null && section.subsections.size() > 0) {
                    retval.add(section);

                } else if (section.isClosing()) {
                    retval.add(section);

                } else if (section.isWeather() && appConfig.weatherEnabled()) {
                    retval.add(section);
                }
            } else if (section.isBreakingNews() && section.includeInPager) {
                retval.add(section);
            }
        }
        return retval;
    }

    /**
     * Builds the pager list, which must run after filterHomepageSections has set homepageSection.
     * Closing and weather sections need includeInPager here, while sections with subsections are
     * kept regardless of it. For example, [Home (includeInPager), News (feeds, feed URL,
     * includeInPager), Closings (includeInPager)] yields [Home, News, Closings].
     */
    private List<Section> filterMenuSections(AppConfig appConfig, List<Section> sections) {
        List<Section> retval = new ArrayList<>();
        for (Section section : sections) {
            // The homepage section is skipped by this test because it is inserted at index 0 below.
            if (section != homepageSection && section.feeds != null && section.feeds.size() > 0 && section.hasFeedUrl() && section.includeInPager) {
               retval.add(section);
            } else if (section.subsections != null && section.subsections.size() > 0) {
                retval.add(section);

            } else if ((section.isClosing() || section.isWeather() && appConfig.weatherEnabled())
                    && section.includeInPager) {
                retval.add(section);
            }
        }

        // put the homepage first
        if (homepageSection != null && homepageSection.includeInPager) {
            // Putting home at index 0 matters because getItem builds the dashboard only when a
            // homepage sits at position 0, and analytics and back handling treat position 0 as
            // home.
            retval.add(0, homepageSection);
        }
        return retval;
    }

    /**
     * Acts only on intents whose push_intent extra is true. Regular pushes go to AppRouteManager
     * with their route and url. Others, when no Urban Airship actions extra is present, open a
     * story URL taken from PushManager.uriFromIntent, else from the VIEW action's data, else from
     * the story_url extra; an empty result opens nothing. With the actions extra present, this
     * method does nothing.
     */
    private void handlePushIntent() {

        Intent intent = this.getIntent();
        boolean isPushIntent = intent.getBooleanExtra("push_intent", false);

        if (isPushIntent) {

            String pushType = intent.getStringExtra("push_type");

            boolean ifRegular = pushType.equals("push_type_regular");

            if (ifRegular) {// handle regular push here.
                String route = intent.getStringExtra("navigation_route");
                String url = intent.getStringExtra("url");

                AppRouteManager.INSTANCE.navigate(this, route, null, url);

            } else {

                String actions = intent.getStringExtra("com.urbanairship.actions");
                if (TextUtils.isEmpty(actions)) {

                    String storyURL = PushManager.uriFromIntent(intent);

                    if (storyURL == null && "android.intent.action.VIEW".equals(intent.getAction())) {
                        // App Link
                        storyURL = intent.getDataString();
                    }

                    if (storyURL == null) {
                        // external link
                        String urlValue = intent.getStringExtra("story_url");
                        storyURL = urlValue;
                    }

                    if (!TextUtils.isEmpty(storyURL)) {
                        Intent storyIntent = StoryActivity.newInstance(this, storyURL);
                        startActivity(storyIntent);
                    }

                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished building the content, so a story or route opens on top
        // of the main screen.
        handlePushIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replaces the stored intent so handlePushIntent reads the new extras rather than
        // reprocessing the original launch intent; newIntent's CLEAR_TOP and SINGLE_TOP flags
        // deliver relaunches here.
        setIntent(intent);
        handlePushIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.setExist(false);
        AnalyticsTracker.instance.flush();
        cancelLiveRefresh();
        // Cleared after cancelling, so the task is not reused after the activity is destroyed.
        liveRefreshTask = null;
    }

    @Override
    protected void onStart() {
        // Receivers registered here are unregistered in onStop, keeping the registrations
        // balanced.
        super.onStart();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(unreadCountReceiver,
                        new IntentFilter("push.UPDATE_UNREAD_COUNT"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(weatherReceiver,
                        new IntentFilter("broadcast_update_weather"));

        LocationHelper.getInstance().connect(this);

        // Location updates for push are enabled or disabled to match the current location
        // permission each time the activity starts.
        if (isPushEnabled() && UAirship.isFlying()) {
            if (LocationHelper.locationPermissionGranted()) {
                UAirship.shared().getLocationManager().setLocationUpdatesEnabled(true);
            } else {
                // Disable location push feature.
                UAirship.shared().getLocationManager().setLocationUpdatesEnabled(false);
            }
            long now = System.currentTimeMillis();
            // 15 * 60 * 1000 = 900000 ms. For example, a start at minute 0 subscribes, a start at
            // minute 10 is skipped, and a start at minute 16 subscribes again.
            if (now - lastSevereWeatherCheck >= 15 * 60 * 1000) {
                SevereWeatherPushHelper.subscribeSevereWeatherPush();
                lastSevereWeatherCheck = now;
            }
        }
        trackCurrentScreen();
        // Starts the 30-second live-stream poll, which onStop cancels; the toolbar watch then
        // re-places the logo on the next layout.
        refreshLiveStream();
        watchToolbarLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LocationHelper gets the result first, and the superclass sees it only when
        // LocationHelper returns false.
        if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!LocationHelper.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadWeather(false);
        PushManager pushManager = PushManager.getInstance(this);
        // The count is read directly on each resume, since the broadcast receiver misses changes
        // made while the activity was stopped.
        if (pushManager.supportsInbox()) {
            int unreadCount = pushManager.getUnreadCount();
            updateInboxCount(unreadCount);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weatherReceiver);
        // Stopping the poll here means that, while stopped, no new refresh is scheduled; a fetch
        // already in flight can still post its result.
        LocationHelper.getInstance().disconnect(this);
        cancelLiveRefresh();
    }

    /**
     * Blanks the toolbar weather icon and temperature; regionChanged calls it before a forced
     * reload.
     */
    public void clearWeather() {
        WeatherLoader.getInstance().clear(weatherIcon, weatherTemperature);
    }

    /**
     * forceRefresh is true only after a region change; resume, the dialog and broadcasts pass
     * false.
     */
    public void loadWeather(boolean forceRefresh) {
        WeatherLoader.getInstance().load(this, weatherIcon, weatherTemperature, forceRefresh);
    }

    private void scheduleLiveRefresh() {
        // Cancelling first keeps at most one liveRefreshTask pending, however often
        // refreshLiveStream is called; 30000 ms is 30 seconds.
        cancelLiveRefresh();
        Log.i(TAG, "Scheduled Live refresh");
        // schedule to fetch live stream again.
        handler.postDelayed(liveRefreshTask, 30000);
    }

    /**
     * Applies config branding: showCategoryPager controls both tab visibility and swipe paging.
     * When brand colours exist, unselected tab text uses the foreground colour passed through
     * ColorUtils.adjustAlpha with 0.7f while selected tabs use it as is; the toolbar, tabs and
     * drawer get the background colour, and the navigation icon is tinted with MULTIPLY.
     */
    protected void applyConfigColors() {
        super.applyThemeFromConfig();

        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        // Without brandCustomization the category pager is shown.
        boolean showCategoryPager = appConfig.brandCustomization == null || appConfig.brandCustomization.showCategoryPager;
        int visibility = showCategoryPager ? View.VISIBLE : View.GONE;
        tabLayout.setVisibility(visibility);
        viewPager.setPagingEnabled(showCategoryPager);

        BrandCustomization brandCustomization = appConfig.brandCustomization;
        if (brandCustomization != null) {

            int primaryBackgroundColor = brandCustomization.primaryBackgroundColorValue;
            int primaryForegroundColor = brandCustomization.primaryForegroundColorValue;

            ColorStateList colorStateList = ColorUtils.convertToColorStateList(primaryForegroundColor);

            tabLayout.setTabTextColors(ColorUtils.adjustAlpha(primaryForegroundColor, 0.7f), primaryForegroundColor);
            tabLayout.setBackgroundColor(primaryBackgroundColor);
            toolbar.setBackgroundColor(primaryBackgroundColor);

            navigationMenuView.setBackgroundColor(primaryBackgroundColor);
            navigationMenuView.setItemTextColor(colorStateList);
            navigationMenuView.setItemIconTintList(colorStateList);

            weatherTemperature.setTextColor(primaryForegroundColor);

            Drawable icon = toolbar.getNavigationIcon();
            icon.setColorFilter(primaryForegroundColor, PorterDuff.Mode.MULTIPLY);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar shows the logo and title views instead of the action-bar title.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Back handling in order: close an open drawer, pop the fragment back stack, return from a
     * section fragment to the pager, jump to page 0 when the pager is shown and another page is
     * selected, and otherwise fall back to the default behaviour. For example, on tab 3 one press
     * goes to tab 0 and the next leaves.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!getSupportFragmentManager().popBackStackImmediate()) {
            // Moved from the default page - go back to it.
            AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            // Grouping is (pager shown and currentPosition != 0) || showingSectionFragment, so a
            // section fragment is always closed first, even when paging is disabled.
            if ((appConfig.brandCustomization == null || appConfig.brandCustomization.showCategoryPager) && currentPosition != 0 || showingSectionFragment) {
                if (showingSectionFragment) {
                    showPagerLayout();
                    // Re-selects the drawer item of the page the pager was left on, since the
                    // section fragment had changed the selection.
                    Section activeSection = sectionsAdapter.getSection(viewPager.getCurrentItem());
                    navigationMenuView.setSelectedItemTitle(activeSection.title);
                    navigationMenuView.bindMenu();

                } else {
                    viewPager.setCurrentItem(0);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The dialog cannot be dismissed without pressing OK; OK checks the network again and either
     * finishes the activity or runs the startup work that onCreate and onStart skipped for lack of
     * content.
     */
    private void showNetworkError() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(ResString.frn_error_message_network))
                .setPositiveButton(ResString.frn_ok, (dialog, which) -> {
                    // Check network connection
                    if (!NetworkUtils.isNetworkConnected()) {
                        finish();
                    } else {
                        populateContent();
                        trackCurrentScreen();
                        loadWeather(false);
                        refreshLiveStream();
                    }
                })
                .show();
    }

    /**
     * Handles each new pager page: it tries an interstitial, records the position, leaves
     * section-fragment mode, syncs the drawer selection, logs analytics and retargets the banner.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            Advertising advertising = appConfig.advertising;

            // Interstitials are tried only on real page changes and only after
            // prepareInterstitialAds has created adManager.
            if (adManager != null && advertising.isInterstitialAdsEnabled() && currentPosition != position) {
                adManager.attemptInterstitialAd(FranklyNewsActivity.this, 0);
            }

            currentPosition = position;
            showingSectionFragment = false;

            // Positions at or beyond the tab count get no drawer sync, analytics or ad update.
            if (position < tabLayout.getTabCount()) {
                Section section = sectionsAdapter.getSection(position);
                navigationMenuView.setSelectedItemTitle(section.title);
                navigationMenuView.bindMenu();

                TabLayout.Tab tab = tabLayout.getTabAt(position);

                if (tab != null && tab.getText() != null) {
                    if (pendingRefresh) {
                        pendingRefresh = false;
                    }
                    if (subSectionOpened) {
                        subSectionOpened = false;
                    }
                    // Position 0 is logged as home whatever section sits there; other pages are
                    // logged as closings or by section title.
                    boolean pageHome = position == 0;
                    if (pageHome) {
                        // For Home Page
                        AnalyticsTracker.instance.trackScreenViewHome();
                    } else {
                        Section activeSection = sectionsAdapter.getSection(currentPosition);
                        boolean isClosing = activeSection.isClosing();
                        if (isClosing) {
                            // for Closings
                            AnalyticsTracker.instance.trackScreenViewClosings();
                        } else {
                            AnalyticsTracker.instance.trackScreenViewCategory(activeSection.title);
                        }
                    }
                }

                // Because showingSectionFragment was just cleared, updateAds also restores the
                // pager layout.
                updateAds(section);
            }
        }

    }

    /**
     * Swaps the pager and tabs for the fragment container, hides the logo, shows the title and
     * lays it out around the live icon's current visibility.
     */
    private void showFragmentContainer() {
        fragmentContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        if (liveIcon.getVisibility() == View.VISIBLE) {
            liveIcon.setVisibility(View.VISIBLE);
        } else {
            liveIcon.setVisibility(View.GONE);
        }
        logoImage.setVisibility(View.GONE);
        weatherIcon.setVisibility(View.VISIBLE);
        boolean isLive = liveIcon.getVisibility() == View.VISIBLE;
        updateTitleLayout(isLive);
    }

    /**
     * Reverses showFragmentContainer; tab visibility follows showCategoryPager as in
     * applyConfigColors. The live refresh here also restarts polling, and since
     * scheduleLiveRefresh cancels first, repeated calls do not stack posts.
     */
    private void showPagerLayout() {
        fragmentContainer.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        BrandCustomization pagerCustomization = AppConfigManager.getInstance().getAppConfig().brandCustomization;
        tabLayout.setVisibility(pagerCustomization == null || pagerCustomization.showCategoryPager ? View.VISIBLE : View.GONE);

        // immediately refresh liveStream
        refreshLiveStream();
        logoImage.setVisibility(View.VISIBLE);
        weatherIcon.setVisibility(View.VISIBLE);

        showingSectionFragment = false;
    }

    /**
     * Logs the page that is on screen when the activity starts or after the network dialog, using
     * the same home, closings and category rules as onPageSelected.
     */
    private void trackCurrentScreen() {
        if (!contentLoaded) {
            return;
        }
        boolean isHome = (currentPosition == 0);
        if (isHome) {
            // For Home Page
            AnalyticsTracker.instance.trackScreenViewHome();
        } else {
            Section activeSection = sectionsAdapter.getSection(currentPosition);
            if (activeSection.isClosing()) {
                // for Closings
                AnalyticsTracker.instance.trackScreenViewClosings();
            } else {
                AnalyticsTracker.instance.trackScreenViewCategory(activeSection.title);
            }
        }
    }

    /**
     * Builds the drawer items in order: optional search, divider, optional inbox with a divider,
     * optional weather, traffic and radar, divider, region picker, sections, divider, settings.
     * The same divider object is added several times, so its setIndex records only its first
     * position. Each setIndex after an add stores the item's list position; the settings item gets
     * none.
     */
    private void populateNavigationMenu(AppConfig appConfig, List<Section> sections) {

        if (appConfig != null) {// populate navigation menu with the content of app config.
            ArrayList<NavigationMenuView.MenuItem> navMenu = new ArrayList<>();

            //Search
            if (appConfig.searchEnabled()) {
                NavigationMenuView.MenuItem searchMenuItem = new NavigationMenuView.MenuItem(getString(ResString.frn_search), DrawableIds.frn_ic_search, 3);
                navMenu.add(searchMenuItem);
                searchMenuItem.setIndex(navMenu.size() - 1);
            }

            // title of the homepage section, selected when nothing else is
            String homeTitle = "";

            // add minH line.
            NavigationMenuView.MenuItem divider = new NavigationMenuView.MenuItem("", 0, NavigationMenuView.MENU_TYPE_DIVIDER);
            navMenu.add(divider);
            divider.setIndex(navMenu.size() - 1);

            //Inbox
            PushBehavior pushBehavior = appConfig.pushBehavior;
            boolean inboxEnabled = pushBehavior !=null && pushBehavior.inboxEnabled();
            if (inboxEnabled) {
                NavigationMenuView.MenuItem inboxMenuItem = new NavigationMenuView.MenuItem(getString(ResString.frn_inbox), 0, NavigationMenuView.MENU_TYPE_INBOX);

                navMenu.add(inboxMenuItem);
                inboxMenuItem.setIndex(navMenu.size() - 1);

                navMenu.add(divider);
            }

            //Weather
            if (appConfig.weatherEnabled()) {
               NavigationMenuView.MenuItem  weatherMenuItem = new NavigationMenuView.MenuItem(getString(ResString.frn_weather), 0, 3);

               navMenu.add(weatherMenuItem);
               weatherMenuItem.setIndex(navMenu.size() - 1);
            }

            //Traffic
            if (appConfig.trafficEnabled()) {
                NavigationMenuView.MenuItem  trafficMenuItem = new NavigationMenuView.MenuItem(getString(ResString.frn_traffic), 0, 3);
                navMenu.add(trafficMenuItem);
                trafficMenuItem.setIndex(navMenu.size() - 1);
            }

            //Radar
            if (appConfig.radarVisibilityInNavigationMenu()) {
                NavigationMenuView.MenuItem  radarMenuItem = new NavigationMenuView.MenuItem(getString(ResString.frn_radar), 0, 3);
                navMenu.add(radarMenuItem);
                radarMenuItem.setIndex(navMenu.size() - 1);
            }

            // add minH line.
            navMenu.add(divider);

            // feed all regions to navigation menu.
            List<Region> regions = AppConfigManager.getInstance().getRegions();
            if (regions != null && !regions.isEmpty()) {// add region info.
                final List<Object> subitem_region = new ArrayList<>();
                for (Region region : regions) {
                    subitem_region.add(region.name);
                }

                Region selectedRegion = AppConfigManager.getInstance().getSelectedRegion();

                // The region item shows the selected region's name, with the names of all regions
                // as its choices.
                NavigationMenuView.MenuItem regionMenuItem = new NavigationMenuView.MenuItem(selectedRegion.name, 0, NavigationMenuView.MENU_TYPE_REGION, 0, false, getString(ResString.frn_region), subitem_region, null, DrawableIds.frn_ic_arrow_drop_down, -1);
                navMenu.add(regionMenuItem);
                regionMenuItem.setIndex(navMenu.size() - 1);
            }

            // homeIndex marks where the first non-homepage section item would go; a homepage
            // section listed later is inserted there so it precedes the other sections. For
            // example, with 7 items already, sections [News, Home] put News at 7, then Home at 7
            // and News at 8.
            int homeIndex = -1;
            for (Section section : sections) {// category
                if (!section.isHomepage() && homeIndex == -1) {
                    homeIndex = navMenu.size();
                }
                if (section.subsections != null && section.subsections.size() > 0) {
                    Map<String, Object> isExpandedMap = new HashMap<>();

                    final List<Object> subitems = new ArrayList<>();
                    for (Section subSection : section.subsections) {
                        Map<String, Object> isSubExpandedMap = new HashMap<>();
                        // Subitems hold a title string for a leaf subsection, or a map of the
                        // subsection title to its child sections plus an "isExpanded" false flag;
                        // nesting stops at two levels.
                        if (subSection.subsections != null && subSection.subsections.size() > 0) {
                            final List<Object> subsubitems = new ArrayList<>();
                            for (Section subSubSection : subSection.subsections) {
                                subsubitems.add(subSubSection);
                            }
                            isSubExpandedMap.put(subSection.title, subsubitems);
                            isSubExpandedMap.put("isExpanded", false);
                            subitems.add(isSubExpandedMap);
                        } else {
                            subitems.add(subSection.title);
                        }
                    }
                    isExpandedMap.put("isExpanded", false);
                    isExpandedMap.put("section", subitems);

                    // Sections titled "default" or with one character or fewer get no menu item,
                    // though they still set homeIndex and homeTitle.
                    if (!"default".equals(section.title) && section.title.length() > 1) {
                        NavigationMenuView.MenuItem sectionMenuItem = new NavigationMenuView.MenuItem(section.title, 0, 2, 1, false, "", subitems, section, DrawableIds.frn_ic_arrow_drop_down, -1, 0);
                        sectionMenuItem.setSection(section);
                        navMenu.add(sectionMenuItem);
                        sectionMenuItem.setIndex(navMenu.size() - 1);
                    }
                } else {// no subsections.
                    if (!"default".equals(section.title) && section.title.length() > 1) {// add Main header item.
                        NavigationMenuView.MenuItem sectionMenuItem;
                        sectionMenuItem = new NavigationMenuView.MenuItem(section.title, 0, 4);
                        sectionMenuItem.setSection(section);
                        if (section.isHomepage() && homeIndex != -1) {
                            navMenu.add(homeIndex, sectionMenuItem);
                        } else {
                            navMenu.add(sectionMenuItem);
                        }
                        sectionMenuItem.setIndex(navMenu.size() - 1);
                    }
                }
                // The last homepage section's title wins, even when its title kept it out of the
                // menu.
                if (section.isHomepage()) {
                    homeTitle = section.title;
                }
            }

            navMenu.add(divider);

            //Settings
            navMenu.add(new NavigationMenuView.MenuItem(getString(ResString.frn_settings), DrawableIds.frn_ic_settings, 3));

            navigationMenuView.setNavigationMenuItems(navMenu);
            navigationMenuView.bindMenu();

            // A selection already made survives menu rebuilds; the homepage title is used only
            // when none exists.
            if (navigationMenuView.getSelectedItemTitle() == null) {
                navigationMenuView.setSelectedItemTitle(homeTitle);
            }

        }
    }

    /**
     * The order matters: filterHomepageSections sets homepageSection, which filterMenuSections and
     * updateAds read afterwards. Each call installs a new adapter. With no config nothing happens
     * and contentLoaded stays false.
     */
    private void populateContent() {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();

        if (appConfig != null) {
            sections = appConfig.sections;

            applyConfigColors();

            prepareInterstitialAds();

            List<Section> homeSections = filterHomepageSections(appConfig, sections);

            populateNavigationMenu(appConfig, homeSections);

            List<Section> menuSections = filterMenuSections(appConfig, sections);

            sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            sectionsAdapter.setSections(menuSections);
            viewPager.setAdapter(sectionsAdapter);
            // Rebuilds the tabs from the adapter's page titles, one tab per page.
            tabLayout.setupWithViewPager(viewPager);

            updateAds(homepageSection);

            contentLoaded = true;
        }
    }

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, FranklyNewsActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes an existing instance receive the intent through
        // onNewIntent instead of a new instance being stacked.
        int flags = intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.setFlags(flags);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Maps pager positions to sections by list index and picks the fragment type for each section.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private List<Section> sections = null;

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Sub Categories
        private StoryListFragment createSectionFragment(Section section) {
            StoryListFragment storyListFragment = StoryListFragment.newInstance(section);
            storyListFragment.setOnSectionClickListener(subSection -> {
                if (subSection.hasValidRoute()) {
                    // navigate to the explicity specified route
                    AppRouteManager.INSTANCE.navigate(FranklyNewsActivity.this, subSection.route, subSection);
                } else {
                    subSectionOpened = true;

                    int position = sectionsAdapter.getItemPosition(subSection);
                    if (position >= 0) {
                        viewPager.setCurrentItem(position, false);

                    } else {
                        // default behavior
                        Section activeSection = sectionsAdapter.getSection(viewPager.getCurrentItem());
                        if (activeSection.subsections != null && activeSection.subsections.size() > 0) {

                            Intent intent = SubSectionsActivity.newIntent(FranklyNewsActivity.this, activeSection, subSection);
                            startActivity(intent);

                        }
                    }

                }
            });
            return storyListFragment;
        }

        /**
         * Keeps feed lists targeting newsItemList, carousels, video blocks, and category blocks
         * that target something other than newsItemList; && binds before ||, so the feed checks
         * apply only to the first case.
         */
        private ArrayList<Section> filterFeedSections(List<Section> sections) {
            ArrayList<Section> result = new ArrayList<>();
            for (Section section : sections) {
                if (section.feeds != null && section.feeds.size() > 0 && section.hasFeedUrl()  && section.targetDisplay.equalsIgnoreCase("newsItemList")
                        || section.layoutType.equalsIgnoreCase("categoryCarousel")
                        || section.layoutType.equalsIgnoreCase("videoBlock")
                        || !section.targetDisplay.equalsIgnoreCase("newsItemList") && section.layoutType.equalsIgnoreCase("categoryBlock")) {
                    result.add(section);
                }
            }
            return result;
        }


        /**
         * Builds the dashboard list from all config sections. Beyond the feed rules, it also keeps
         * weather category blocks, inline ad pages on non-tablets and daily forecasts. The last
         * closing section that fails those tests is moved to the front as a closings alert, and a
         * severe-weather section, when enabled, goes in front of that, so the order is [severe,
         * closings, rest].
         */
        private ArrayList<Section> buildHomepageSections(AppConfig appConfig, List<Section> sections) {
            ArrayList<Section> result = new ArrayList<>();
            Section closingSection = null;
            for (Section section : sections) {
                if (section.feeds != null && section.feeds.size() > 0 && section.hasFeedUrl() && section.targetDisplay.equalsIgnoreCase("newsItemList")
                        || section.layoutType.equalsIgnoreCase("categoryCarousel")
                        || section.layoutType.equalsIgnoreCase("videoBlock")
                        || !section.targetDisplay.equalsIgnoreCase("newsItemList") && section.layoutType.equalsIgnoreCase("categoryBlock")
                        || section.isWeather() && section.layoutType.equalsIgnoreCase("categoryBlock")
                        || CommonUtils.isTablet() == false && section.layoutType.equalsIgnoreCase("contentPageInlineAd")
                        || section.layoutType.equalsIgnoreCase("WeatherDailyForecast")
                ) {
                    result.add(section);
                }else if (section.isClosing()) {
                    closingSection = section;
                }
            }
            // the closings section goes first so the dashboard shows closings
            if(closingSection != null) {
                // This changes the layoutType of the Section object in the config list itself, not
                // a copy made here.
                closingSection.layoutType = "closingsAlert";
                result.add(0, closingSection);
            }

            // weather alerts
            if (appConfig.severeWeatherHomepageEnabled()) {
                Section severeSection = new Section(getString(ResString.frn_weather_alerts));
                severeSection.layoutType = "severeWeatherAlert";
                result.add(0, severeSection);
            }

            return result;
        }

        @Override
        public Fragment getItem(int position) {
            Section section = getSection(position);
            if (section == null) {
                // Reached only in the empty-list case, where getCount still reports one page.
                return new Fragment();
            }
            // Both tests are needed: a homepage section at any other position falls through to the
            // later branches.
            if (section.isHomepage() && position == 0) {
                AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
                // The dashboard uses the activity's unfiltered sections, not this adapter's pager
                // list.
                ArrayList<Section> sections = buildHomepageSections(appConfig, FranklyNewsActivity.this.sections);
                return SectionListFragment.newInstance(sections, true);
            } else if (section.isClosing()) {
                return new ClosingListFragment();
            } else if (section.isWeather()) {
                return new WeatherFragment();
            } else if (section.subsections != null && section.subsections.size() > 0) {
                //subsections
                if (section.hasDifferentLayoutTypes) {
                    List<Section> subsections = section.subsections;
                    ArrayList<Section> subSectionsList = filterFeedSections(subsections);

                    return SectionListFragment.newInstance(subSectionsList);
                } else {
                    return createSectionFragment(section);
                }
            } else {
                return createSectionFragment(section);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Section section = getSection(position);
            if (section == null) {
                return "";
            }
            return section.title;
        }

        Section getSection(int position) {
            // With a null or empty list getCount still reports 1 page, so getItem(0) gets null here
            // and returns an empty Fragment, and the title is "".
            return sections == null || position >= sections.size() ? null : sections.get(position);
        }

        @Override
        public int getCount() {
            int size = (sections == null) ? 0 : sections.size();
            // Never returns less than 1, so the pager always has a page even without sections. For
            // example, an empty list gives max(0, 1) = 1.
            return Math.max(size, 1);
        }

        /**
         * Also used by the activity as an index lookup, where callers treat any negative result as
         * absent. The ViewPager reads -1 as POSITION_UNCHANGED and -2 as POSITION_NONE.
         */
        @Override
        public int getItemPosition(Object object) {
            if (sections == null) {
                return POSITION_NONE;
            }
            return sections.indexOf(object);
        }

        public void setSections(List<Section> sections) {
            // The list is stored by reference, and notifyDataSetChanged makes the pager re-read
            // the count and positions.
            this.sections = sections;
            notifyDataSetChanged();
        }
    }
}
