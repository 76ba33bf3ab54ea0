/*
 * Opens a full-screen radar map. onCreate reads the radar block's map settings from the app
 * config, applies their ad settings, and adds a MapFragment or takes back the one restored with
 * the activity. onPostCreate then loads the map for the location picked by findLocation, and
 * onStart tracks a screen view. RainRadarMapActivity also uses findLocation to pick its location
 * the same way.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * Shows the radar map of the weather screen's radar block full screen, for the named location or,
 * without one, the selected location.
 */
public final class RadarMapActivity extends BaseActivity {

  private static final String EXTRA_LOCATION_NAME = "location_name";

  /**
   * The config and map settings are kept from onCreate so onPostCreate and onStart work from the
   * same values.
   */
  private AppConfig appConfig;
  private MapFragment radarMapFragment;
  private MapConfig mapConfig;

  public static Intent newIntent(Context context, String locationName) {
    Intent intent = new Intent(context, RadarMapActivity.class);
    intent.putExtra(EXTRA_LOCATION_NAME, locationName);
    return intent;
  }

  /**
   * The location of the given name among the configured ones, else the selected location.
   */
  static ConditionsLocation findLocation(AppConfig appConfig, String name) {
    // A null name or no configured locations falls straight back to the selected location, as does
    // a name no location has; with duplicate names the first in list order wins.
    if (name != null && appConfig.currentConditionsLocations != null) {
      for (ConditionsLocation location : appConfig.currentConditionsLocations) {
        if (name.equals(location.name)) {
          return location;
        }
      }
    }
    return appConfig.getSelectedLocation();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    appConfig = AppConfigManager.getInstance().getAppConfig();
    mapConfig = appConfig.weather.getRadarBlock().mapConfig.fromPersistence();
    setAdsSuppressed(!mapConfig.showAds);
    setBannerAdTarget(mapConfig.getAdTarget());

    // The traffic map's layout: a toolbar over the map fragment's place.
    setContentView(LayoutIds.frn_activity_traffic_map);

    Toolbar toolbar = (Toolbar) findViewById(ViewIds.frn_toolbar);
    ImageView imageLogo = (ImageView) findViewById(ViewIds.frn_image_logo);

    setSupportActionBar(toolbar);
    loadLogo(imageLogo);
    styleToolbarIcons();

    // After recreation the fragment manager has already restored the fragment in the placeholder;
    // taking it back here avoids adding a second map fragment over it.
    if (savedInstanceState != null) {
      radarMapFragment = (MapFragment) getSupportFragmentManager()
          .findFragmentById(ViewIds.frn_layout_fragment_placeholder);
    }
    if (radarMapFragment == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      radarMapFragment = MapFragment.newInstance(2);
      transaction.add(ViewIds.frn_layout_fragment_placeholder, radarMapFragment);
      transaction.commit();
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The fragment's map exists by now: the transaction of onCreate ran in onStart.
    ConditionsLocation location = findLocation(appConfig, getIntent().getStringExtra(EXTRA_LOCATION_NAME));
    radarMapFragment.loadRadarMap(mapConfig, location, false);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // radarMapFragment is assigned in onCreate on every path, so it is set by the time onStart
    // runs.
    radarMapFragment.trackScreenView(mapConfig.defaultLayer, mapConfig.defaultOverlays, 2);
  }

  @Override
  protected InterstitialMode getInterstitialMode() {
    return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
  }
}
