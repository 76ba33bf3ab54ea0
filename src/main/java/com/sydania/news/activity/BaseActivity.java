package com.sydania.news.activity;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydania.news.R;
import com.sydania.news.ads.banner.BorderAdUnit;
import com.sydania.news.ads.interstitial.InterstitialManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.appconfig.SecondaryConfigLoader;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Region;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import app.resources.ViewIds;

/**
 * Base of the app's screens. It puts each screen's layout above a banner ad, which shows unless
 * the screen suppresses ads (set before setContentView), styles the toolbar in the config's brand
 * colours, shows interstitial ads by the screen's {@link InterstitialMode}, and takes screens in
 * and out of full screen for video.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Which user actions count towards an interstitial ad: only page swipes, or also the tap that
     * opened the screen.
     */
    public enum InterstitialMode {
        INTERSTITIALS_SWIPE_ONLY,
        INTERSTITIAL_HAS_TAP_TRIGGER
    }

    /**
     * Set once interstitials are enabled for this screen; swipes are counted through it.
     */
    protected InterstitialManager adManager;

    /**
     * True while a fragment shows its content (such as a video) full screen.
     */
    protected boolean fullscreen;

    private BorderAdUnit bannerAdView;
    private boolean adsSuppressed;
    private boolean bannerVisible = true;
    private boolean bannerLoaded;
    private Advertising.AdTarget bannerAdTarget;
    private String bannerContentUrl;
    private boolean interstitialInitialized;

    protected InterstitialMode getInterstitialMode() {
        return InterstitialMode.INTERSTITIALS_SWIPE_ONLY;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.frn_activity_base);
        ViewGroup content = findViewById(R.id.frn_layout_base_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        bannerAdView = findViewById(ViewIds.frn_banner_ad);
        reloadBannerAd();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initInterstitialOnce();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bannerAdView != null) {
            bannerAdView.setOrientation(newConfig.orientation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the up arrow that styleToolbarIcons shows goes back
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns interstitials on for this screen the first time it is called: the manager is set up
     * when the config enables them and the screen shows ads, and a screen whose mode has a tap
     * trigger counts the tap that opened it.
     */
    protected void initInterstitialOnce() {
        if (interstitialInitialized) {
            return;
        }
        interstitialInitialized = true;

        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        Advertising advertising = appConfig != null ? appConfig.advertising : null;
        if (adsSuppressed || !CommonUtils.isAdEnabled(advertising) || !advertising.isInterstitialAdsEnabled()) {
            return;
        }
        adManager = InterstitialManager.getInstance(this, advertising);
        if (getInterstitialMode() == InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER) {
            adManager.attemptInterstitialAd(this, 1, bannerContentUrl);
        }
    }

    public void setAdsSuppressed(boolean adsSuppressed) {
        this.adsSuppressed = adsSuppressed;
    }

    public void setBannerVisible(boolean visible) {
        bannerVisible = visible;
        if (bannerAdView != null && !visible) {
            bannerLoaded = false;
            bannerAdView.destroy();
            bannerAdView.setVisibility(View.GONE);
        }
    }

    public void setBannerAdTarget(Advertising.AdTarget target) {
        bannerAdTarget = target;
    }

    /**
     * @param contentUrl the link of the content shown, passed on to the ad request
     */
    public void setBannerAdTarget(Advertising.AdTarget target, String contentUrl) {
        bannerAdTarget = target;
        bannerContentUrl = contentUrl;
    }

    /**
     * Loads a new banner for the current target, or removes the banner when this screen shows no
     * banner ads.
     */
    public void reloadBannerAd() {
        if (bannerAdView == null) {
            return;
        }
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        Advertising advertising = appConfig != null ? appConfig.advertising : null;
        if (adsSuppressed || !bannerVisible || !CommonUtils.isAdEnabled(advertising)
                || !advertising.isBannerAdEnabled()) {
            bannerLoaded = false;
            bannerAdView.destroy();
            bannerAdView.setVisibility(View.GONE);
            return;
        }
        bannerAdView.setAdBehavior(advertising);
        bannerAdView.setAdTarget(bannerAdTarget);
        bannerAdView.setAdContentUrl(bannerContentUrl);
        bannerAdView.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        bannerAdView.reloadNetworkAd();
        bannerLoaded = true;
    }

    public View getBannerAdView() {
        return bannerAdView;
    }

    /**
     * Shows the up arrow and colours the toolbar in the config's brand colours.
     */
    protected void styleToolbarIcons() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        applyThemeFromConfig();
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows the selected region's logo; without a region the layout's own logo stays.
     */
    protected void loadLogo(ImageView logo) {
        AppConfigManager manager = AppConfigManager.getInstance();
        Region region = manager.getSelectedRegion();
        AppConfig parentConfig = manager.getParentAppConfig();
        if (logo == null || region == null || region.flavorRegion == null || parentConfig == null
                || parentConfig.customer == null) {
            return;
        }
        String url = SecondaryConfigLoader.getRegionLogoUrl(parentConfig.customer.appId,
                region.flavorRegion + ".png");
        // the bundled logo stays until the region's has loaded, and stays if it fails to
        Picasso.with(this).load(url).noPlaceholder().into(logo);
    }

    protected void applyThemeFromConfig() {
        applyTheme(AppConfigManager.getInstance().getAppConfig());
    }

    /**
     * Colours the toolbar, its icons and title, and the status bar in the brand colours of the
     * given config; a config without brand colours leaves the screen as it is.
     */
    protected void applyTheme(AppConfig appConfig) {
        BrandCustomization brand = appConfig != null ? appConfig.brandCustomization : null;
        if (brand == null || brand.primaryBackgroundColorValue == null) {
            return;
        }
        int background = brand.primaryBackgroundColorValue;
        int foreground = brand.primaryForegroundColorValue;

        View toolbarView = findViewById(ViewIds.frn_toolbar);
        if (toolbarView instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) toolbarView;
            toolbar.setBackgroundColor(background);
            toolbar.setTitleTextColor(foreground);
            tint(toolbar.getNavigationIcon(), foreground);
            tint(toolbar.getOverflowIcon(), foreground);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ColorUtils.adjustColorBrightness(background, 0.8f));
    }

    private static void tint(Drawable icon, int color) {
        if (icon != null) {
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void showToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public void hideToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Lets a fragment show its content full screen: the toolbar, banner and status bar are hidden
     * until it is called with false.
     */
    public void activateFragmentFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            hideToolbar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            showToolbar();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (bannerAdView != null) {
            bannerAdView.setVisibility(!fullscreen && bannerLoaded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @return true when the config sets up push notifications
     */
    protected boolean isPushEnabled() {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        return appConfig != null && appConfig.pushEnabled();
    }
}
