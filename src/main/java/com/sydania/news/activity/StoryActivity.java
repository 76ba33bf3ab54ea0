/*
 * Pages through full stories in a ViewPager, one DetailedStoryFragment per story, with each story
 * keyed by guid. It is launched either with a plain URL array, where each URL is its own guid, or
 * with a section plus parallel guid and link lists and a starting guid. In section mode, reaching
 * the last five pages starts FeedLoadTask, whose results are merged into StoryPagerAdapter and can
 * select a starting story that was not yet loaded. Page changes may trigger an interstitial, and
 * fragments report ad targets and content URLs back through setBannerAdTarget. Recommendation
 * links open in a custom tab whose service is bound between onStart and onStop.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.AnimIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.fragment.DetailedStoryFragment;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.recommendation.BannerAdListener;
import com.sydania.news.customtabs.CustomTabsHelper;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoryActivity extends BaseActivity implements BannerAdListener
{
	private StoryPagerAdapter storyAdapter;
	private ViewPager viewPager;
	/**
	 * currentPosition is the selected page; lastPosition is the page before the latest selection,
	 * which onPageSelected compares against so that reselecting the same page tries no
	 * interstitial.
	 */
	private int currentPosition, lastPosition;
	private Section section;

	/**
	 * Guid to select once it appears in the adapter; it becomes null once selected.
	 */
	private String initialStoryGuid;
	private FeedLoadTask loadTask;
	/**
	 * True from onPreExecute to onPostExecute of a FeedLoadTask, so loadMoreStories starts at most
	 * one load at a time.
	 */
	private boolean loading = false;

	private RelativeLayout toolbarLayout;
	private DetailedStoryFragment currentFragment;

	private CustomTabsHelper customTabsHelper;
	/**
	 * Latest content URL reported through setBannerAdTarget, passed to each interstitial attempt;
	 * it stays null until one is reported.
	 */
	private String pendingContentUrl = null;

	/**
	 * loadMoreStories
	 *
	 * Starts loading more stories when few are left after the given position
	 * @param currentPosition the position currently being viewed
	 */
	private void loadMoreStories(int currentPosition)
	{
		// Plain URL mode has no section, so it never loads more.
		if (section != null && !loading) {
			int count = storyAdapter.getCount();
			// left includes the current page: with 10 stories at position 6, left is 4, so a load
			// asking for 11 items starts.
			int left = count - currentPosition;
			if (left <= 5) {
				// One more than the current count is requested; FeedFetcher receives this total
				// along with the section's per-load count.
				count += 1;
				loadTask = new FeedLoadTask(section, count);
				loadTask.execute();
			}
		}
	}

	/**
	 * A single URL opens as a one-page pager at index 0.
	 */
	public static Intent newInstance(Context c, String url)
	{
		return newInstance(c, new String[] { url }, 0);
	}

	public static Intent newInstance(Context c, String[] storyUrls, int initialIndex)
	{
		return new Intent(c, StoryActivity.class)
				.putExtra("arg_story_urls", storyUrls)
				.putExtra("arg_init_index", initialIndex);
	}

	/**
	 * Guids and links are sent as two lists taken from the same map, so index i of each belongs to
	 * the same story, and the map's iteration order sets the page order.
	 */
	public static Intent newInstance(Context context, Section section, Map<String, String> stories, String currentStoryGuid)
	{
		return new Intent(context, StoryActivity.class)
				.putExtra("arg_section", section)
				.putExtra("arg_story_guid_list", new ArrayList<>(stories.keySet()))
				.putExtra("arg_story_link_list", new ArrayList<>(stories.values()))
				.putExtra("arg_story_guid", currentStoryGuid);
	}

	/**
	 * Records the fragment that onBackPressed forwards to while fullscreen.
	 */
	public void setCurrentFragment(DetailedStoryFragment fragment)
	{
		currentFragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// grab the section from the intent extras
		Intent intent = getIntent();

		// Only section mode carries a section; without one, ad suppression is left as it is.
		if (intent.hasExtra("arg_section")) {
			section = intent.getParcelableExtra("arg_section");
			if (section != null) {
				setAdsSuppressed(!section.showAds());
			}
		}

		// setup the views
		setContentView(LayoutIds.frn_activity_story);

		Toolbar toolbar = findViewById(ViewIds.frn_toolbar);
		setSupportActionBar(toolbar);

		setActionBarTitle(null);
		styleToolbarIcons();

		CirclePageIndicator pageIndicator = findViewById(ViewIds.frn_page_indicator);
		pageIndicator.setMaxNumberOfCircles(10);
		pageIndicator.setFillColor(Color.WHITE);
		pageIndicator.setStrokeColor(Color.WHITE);

		toolbarLayout = findViewById(ViewIds.layout_toolbar);

		customTabsHelper = new CustomTabsHelper();

		viewPager = findViewById(ViewIds.frn_container);
		if (intent.hasExtra("arg_section")) {
			List<String> guids = intent.getStringArrayListExtra("arg_story_guid_list");
			List<String> links = intent.getStringArrayListExtra("arg_story_link_list");
			int size = guids.size();
			// A LinkedHashMap keeps the launch order; a repeated guid keeps its first position and
			// its last link.
			Map<String, String> stories = new LinkedHashMap<>(size);
			for (int i = 0; i < size; ++i) {
				stories.put(guids.get(i), links.get(i));
			}

			storyAdapter = new StoryPagerAdapter(section, getSupportFragmentManager());
			storyAdapter.setStories(stories);
			viewPager.setAdapter(storyAdapter);

			initialStoryGuid = intent.getStringExtra("arg_story_guid");
			// This returns -1 when the guid is not loaded yet; the guid is then kept so that
			// onPostExecute can select it after a load.
			int position = storyAdapter.getItemPosition(initialStoryGuid);
			if (position >= 0) {
				lastPosition = position;
				currentPosition = position;
				viewPager.setCurrentItem(position, false);
				pageIndicator.setViewPager(viewPager, position);
				// The indicator shows only with more than one page; INVISIBLE keeps its space in
				// the layout.
				pageIndicator.setVisibility((viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0) > 1 ? View.VISIBLE : View.INVISIBLE);
				initialStoryGuid = null; // don't want to get accidentally reselected
			}

			// This runs even when the starting guid was not found, so loading can start at once;
			// with position -1, left is count + 1.
			loadMoreStories(position);
		} else {
			String[] storyUrls = intent.getStringArrayExtra("arg_story_urls");
			int initialIndex = intent.getIntExtra("arg_init_index", 0);
			lastPosition = initialIndex;
			currentPosition = initialIndex;

			storyAdapter = new StoryPagerAdapter(section, getSupportFragmentManager());
			viewPager.setAdapter(storyAdapter);
			storyAdapter.setStories(storyUrls);

			viewPager.setCurrentItem(initialIndex, false);
			pageIndicator.setViewPager(viewPager, initialIndex);
			pageIndicator.setVisibility((viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0) > 1 ? View.VISIBLE : View.INVISIBLE);
		}

		// The banner is hidden only for a section that disables ads; plain URL mode always shows
		// it.
		setBannerVisible(section == null || section.showAds());
		viewPager.addOnPageChangeListener(
				new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageSelected(int position)
					{
						currentPosition = position;
						final Advertising adConfig = AppConfigManager.getInstance().getAppConfig().advertising;
						// An interstitial is tried only when the page actually changed, the ad
						// config enables interstitials and adManager exists.
						if (adManager != null && adConfig.isInterstitialAdsEnabled() && currentPosition != lastPosition) {
							adManager.attemptInterstitialAd(StoryActivity.this, 0, pendingContentUrl);
						}
						// lastPosition is updated after the check, so the next selection compares
						// against this page.
						lastPosition = position;
						loadMoreStories(position);
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
					@Override
					public void onPageScrollStateChanged(int state) {}
				}
		);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancelling makes AsyncTask skip onPostExecute, so a late result never touches this
		// destroyed activity's pager.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		// While fullscreen, back goes to the current fragment's video web view instead of leaving
		// the activity.
		if (fullscreen &&
				currentFragment != null) {
			currentFragment.onVideoEnabledWebViewBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Binding here and unbinding in onStop ties the custom tabs session to the time the
		// activity is started.
		customTabsHelper.bindCustomTabsService(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		customTabsHelper.unbindCustomTabsService(this);
	}

	@Override
	protected InterstitialMode getInterstitialMode()
	{
		return InterstitialMode.INTERSTITIAL_HAS_TAP_TRIGGER;
	}

	@Override
	public void setBannerAdTarget(Advertising.AdTarget target)
	{
		super.setBannerAdTarget(target);
		// Each new target reloads the banner at once.
		super.reloadBannerAd();
	}

	@Override
	public void setBannerAdTarget(Advertising.AdTarget target, String contentUrl)
	{
		super.setBannerAdTarget(target, contentUrl);
		super.reloadBannerAd();
		// Each reported content URL also runs initInterstitialOnce, and the URL is kept for later
		// interstitial attempts in onPageSelected.
		initInterstitialOnce();
		pendingContentUrl = contentUrl;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void hideStatusBar(boolean hide)
	{
		toolbarLayout.setVisibility(hide ? View.GONE : View.VISIBLE);

		View decorView = getWindow().getDecorView();
		int uiOptions;
		// SYSTEM_UI_FLAG_VISIBLE is zero, so showing clears every system UI flag, not only the
		// fullscreen flag.
		if (hide) {
			uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
			uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
		}
		decorView.setSystemUiVisibility(uiOptions);
	}

	@Override
	public void showToolbar()
	{
		super.showToolbar();
		findViewById(ViewIds.layout_toolbar).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideToolbar()
	{
		super.hideToolbar();
		findViewById(ViewIds.layout_toolbar).setVisibility(View.GONE);
	}

	@Override
	public void onRecommendationClicked(String url) {
		// The tab uses the helper's session, the app's primary color and slide animations; the
		// opener given to openCustomTab instead starts WebActivity with an empty title, with ads
		// suppressed only for a section that disables them.
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(customTabsHelper.getSession());
		builder.setToolbarColor(ColorUtils.getPrimaryColor());
		builder.setShowTitle(true);
		builder.setStartAnimations(this, AnimIds.frn_slide_in_right, AnimIds.frn_slide_out_left);
		builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		CustomTabsHelper.openCustomTab(this, builder.build(), Uri.parse(url), new CustomTabsHelper.UriOpener() {
			@Override
			public void openUri(Activity activity, Uri uri) {
				boolean adsSuppressed = section != null && !section.showAds();
				startActivity(WebActivity.newInstance(activity, "", uri.toString(), adsSuppressed));
			}

		});
	}

	/**
	 * Fetches the section's feed in the background and merges the result on the main thread; its
	 * final fields fix the section and count it was started with.
	 */
	private class FeedLoadTask extends AsyncTask<Void, Void, List<RssItem>> {

		protected final Section section;
		protected final int requestedCount;

		public FeedLoadTask(Section section, int count) {
			this.section = section;
			this.requestedCount = count;
		}

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected List<RssItem> doInBackground(Void... data) {
			// Only the fetch runs off the main thread; all adapter and pager changes wait for
			// onPostExecute.
			return FeedFetcher.fetchFeed(section.uuid, section.getFeed().feedUrl,
					section.perLoadCount, requestedCount);
		}

		@Override
		protected void onPostExecute(List<RssItem> items) {
			// The flag is cleared before the null check, so a later page change retries even when
			// the fetch returned null.
			loading = false;

			if (items != null) {
				int size = items.size();

				// Items are keyed by guid, so a feed that repeats a guid contributes one page for
				// it.
				Map<String, String> items_map = new LinkedHashMap<>(size);

				for (int i = 0; i < size; i++)
				{
					final RssItem item = items.get(i);
					// A guid already present is kept in place in storyLinks and storyGuids.
					items_map.put(item.getGuid().getText(), item.getLink());
				}
				storyAdapter.addStories(items_map);

				// select the initially requested story once it has been loaded
				if (initialStoryGuid != null)
				{
					// A guid that is still missing stays pending for the next load.
					int newlySelectedIndex_arbitrary = storyAdapter.getItemPosition(initialStoryGuid);
					if(newlySelectedIndex_arbitrary >= 0)
					{
						lastPosition = newlySelectedIndex_arbitrary;
						currentPosition = newlySelectedIndex_arbitrary;
						viewPager.setCurrentItem(newlySelectedIndex_arbitrary, false);
						initialStoryGuid = null; // don't want to get accidentally reselected
					}
				}
			}
		}

	}

	/**
	 * storyGuids fixes the page order and storyLinks maps each guid to its link; addStories
	 * appends only unseen guids, so existing pages keep their positions.
	 */
	private static class StoryPagerAdapter extends FragmentStatePagerAdapter {

		private final List<String> storyGuids;
		private final Map<String, String> storyLinks;
        private final Section section;
		private boolean firstItemShown = false;

		StoryPagerAdapter(Section s, FragmentManager fm) {
			super(fm);

			storyGuids = new ArrayList<>();
			storyLinks = new LinkedHashMap<>();

            section = s;
		}

		void addStories(Map<String, String> storyLinks) {
			for (String guid : storyLinks.keySet()) {
				if (!this.storyLinks.containsKey(guid)) {
					this.storyGuids.add(guid);
				}
			}
			this.storyLinks.putAll(storyLinks);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts distinct guids.
			return storyLinks.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Callers here pass a guid string; indexOf gives its page, or -1 when it is absent.
			return storyGuids.indexOf(object);
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			String guid = storyGuids.get(position);
			DetailedStoryFragment dsf = DetailedStoryFragment.newInstance(storyLinks.get(guid), section, guid);
			// The first fragment this adapter creates is marked as entered by tap, and every later
			// one as entered by swipe.
			dsf.setEntryMethod(firstItemShown ? "swipe" : "tap");
			if (!firstItemShown)
			{
				firstItemShown = true;
			}
			return dsf;
		}

		public String getStoryGuid(int position) {
			return storyGuids.get(position);
		}

		/**
		 * Each URL serves as both guid and link.
		 */
		public void setStories(String[] storyUrls) {
			storyLinks.clear();
			storyGuids.clear();

			for (String url : storyUrls) {
				storyGuids.add(url);
				storyLinks.put(url, url);
			}
			notifyDataSetChanged();
		}

		public void setStories(Map<String, String> storyLinks)
		{
			// Clearing before addStories makes every guid new, so the page order follows the given
			// map.
			storyGuids.clear();
			this.storyLinks.clear();
			addStories(storyLinks);
		}
	}
}
