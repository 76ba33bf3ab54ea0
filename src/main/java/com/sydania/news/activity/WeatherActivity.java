/*
 * Hosts the weather screen. onCreate applies the weather config's ad settings when that config
 * exists, tints the root layout with the brand background color and sets up the toolbar. It then
 * adds a WeatherFragment under its class-name tag, or finds it by that tag after recreation. Back
 * presses go to the fragment first, and permission and activity results go to LocationHelper
 * first; each reaches the default handling only when not handled there. LocationHelper is
 * connected between onStart and onStop, and each start records a weather screen view.
 */
package com.sydania.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.WeatherFragment;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.conditions.WeatherConfig;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class WeatherActivity extends BaseActivity {

  private WeatherFragment weatherFragment;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("100", "Inside Activity result data" + requestCode);

    if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // When the fragment reports it handled the back press, the default back handling is skipped.
    if (!weatherFragment.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WeatherConfig weatherConfig = AppConfigManager.getInstance().getAppConfig().weather;

    // With no weather config, the base activity's ad settings stay as they are.
    if (weatherConfig != null) {
      setAdsSuppressed(!weatherConfig.showAds);
      setBannerAdTarget(weatherConfig.getAdTarget());
    }

    setContentView(LayoutIds.frn_activity_weather);
    LinearLayout weatherContainer = (LinearLayout) findViewById(ViewIds.frn_layout_root);

    // set to brand color if exists.
    BrandCustomization brandCustomization =
        AppConfigManager.getInstance().getAppConfig().brandCustomization;

    if (brandCustomization != null) {
      weatherContainer.setBackgroundColor(brandCustomization.primaryBackgroundColorValue);
    }

    Toolbar toolbar = (Toolbar) findViewById(ViewIds.frn_toolbar);
    ImageView imageLogo = (ImageView) findViewById(ViewIds.frn_image_logo);

    setSupportActionBar(toolbar);
    loadLogo(imageLogo);
    styleToolbarIcons();

    // The class-name tag lets the else branch find the same fragment after recreation;
    // commitAllowingStateLoss lets the add go through even after state has been saved.
    if (savedInstanceState == null) {
      weatherFragment = new WeatherFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(ViewIds.frn_layout_container, weatherFragment, WeatherFragment.class
          .getSimpleName());
      transaction.commitAllowingStateLoss();
    }
    else {
      // weatherFragment has to be found again here because onBackPressed dereferences it.
      weatherFragment =
          (WeatherFragment) getSupportFragmentManager()
              .findFragmentByTag(WeatherFragment.class.getSimpleName());
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (!LocationHelper.getInstance().onRequestPermissionResult(requestCode, permissions,
        grantResults)) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    LocationHelper.getInstance().connect(this);
    AnalyticsTracker.instance.trackScreenViewWeather();
  }

  @Override
  protected void onStop() {
    super.onStop();
    LocationHelper.getInstance().disconnect(this);
  }

  @Override
  protected InterstitialMode getInterstitialMode() {
    return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
  }
}
