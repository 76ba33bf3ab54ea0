/*
 * Shows the closings screen for an optional section passed in the intent. The section's ad
 * settings are applied before the layout is inflated, and the section title fills the toolbar. The
 * toolbar weather views found in onCreate are reloaded on every resume, and a screen view is
 * tracked on each start.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.model.config.Section;
import com.sydania.news.weather.WeatherLoader;
import com.sydania.news.widget.CustomTextView;

import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;

public class ClosingActivity extends BaseActivity {
	private CustomTextView weatherTemperature;
	private ImageView weatherIcon;

	public static Intent newIntent(Context context, Section section) {
		return new Intent(context, ClosingActivity.class).putExtra("section", section);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Section s = getIntent().getParcelableExtra("section");
		// With no section, ads stay enabled and the title falls back to the closings shortcut
		// label.
		if (s != null) {
			setAdsSuppressed(!s.showAds());
			setBannerAdTarget(s.getAdTarget());
		} else {
			setAdsSuppressed(false);
		}

		setContentView(LayoutIds.frn_activity_closing);
		Toolbar toolbar = findViewById(ViewIds.frn_toolbar);
		setSupportActionBar(toolbar);
		styleToolbarIcons();

		// These views are looked up inside the toolbar, so they must exist there before onResume
		// hands them to the weather loader.
		weatherIcon = toolbar.findViewById(ViewIds.frn_weather_icon);
		weatherTemperature = toolbar.findViewById(ViewIds.frn_weather_temperature);
		CustomTextView title = toolbar.findViewById(ViewIds.frn_text_title);
		title.setText(s != null ? s.title : getString(ResString.frn_shortcut_closings_label));
	}

	@Override
	protected void onResume() {
		super.onResume();
		WeatherLoader.getInstance().load(this, weatherIcon, weatherTemperature);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.instance.trackScreenViewClosings();
	}
}
