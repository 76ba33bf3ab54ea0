/*
 * Shows one news section: it reads the Section and an optional parent title from the launching
 * intent, applies the section's ad settings and puts a StoryListFragment in the container. When a
 * section in the list is clicked, the activity either follows that section's route through
 * AppRouteManager or opens SubSectionsActivity with this section as the parent. Weather is
 * reloaded on every resume. A screen view is logged on every start, as a subcategory when a parent
 * title was passed.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.Section;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.weather.WeatherLoader;
import com.sydania.news.widget.CustomTextView;

public final class SectionActivity extends BaseActivity
{
	private Section section;
	private String parentTitle;
	private CustomTextView weatherTemperature;
	private ImageView weatherIcon;

	/**
	 * Passes a null parent title, so onStart logs a category view rather than a subcategory view.
	 */
	public static Intent newIntent(Context context, Section section)
	{
		return newIntent(context, section, null);
	}

	public static Intent newIntent(Context context, Section section, String parentTitle)
	{
		return new Intent(context, SectionActivity.class)
				.putExtra("section", section)
				.putExtra("parent_title", parentTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The section extra must be present, because it is dereferenced right away on the next
		// line.
		section = intent.getParcelableExtra("section");
		parentTitle = intent.getStringExtra("parent_title");
		setAdsSuppressed(!section.showAds());
		setBannerAdTarget(section.getAdTarget());

		setContentView(LayoutIds.frn_activity_section);
		Toolbar toolbar = findViewById(ViewIds.frn_toolbar);
		setSupportActionBar(toolbar);
		styleToolbarIcons();

		weatherIcon = toolbar.findViewById(ViewIds.frn_weather_icon);
		weatherTemperature = toolbar.findViewById(ViewIds.frn_weather_temperature);

		CustomTextView title = toolbar.findViewById(ViewIds.frn_text_title);
		// A section whose title is exactly "default" shows an empty title.
		title.setText(section.title.equals("default") ? "" : section.title);

		// A fragment restored after a configuration change is reused rather than added again.
		StoryListFragment sectionFragment = (StoryListFragment) getSupportFragmentManager()
				.findFragmentById(ViewIds.frn_layout_container);
		if (sectionFragment == null) {
			// A section with subsections gets a list built from those subsections; otherwise the
			// list shows the section's own stories.
			if (section.subsections.size() > 0) {
				sectionFragment = StoryListFragment.newInstance(section.subsections);
			} else {
				sectionFragment = StoryListFragment.newInstance(section);
			}

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(ViewIds.frn_layout_container, sectionFragment);
			// A state-loss commit lets the add go through even after the activity state was saved.
			ft.commitAllowingStateLoss();
		}

		// The listener is attached to new and restored fragments alike, so clicks reach this
		// activity instance; it also captures section for use as the parent.
		sectionFragment.setOnSectionClickListener(new StoryListFragment.OnSectionClickListener()
		{
			@Override
			public void onClick(Section newSection)
			{
				if (newSection.hasValidRoute()) {
					AppRouteManager.INSTANCE.navigate(SectionActivity.this, newSection.route, newSection);
				} else {
					// With no valid route, the clicked section opens in SubSectionsActivity with
					// the current section as its parent, whose subsections become the tabs there.
					Intent intent = SubSectionsActivity.newIntent(SectionActivity.this, section, newSection);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		WeatherLoader.getInstance().load(this, weatherIcon, weatherTemperature);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// A null or empty parent title counts as a top-level category.
		if (parentTitle != null && parentTitle.length() > 0) {
			AnalyticsTracker.instance.trackScreenViewSubcategory(parentTitle, section.title);
		} else {
			AnalyticsTracker.instance.trackScreenViewCategory(section.title);
		}
	}

	@Override
	protected InterstitialMode getInterstitialMode()
	{
		return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
	}
}
