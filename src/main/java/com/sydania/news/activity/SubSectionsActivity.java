/*
 * Shows a parent section's subsections as swipeable tabs, each one a StoryListFragment, and opens
 * on the tab whose title matches the selected section. onCreate reads both sections from the
 * intent, builds SectionPagerAdapter, links TabLayout to the pager and styles the toolbar from app
 * config. PageChangeListener then logs analytics, may attempt an interstitial and updates the
 * banner for each page selected. When a section inside a tab is clicked, a valid route is
 * followed; otherwise this activity opens again one level down.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.ColorIds;
import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Section;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.weather.WeatherLoader;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FixedViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class SubSectionsActivity extends BaseActivity
{
	private static int NO_PAGE = -1;

	private Section section, parentSection;
	private CustomTextView weatherTemperature;
	private ImageView weatherIcon;
	private TabLayout tabLayout;
	private AppConfig appConfig;
	private FixedViewPager viewPager;
	private SectionPagerAdapter sectionAdapter;
	/**
	 * Starts as NO_PAGE, and setCurrentItem in onCreate runs before the listener is added, so the
	 * first selection after launch only records the page and tries no interstitial.
	 */
	private int currentPage = NO_PAGE;

	/**
	 * applyToolbarColors
	 *
	 * Sets the colors of the toolbar using app config values
	 * @param toolbar the toolbar being styled
	 */
	private void applyToolbarColors(Toolbar toolbar)
	{
		// This needs appConfig, weatherTemperature and tabLayout set first, which is why onCreate
		// calls it last; with no brand customization nothing is styled.
		BrandCustomization theme = appConfig.brandCustomization;
		if (theme != null) {
			final @ColorInt int backgroundColor = theme.primaryBackgroundColorValue;
			final @ColorInt int foregroundColor = theme.primaryForegroundColorValue;

			weatherTemperature.setTextColor(foregroundColor);

			// configure the tab layout
			tabLayout.setTabTextColors(ColorUtils.adjustAlpha(foregroundColor,.7f), foregroundColor);
			tabLayout.setBackgroundColor(backgroundColor);

			// configure the toolbar layout
			Drawable icon = toolbar.getNavigationIcon();
			// getNavigationIcon is dereferenced directly, so the toolbar must already have a
			// navigation icon.
			icon.setColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * parent supplies the tabs and section picks the starting tab.
	 */
	public static Intent newIntent(Context context, Section parent, Section section)
	{
		return new Intent(context, SubSectionsActivity.class)
				.putExtra("arg_section", section)
				.putExtra("arg_parent_section", parent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/* grab sections from extras */
		Intent intent = getIntent();
		section = intent.getParcelableExtra("arg_section");
		parentSection = intent.getParcelableExtra("arg_parent_section");
		// The tabs are the parent's subsections, not the selected section's own subsections.
		List<Section> sections = parentSection.subsections;
		// Ad settings come from the selected section at launch; pages selected later update them
		// through updateAdsForSection.
		setAdsSuppressed(!section.showAds());
		setBannerAdTarget(section.getAdTarget());

		/* setup the views */
		setContentView(LayoutIds.frn_activity_sub_sections);

		Toolbar toolbar = findViewById(ViewIds.frn_toolbar);
		setSupportActionBar(toolbar);
		styleToolbarIcons();

		weatherIcon = toolbar.findViewById(ViewIds.frn_weather_icon);
		weatherTemperature = toolbar.findViewById(ViewIds.frn_weather_temperature);

		CustomTextView title = toolbar.findViewById(ViewIds.frn_text_title);
		title.setText(parentSection.title);

		int position = 0;
		int sectionsCount = sections.size();
		Section currentSection;
		// Titles are matched ignoring case and the first match wins; with no match the pager opens
		// on the first tab.
		for (int i = 0; i < sectionsCount; ++i) {
			currentSection = sections.get(i);
			if (currentSection.title.equalsIgnoreCase(section.title)) {
				position = i;
				break;
			}
		}

		sectionAdapter = new SectionPagerAdapter(getSupportFragmentManager());
		sectionAdapter.setSections(sections);

		viewPager = findViewById(ViewIds.frn_container);
		viewPager.setAdapter(sectionAdapter);
		viewPager.setCurrentItem(position);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(DimenIds.frn_category_divider_width));
		viewPager.setPageMarginDrawable(ColorIds.frn_category_divider);
		viewPager.addOnPageChangeListener(new PageChangeListener());

		tabLayout = findViewById(ViewIds.frn_tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

		appConfig = AppConfigManager.getInstance().getAppConfig();
		// With no brand customization the pager keeps its default and stays shown, as in applyToolbarColors.
		boolean showPager = appConfig.brandCustomization == null || appConfig.brandCustomization.showCategoryPager;
		tabLayout.setVisibility(showPager ? View.VISIBLE : View.GONE);
		// When the category pager is hidden, swiping is turned off as well, which leaves only the
		// starting subsection reachable.
		viewPager.setPagingEnabled(showPager);

		applyToolbarColors(toolbar);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		WeatherLoader.getInstance().load(this, weatherIcon, weatherTemperature);

		// back to selected category
		AnalyticsTracker.instance.trackScreenViewSubcategory(parentSection.title, section.title);
	}

	@Override
	protected InterstitialMode getInterstitialMode()
	{
		return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
	}

	/**
	 * A section that disables ads hides the banner; otherwise the banner is shown, retargeted and
	 * reloaded.
	 */
	private void updateAdsForSection(@NonNull Section section)
	{
		if (!section.showAds()) {
			setBannerVisible(false);
		}
		else
		{
			setBannerVisible(true);
			setBannerAdTarget(section.getAdTarget());
			reloadBannerAd();
		}
	}

	private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		PageChangeListener() {
		}

		@Override
		public void onPageSelected(int position)
		{
			final Section section = sectionAdapter.getSection(position);

			AnalyticsTracker.instance.trackScreenViewSubcategory(parentSection.title, section.title);

			final Advertising adConfig = AppConfigManager.getInstance().getAppConfig().advertising;
			// Besides enabled interstitials and an ad manager, an interstitial needs a real page
			// change after the first one seen.
			if (adManager != null && adConfig.isInterstitialAdsEnabled() && currentPage != position && currentPage != NO_PAGE) {
				adManager.attemptInterstitialAd(SubSectionsActivity.this, 0);
			}
			currentPage = position;

			// The banner is updated only for positions that have a tab.
			if (position < tabLayout.getTabCount()) {
				tabLayout.getTabAt(position);
				updateAdsForSection(section);
			}
		}
	}

	public class SectionPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * This is null until setSections runs; the adapter still reports one page while it is
		 * null.
		 */
		private List<Section> sections = null;

		public SectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			final Section section = getSection(position);
			// A null section gives an empty placeholder fragment, which happens when no sections
			// were set.
			if (section == null) {
				return new Fragment();
			}

			StoryListFragment f = StoryListFragment.newInstance(section);
			f.setOnSectionClickListener(new StoryListFragment.OnSectionClickListener() {
				@Override
				public void onClick(Section newSection) {
					if (newSection.hasValidRoute()) {
						AppRouteManager.INSTANCE.navigate(SubSectionsActivity.this, newSection.route, newSection);
					} else {
						// The parent for the next level is the tab on screen, read from the pager
						// at click time; if that tab has no subsections, the click does nothing.
						Section currentSection = sectionAdapter.getSection(viewPager.getCurrentItem());
						List<Section> subsections = currentSection.subsections;
						if (subsections != null && subsections.size() > 0) {
							Intent intent = SubSectionsActivity.newIntent(SubSectionsActivity.this,  currentSection, newSection);
							startActivity(intent);
						}
					}
				}
			});
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			final Section section = sections == null ? null : sections.get(position);
			return section == null ? "" : section.title;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// With no list set, every page is reported as gone.
			return sections == null ? POSITION_NONE : sections.indexOf(object);
		}

		@Override
		public int getCount() {
			// At least one page is always reported; with a null list that page is the placeholder
			// from getItem.
			return Math.max(sections == null ? 0 : sections.size(), 1);
		}

		public Section getSection(int position)
		{
			return sections == null ? null : sections.get(position);
		}

		public void setSections(List<Section> sections)
		{
			this.sections = sections;
			// The list is kept as given, not copied, and notifyDataSetChanged refreshes the pages
			// and tab titles.
			notifyDataSetChanged();
		}
	}
}
