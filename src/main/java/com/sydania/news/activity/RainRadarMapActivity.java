/*
 * Opens a full-screen rain radar. It picks the location with RadarMapActivity.findLocation from
 * the intent's location name and hands that location's center point to a RainRadarMapFragment
 * placed under the toolbar.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.RainRadarMapFragment;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;

import app.resources.LayoutIds;
import app.resources.ViewIds;

/**
 * Shows the rain radar page full screen, for the named location or, without one, the selected
 * location.
 */
public final class RainRadarMapActivity extends BaseActivity {

  private static final String EXTRA_LOCATION_NAME = "location_name";

  public static Intent newIntent(Context context, String locationName) {
    Intent intent = new Intent(context, RainRadarMapActivity.class);
    intent.putExtra(EXTRA_LOCATION_NAME, locationName);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Read once here, only for the location lookup below.
    AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();

    // The traffic map's layout: a toolbar over the map fragment's place.
    setContentView(LayoutIds.frn_activity_traffic_map);

    Toolbar toolbar = (Toolbar) findViewById(ViewIds.frn_toolbar);
    ImageView imageLogo = (ImageView) findViewById(ViewIds.frn_image_logo);

    setSupportActionBar(toolbar);
    loadLogo(imageLogo);
    styleToolbarIcons();

    // The fragment, with its center point, is only added on a fresh start; after recreation the
    // fragment manager restores it, so the lookup is skipped too.
    if (savedInstanceState == null) {
      ConditionsLocation location = RadarMapActivity.findLocation(appConfig, getIntent().getStringExtra(EXTRA_LOCATION_NAME));
      getSupportFragmentManager().beginTransaction()
          .add(ViewIds.frn_layout_fragment_placeholder, RainRadarMapFragment.newInstance(location.centerPoint))
          .commit();
    }
  }
}
