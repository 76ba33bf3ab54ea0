/*
 * Shows a traffic map for the app's selected location inside a MapFragment, which is either
 * restored or newly added. onCreate reads the traffic map's MapConfig, applies its ad settings and
 * sets up the toolbar and fragment. onPostCreate then chooses the location: a fixed one loads at
 * once, while a "my location" entry waits for LocationHelper's init callback and falls back to the
 * default location when there is no fix. Permission and activity results go to LocationHelper
 * first, and its connection follows onStart and onStop. loadMap needs trafficMapFragment and
 * mapConfig, which onCreate sets.
 */
package com.sydania.news.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class TrafficMapActivity extends BaseActivity {

  private AppConfig appConfig;
  private MapFragment trafficMapFragment;
  private MapConfig mapConfig;

  private void loadMap(ConditionsLocation conditionsLocation) {
    trafficMapFragment.loadTrafficMap(mapConfig, conditionsLocation);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A false return from LocationHelper passes the result on to the base activity's handling.
    if (!LocationHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    appConfig = AppConfigManager.getInstance().getAppConfig();
    // The converted config is kept in mapConfig and reused by every loadMap and trackScreenView
    // call in this class.
    mapConfig = appConfig.trafficMap.mapConfig.fromPersistence();
    setAdsSuppressed(!mapConfig.showAds);
    setBannerAdTarget(mapConfig.getAdTarget());

    setContentView(LayoutIds.frn_activity_traffic_map);

    Toolbar toolbar = (Toolbar) findViewById(ViewIds.frn_toolbar);
    ImageView imageLogo = (ImageView) findViewById(ViewIds.frn_image_logo);

    setSupportActionBar(toolbar);
    loadLogo(imageLogo);
    styleToolbarIcons();

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // A fragment restored after a configuration change is reused, so loadMap always targets the
    // instance that is shown.
    trafficMapFragment = (MapFragment) getSupportFragmentManager()
        .findFragmentById(ViewIds.frn_layout_fragment_placeholder);
    // A new fragment, created with argument 1, is added only when none was restored; the
    // transaction is committed either way, even when it holds nothing.
    if (trafficMapFragment == null) {
      trafficMapFragment = MapFragment.newInstance(1);
      transaction.add(ViewIds.frn_layout_fragment_placeholder, trafficMapFragment);
    }
    transaction.commit();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    ConditionsLocation conditionsLocation = appConfig.getSelectedLocation();
    if (conditionsLocation.isMyLocation) {
      // Connects right before initLocation, in addition to the connect already made in onStart.
      LocationHelper.getInstance().connect(this);
      LocationHelper.getInstance().initLocation(new LocationHelper.LocationInitListener() {
        @Override
        public void onInit() {
          Location location = LocationHelper.getInstance().getLocation();

          if (location != null) {
            LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The selected location object itself gets the device coordinates as its center point
            // before it is handed to the map.
            conditionsLocation.setCenterPoint(locationLatLng);
            loadMap(conditionsLocation);
          }
          else {
            // With no device fix, the app's default location is shown instead of the selected one.
            loadMap(appConfig.getDefaultLocation());
          }

          // Only the my-location branch tracks a screen view here, after the map is loaded; the
          // fixed-location branch has only the onStart call.
          trafficMapFragment.trackScreenView(mapConfig.defaultLayer, mapConfig.defaultOverlays,
              1);
        }
      });
    }
    else {
      loadMap(conditionsLocation);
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
    // Relies on trafficMapFragment being set in onCreate, which runs before onStart.
    trafficMapFragment.trackScreenView(mapConfig.defaultLayer, mapConfig.defaultOverlays,
        1);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Pairs with the connect in onStart, so LocationHelper stays connected only while the activity
    // is started.
    LocationHelper.getInstance().disconnect(this);
  }

  @Override
  protected InterstitialMode getInterstitialMode() {
    return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
  }
}
