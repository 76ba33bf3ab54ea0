/*
 * Displays one news story inside a story pager. On start, or when it becomes the visible page, it
 * looks the story link up in the news cache. A cached article is rendered natively as rows for
 * media, title and an HTML body, any other cached item has its link loaded as a web page, and a
 * cache miss starts a background fetch that makes the same choice when it finishes. A nested
 * adapter owns the row list, the web views and the inline video view, while the fragment forwards
 * lifecycle and visibility changes to pause, resume or clear them. Scroll listeners toggle the
 * activity's banner ad and fire the recommendation view event, and recommendations are appended
 * once the body web view finishes loading while the page is visible.
 */
package com.sydania.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.util.Pair;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.R;

import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.platform.Platform;
import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.facebook.AdNetworkProvider;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.recommendation.BannerAdListener;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.RecommendationConfig;
import com.sydania.news.model.config.Section;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.ui.AdTargetHelper;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.ui.DateUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NewsCache;
import com.sydania.news.ui.NewsItemUtils;
import com.sydania.news.widget.CirclePageIndicator;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.RevContentRecommendationView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.TaboolaRecommendationsView;
import com.sydania.news.widget.VideoChromeClient;
import com.sydania.news.widget.VideoEnabledWebView;
import com.sydania.news.widget.WidgetSlideshowView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrBuilder;

/**
 * Shows a full story with an image and the body text, loaded from a WebView.
 */
public final class DetailedStoryFragment extends Fragment {

	/**
	 * Log tag used when the background item fetch fails.
	 */
	private static final String TAG = "DetailedStoryFragment";

	/**
	 * Request code both slideshow holders pass to startActivityForResult; onActivityResult matches
	 * it to sync the page indicator with the page the viewer ended on.
	 */
	private static final int REQUEST_IMAGE_VIEWER = 1;
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_STORY_LINK = "story_link";
	private static final String ARG_STORY_SECTION = "section";
	private static final String ARG_STORY_GUID = "story_guid";
	/**
	 * Key under which videoStopPosition is saved in onSaveInstanceState and restored in
	 * onActivityCreated.
	 */
	private static final String VIDEO_STOP_POSITION = "stopPosition";
	/**
	 * Start time for the inline video when it is shown or resumed. It comes from the video
	 * activity result or from saved state. Zero makes the inline player start without the resume
	 * flag.
	 */
	public long videoStopPosition = 0;

	private DetailedStoryAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Null unless ads are enabled, the banner ad is enabled and autoHide is set; every caller
	 * checks for null before using it.
	 */
	private BannerAdController bannerAdController;

	/**
	 * Cache key for NewsCache, the text of the share intent, and the URL loaded directly when the
	 * item is not an Article.
	 */
	private String storyLink;
	private Section section;
	/**
	 * Set only when the cached or fetched item is an Article. It stays null when only the web page
	 * is shown, so sharing and analytics then skip the title and story ID.
	 */
	private Article article;
	private String storyGuid;

	private View loadingView;

	/**
	 * Whether the fragment was visible to the user at least once.
	 */
	private boolean started;

	/**
	 * Filled in onCreateOptionsMenu; shareStory updates its intent only after the menu has been
	 * created.
	 */
	private ShareActionProvider shareActionProvider;
	/**
	 * Stub the adapter inflates into the inline video view. Its being non-null gates the
	 * video-position handling in onActivityResult.
	 */
	private ViewStub videoStub;
	/**
	 * Passed through to the story-open analytics events; it stays null unless setEntryMethod runs
	 * before the story loads.
	 */
	private String entryMethod = null;

    /**
     * Values travel through the arguments Bundle so they survive the framework recreating the
     * fragment; the section is stored as a Parcelable.
     */
    public static DetailedStoryFragment newInstance(String link, Section section, String storyGuid) {
		DetailedStoryFragment fragment = new DetailedStoryFragment();
		Bundle args = new Bundle();
		args.putString(ARG_STORY_LINK, link);
		args.putParcelable(ARG_STORY_SECTION, section);
		args.putString(ARG_STORY_GUID, storyGuid);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Read by the inline video player as its start time.
	 */
	public long getVideoStopPosition() {
		return videoStopPosition;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the position saved in onSaveInstanceState, so a recreated fragment resumes
		// video where it stopped.
		if(savedInstanceState != null)
			videoStopPosition = savedInstanceState.getLong(VIDEO_STOP_POSITION, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// update view pager index if slide show has returned
		if (requestCode == REQUEST_IMAGE_VIEWER && resultCode == Activity.RESULT_OK && data != null) {
			Bundle extras = data.getExtras();
			// The slideshow activity reports the page it was showing. The adapter shifts it by one
			// when the gallery starts with a video preview slide.
			int pageIndex = extras.getInt("current_page_index", 0);
			adapter.setSlideShowIndicatorIndex(pageIndex);
		}
		// A result for request code 200 carries the stop position as a parcelable timestamp.
		// Storing it lets resumeVideoPlayer and the inline player continue from there.
		if (requestCode == 200 && videoStub != null) {
			FranklyVideoView.VideoTimestamp videoTimestamp = data.getParcelableExtra("arg_stop_position");
			videoStopPosition = videoTimestamp.position;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation decides whether the banner is hidden while a video view exists, so
		// visibility is recomputed after a rotation.
		if (bannerAdController != null)
			bannerAdController.updateBannerAdVisibility();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the framework would not call onCreateOptionsMenu, and the share item would
		// not appear.
		setHasOptionsMenu(true);
		// Arguments are copied into fields here, before onViewCreated builds the adapter from
		// section and storyGuid.
		Bundle args = getArguments();
		if (args != null) {
			storyLink = args.getString(ARG_STORY_LINK);
			section = args.getParcelable(ARG_STORY_SECTION);
			storyGuid = args.getString(ARG_STORY_GUID);
		}
	}

	/**
	 * The share intent is handed to the provider when the menu is created and again when the
	 * share item is selected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.item_actions, menu);
		shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
		if (shareActionProvider != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// The article may still be loading when the menu is built, so the subject can be
			// missing here until shareStory sets the intent again.
			if (article != null && article.getTitle() != null) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
			}
			if (storyLink != null) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, storyLink);
			}
			shareActionProvider.setShareIntent(shareIntent);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must hold the recycler view, the loading view and the video stub that
		// onViewCreated looks up.
		View v = inflater.inflate(R.layout.frn_fragment_detailed_story, container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys the web view of every web holder the adapter has created.
		adapter.destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Selecting share rebuilds the intent with the current title and records the share in
		// analytics.
		if (item.getItemId() == R.id.action_share) {
			shareStory();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing the video and pausing the web views stops playback while the fragment is in
		// the background.
		pauseVideoPlayer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the video from videoStopPosition, because pauseVideoPlayer released the player
		// instead of pausing it.
		resumeVideoPlayer();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the position so onActivityCreated can restore it after recreation.
		outState.putLong(VIDEO_STOP_POSITION, videoStopPosition);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The started flag makes the first load and registration happen once, and only for the
		// visible page. Pages created off screen load later through setUserVisibleHint.
		if (!started && getUserVisibleHint()) {
			started = true;
			loadStory();
			registerFragment();
		}
		// The screen view is tracked on every start of the visible page, not just the first one.
		if (getUserVisibleHint())
			trackScreenView();
	}

	/**
	 * Lets the web views handle a back press; returns true if one of them did.
	 */
	public boolean onVideoEnabledWebViewBackPressed() {
		return adapter != null && adapter.onVideoEnabledWebViewBackPressed();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.frn_recycler_view);
		loadingView = view.findViewById(R.id.frn_loading_view);
		// The auto-hide banner controller is created only when ads are enabled, the banner is
		// enabled and autoHide is set. Otherwise the field is set to null so later callers skip
		// it.
		AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
		Advertising adv = appConfig.advertising;
		if (CommonUtils.isAdEnabled(adv)) {
			Advertising.BannerAd banner = adv.bannerAd;
			if (adv.isBannerAdEnabled() && banner.autoHide) {
				bannerAdController = new BannerAdController();
				recyclerView.addOnScrollListener(bannerAdController);
			}
			else {
				bannerAdController = null;
			}
		}
		else {
			bannerAdController = null;
		}

		// Adapter creation needs section and storyGuid from onCreate. It also gets the controller
		// chosen above, so inline-ad reports from the page can update the banner.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new DetailedStoryAdapter(this, section, storyGuid, bannerAdController);
		recyclerView.setAdapter(adapter);
		// Checked after every scroll to fire the recommendation view event.
		recyclerView.addOnScrollListener(new RecommendationScrollListener());
		videoStub = (ViewStub) view.findViewById(R.id.frn_video_player_stub);
		adapter.setVideoPlayerStub(videoStub);
		// The adapter lets a finished page load append recommendations only while this flag is
		// true.
		adapter.setIsUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * Releases and hides the inline video instead of pausing it, so resumeVideoPlayer must rebuild
	 * it from videoStopPosition. Each tracked web view is paused as well, which suspends its extra
	 * processing.
	 */
	public void pauseVideoPlayer() {
		if (adapter != null) {
			FranklyVideoView videoView = adapter.getVideoView();
			if (videoView != null) {
				videoView.release();
				videoView.setVisibility(View.GONE);
				videoView.abortAdCalls();
			}
			List<DetailedStoryAdapter.WebContentViewHolder> webViews = adapter.getWebViews();
			if (webViews != null) {
				for (int c = 0; c < webViews.size(); c++) {
					WebView webView = webViews.get(c).webView;
					if (webView != null) {
						webView.onPause();
					}
				}
			}
		}
	}

	/**
	 * Resumes only a clip that was started from the slideshow, since the bound slideshow holder
	 * keeps that clip. Web views are resumed even when there is no clip.
	 */
	public void resumeVideoPlayer() {
		if (adapter != null) {
			FranklyVideoView videoView = adapter.getVideoView();
			String adTarget = adapter.getAdTarget();
			VideoClip videoClip = adapter.getVideoClip();
			if (videoView != null && videoClip != null) {
				FranklyVideoView.VideoWrapper videoWrapper = new FranklyVideoView.VideoWrapper(videoClip);
				videoWrapper.setStartTime(videoStopPosition);
				videoWrapper.setResume(true);
				boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
				// The display mode is 0 in portrait and 2 otherwise, the same values the inline
				// player uses when it starts.
				int displayMode = isPortrait ? 0 : 2;
				videoView.resume(videoWrapper, displayMode, false, false, true, adTarget);
			}
            List<DetailedStoryAdapter.WebContentViewHolder> webViews = adapter.getWebViews();
            if (webViews != null) {
                for (int c = 0; c < webViews.size(); c++) {
                    WebView webView = webViews.get(c).webView;
                    if (webView != null) {
                        webView.onResume();
                    }
                }
            }
		}
	}

	public void setEntryMethod(String entryMethod) {
		// Must be called before the story loads for the value to reach the story-open event.
		this.entryMethod = entryMethod;
	}

	/**
	 * The pager calls this as pages change, possibly before onViewCreated, while adapter is still
	 * null. In that case only the video calls, which check the adapter, analytics and registration
	 * run.
	 */
	@Override
	public void setUserVisibleHint(boolean userVisible) {
		super.setUserVisibleHint(userVisible);

		if (bannerAdController != null)
			bannerAdController.updateBannerAdVisibility();
		if (adapter != null) {
			adapter.setIsUserVisibleHint(userVisible);
			// Becoming visible reloads the story from the cache each time. Hiding clears the rows,
			// so off-screen pages hold no story rows.
			if (userVisible) {
				loadStory();
			}
			else {
				clearAdapter();
			}
		}
		if (!userVisible) {
			pauseVideoPlayer();
		}
		else {
			resumeVideoPlayer();
		}

		// Both events need the article, so a first visit whose article is still being fetched is
		// tracked later by ItemFetchTask.
		if (getUserVisibleHint() && article != null) {
			trackScreenView();
			AnalyticsTracker.trackOldSchemaViewStory(article.getTitle());
		}
		// Runs on every visibility change, whether the page is becoming visible or hidden.
		registerFragment();
	}

	private void clearAdapter() {
		adapter.clear();
	}

	private String getSectionName() {
		// Analytics fall back to "unknown" when no section was passed.
		return section != null ? section.title : "unknown";
	}

	/**
	 * There are three outcomes of the cache lookup. An Article is rendered natively and the
	 * loading view hidden. Any other cached item has its link loaded as a web page. A miss starts
	 * a background fetch, which shows the loading view and makes the same choice when it
	 * completes.
	 */
	private void loadStory() {
		NewsCache newsCache = NewsCache.getInstance();
		RssItem rssItem = newsCache.lookup(storyLink);
		if (rssItem instanceof Article) {
			article = (Article) rssItem;
			adapter.showArticle(article);
			AnalyticsTracker.trackStoryOpen(
				rssItem.getTitle(), getSectionName(), rssItem.getStoryId(), entryMethod, rssItem.getAffiliateNumber());
			loadingView.setVisibility(View.GONE);
		}
		else if (rssItem != null) {
			adapter.loadArticleWebPage(storyLink);
			AnalyticsTracker.trackStoryOpen(
				storyLink, getSectionName(), "unknown", entryMethod, "unknown");
		}
		else {
			(new ItemFetchTask(storyLink)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void registerFragment() {
		// The cast expects a StoryActivity host; the null check covers a fragment that is not
		// attached.
		StoryActivity activity = (StoryActivity) this.getActivity();
		if (activity != null) {
			activity.setCurrentFragment(this);
		}
	}

	/**
	 * Builds the same intent as onCreateOptionsMenu, but at selection time, when the article title
	 * is more likely to be known.
	 */
	private void shareStory() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (article != null) {
			String title = article.getTitle();
			if (title != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
			}
		}
		if (storyLink != null) {
			intent.putExtra(Intent.EXTRA_TEXT, storyLink);
		}

		ShareActionProvider sap = shareActionProvider;
		if (sap != null) {
			sap.setShareIntent(intent);
		}
		AnalyticsTracker.trackShareOpen();
	}

	/**
	 * No event is sent when only a web page is shown, since there is no article.
	 */
	private void trackScreenView() {
		if (article != null) {
			String storyId = article.getStoryId();
			String articleTitle = article.getTitle();
			AnalyticsTracker.trackScreenViewArticle(storyId, articleTitle);
        }
	}

	/**
	 * Shows or hides the banner ad while the story is scrolled.
	 */
	private class BannerAdController extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			updateBannerAdVisibility();
		}

		/**
		 * Returns early when the section disables ads, the host is not a BaseActivity, or the page
		 * is not visible. The banner is hidden when a video view exists and either the screen is
		 * not portrait or the view reports fullscreen status 2. It is also hidden when an inline
		 * ad in the body is on screen. An animation plays only when the visibility actually
		 * changes.
		 */
		public void updateBannerAdVisibility() {
			if (section != null && !section.showAds()) {
				return;
			}

			if (!(getActivity() instanceof BaseActivity)) {
				return;
			}
			if (!getUserVisibleHint()) {
				return;
			}

			boolean hideBannerAd = false;
			FranklyVideoView videoView = adapter.getVideoView();
			int orientation = getResources().getConfiguration().orientation;
			if(videoView != null
					&& (orientation != Configuration.ORIENTATION_PORTRAIT
					|| videoView.getFullscreenStatus() == 2)) {
				hideBannerAd = true;
			}

			int visibility = View.VISIBLE;
			BaseActivity activity = (BaseActivity) getActivity();
			View bannerAdView = activity.getBannerAdView();

			boolean showInlineAds = adapter.shownInlineAds();
			if (hideBannerAd || showInlineAds) {
				visibility = View.GONE;
			}

			if (bannerAdView != null && bannerAdView.getVisibility() != visibility) {
				// The animation depends only on showInlineAds: slide-out while inline ads are
				// visible, slide-in in every other case.
				Animation anim = AnimationUtils.loadAnimation(recyclerView.getContext(),
					showInlineAds ? R.anim.frn_slide_out_down : R.anim.frn_slide_in_up);
				bannerAdView.startAnimation(anim);
				bannerAdView.setVisibility(visibility);
			}
		}
	}

	/**
	 * Checks when to add the event, when the recommendation view becomes visible.
	 */
	private static class RecommendationScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Fires the view event on each scroll where the recommendation row is exactly the last
			// visible row. A start position of 0 means no recommendation row exists yet, because
			// one is always appended after at least one other row.
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			DetailedStoryAdapter adapter = (DetailedStoryAdapter) recyclerView.getAdapter();
			int pos = adapter.getRecommendationStartPosition();
			if (pos > 0) {
				int lastPos = layoutManager.findLastVisibleItemPosition();
				if (pos == lastPos) {
					View view = layoutManager.findViewByPosition(pos);
					if (view instanceof TaboolaRecommendationsView) {
						((TaboolaRecommendationsView) view).trackViewEvent();
					}
				}
			}
		}
	}

	/**
	 * Decides which view to show for each part of the story and shows them in a RecyclerView.
	 */
	private static class DetailedStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Background color for the category pills, from the app config.
		 */
		private static int categoryColor;

		/**
		 * Text color for the category pills, from the app config.
		 */
		private static int categoryTextColor;

		/**
		 * Used to start activities for a result and to read the video stop position.
		 */
		private final DetailedStoryFragment fragment;
		/**
		 * The host cast to BaseActivity; creating the adapter under any other host throws
		 * ClassCastException.
		 */
		private final BaseActivity activity;
		private final LayoutInflater inflater;
		private final Section section;
		private BannerAdController bannerController;
		/**
		 * Replaced on each showArticle or loadArticleWebPage and handed to the web holder on bind,
		 * so recommendations are appended at most once per loaded story.
		 */
		private Runnable recommendationLoader;
		private Article article;
		/**
		 * Template filled once per adapter with CSS, the font size and the ad scripts; only the
		 * body and dateline placeholders are replaced on each bind.
		 */
		private String articleHtml;
		/**
		 * The last slideshow holder bound. It supplies the clip to resume and receives indicator
		 * updates from the fragment.
		 */
		public SlideshowViewHolder slideshowHolder;
		/**
		 * Inflated from videoStub the first time a clip is played, then reused.
		 */
		private FranklyVideoView videoView;
		private ViewStub videoStub;
		/**
		 * The ad network key with the ad target filled in. It is built in buildArticleHtml and
		 * passed to the video resume call.
		 */
		private String adTarget;
		private String adTargetCache = null;
		/**
		 * Copy of the fragment's visibility; web load-complete callbacks run only while it is
		 * true.
		 */
		private boolean userVisible;
		/**
		 * Index of the appended recommendation row; it stays 0 until a row is added.
		 */
		private int recommendationStartPosition;

		/**
		 * Rows as pairs of view type and payload. The payload type follows the view type: a list
		 * of SlideshowView items, an Article, a list of Article images, or a URL string.
		 */
		private final List<Pair<Integer, Object>> items = new ArrayList<>();
		/**
		 * Every web holder ever created, used for pausing, destroying, back handling and inline-ad
		 * checks. Holders are added here and never removed.
		 */
		private final List<WebContentViewHolder> htmlHolders = new ArrayList<>();

		/**
		 * View types also serve as row kinds. The three slideshow types share one holder class and
		 * the two web types share another.
		 */
		private static final int VIDEO_ITEM = 1;
		private static final int IMAGE_GALLERY_ITEM = 2;
		private static final int VIDEO_GALLERY_ITEM = 3;
		private static final int TITLE_SUBTITLE_ITEM = 4;
		private static final int WIDGET_SLIDESHOW = 5;
		private static final int ARTICLE_CONTENT_ITEM = 6;
		private static final int ARTICLE_URL_ITEM = 7;
		private static final int TABOOLA_ITEM = 8;
		private static final int REVCONTENT_ITEM = 9;

		public DetailedStoryAdapter(final DetailedStoryFragment fragment, Section section, String storyGuid,
									BannerAdController bannerController) {
			// The category colors are static fields, so every TitleViewHolder reads them. Each new
			// adapter overwrites them when brand customization is present.
			this.fragment = fragment;
			this.activity = (BaseActivity) fragment.getActivity();
			this.section = section;
			this.bannerController = bannerController;
			this.inflater = LayoutInflater.from(activity);

			BrandCustomization b = AppConfigManager.getInstance().getAppConfig().brandCustomization;
			if (b != null) {
				categoryColor = b.primaryBackgroundColorValue;
				categoryTextColor = b.primaryForegroundColorValue;
			}
		}

		/**
		 * Runs only while articleHtml is null, so the template, the font size and the ad settings
		 * are fixed for the life of the adapter.
		 */
		private void buildArticleHtml() {
			if (articleHtml == null) {
				AssetManager am = activity.getAssets();
				String articleCss = readAsset(am, "article_web/article.css");

				float fontScale = activity.getResources().getConfiguration().fontScale;
				// The system font scale times 20; for example, a scale of 1.5 writes "30.0" into
				// the CSS placeholder.
				float fontSize = fontScale * 20.0f;
				String androidArticleCss = readAsset(am, "article_web/android_article.css");
				androidArticleCss = androidArticleCss.replace("{{FONT_SIZE}}", String.valueOf(fontSize));
				StrBuilder articleHtmlTemplate = new StrBuilder(readAsset(am, "article_web/FRNArticle.html"));
				articleHtmlTemplate.replaceAll("{{css}}", articleCss);
				articleHtmlTemplate.replaceAll("{{customCss}}", androidArticleCss);
				AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
				Advertising adv = appConfig.advertising;
				// Ad scripts are injected only when ads are enabled, inline ads are enabled and
				// the section, if any, allows ads. Otherwise the ad placeholders are left as they
				// are.
				if (CommonUtils.isAdEnabled(adv) && adv.isInlineAdEnabled() && (section == null || section.showAds())) {

					Advertising.AdNetwork adNetwork = AdNetworkProvider.getAdNetwork();
					if (adNetwork != null) {
						// The network key may contain {AD_TARGET}. It is filled from getAdTarget,
						// or the "/{AD_TARGET}" segment is dropped when there is no target. For
						// example, "/x/{AD_TARGET}" becomes "/x/news" with target "news", or "/x"
						// with an empty target.
						adTarget = adNetwork.adNetworkKey;
						int adLocation = adv.inlineAd.inlineLocation;
						// This local variable shadows the field, which is why the lines below use
						// this.adTarget.
						String adTarget = getAdTarget();
						if(!TextUtils.isEmpty(adTarget))
							this.adTarget = this.adTarget.replace("{AD_TARGET}", adTarget);
						else
							this.adTarget = this.adTarget.replace("/{AD_TARGET}", "");
						// Only a non-empty key leads to the ad placement and dateline scripts, the
						// location index and the key being written into the page.
						if (StringUtils.isNotEmpty(this.adTarget)) {
							String adPlacement = readAsset(am, "article_web/adplacement.js");
							articleHtmlTemplate.replaceAll("{{adScript}}", adPlacement);

							String dateCallback = readAsset(am, "article_web/dateline.js");
							articleHtmlTemplate.replaceAll("{{datelineScript}}", dateCallback);

							articleHtmlTemplate.replaceAll("{{adLocation}}", String.valueOf(adLocation));
							articleHtmlTemplate.replaceAll("{{adTarget}}", this.adTarget);
						}
					}
				}
				this.articleHtml = articleHtmlTemplate.toString();
			}
		}

		/**
		 * Body images take priority over the enclosure. A non-null body image list, even an empty
		 * one, is used as it is, and the enclosure URL becomes a single item only when that list
		 * is null. Every item has type 0, which the slideshow click handler treats as an image.
		 */
		private static List<SlideshowView.Item> buildSlideshowItems(Article article) {
			List<SlideshowView.Item> ssViewItems;
			List<Article.BodyImage> images = article.getWnBodyImages();
			Article.Enclosure enclosure = article.getEnclosure();

			if (images != null) {
				ssViewItems = new ArrayList<>(images.size());

				for(Article.BodyImage bodyImage : images) {
					ssViewItems.add(new SlideshowView.Item(0, bodyImage.getWnFilename(), null, null,
						bodyImage.getCaption(), null)
					);
				}
			}
			else if (enclosure != null) {
				final SlideshowView.Item item = new SlideshowView.Item(
					0, enclosure.getUrl(), null, null, null, null);
				// A one-element ArrayList subclass, so the list stays mutable and showArticle can
				// insert the video slide at index 0.
				ssViewItems = new ArrayList<SlideshowView.Item>(1) {{add(item);}};
			}
			else {
				ssViewItems = new ArrayList<>();
			}
			return ssViewItems;
		}

		/*
		 * Look for ad target from
		 * 1) article classification
		 * 2) section
		 * 3) app
		 */
		private String getAdTarget(){
			if(adTargetCache != null)
				return adTargetCache;
			String adTarget = null;
			if(article != null){
				String articleClassification = article.getAdClassification();
				// The classification is mapped through AdTargetHelper; an empty mapping falls
				// through to the section's target.
				if(!TextUtils.isEmpty(articleClassification))
					adTarget = AdTargetHelper.getAdornAdTarget(articleClassification);
			}
			if(TextUtils.isEmpty(adTarget)){
				Advertising.AdTarget sectionAdTarget = section != null ? section.getAdTarget() : null;
				String sectionAdTargetName = sectionAdTarget != null ? sectionAdTarget.target : null;
				if(!TextUtils.isEmpty(sectionAdTargetName))
					adTarget = sectionAdTargetName;
				else {
					AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
					Advertising adv = appConfig.advertising;
					// The app-wide target is used only when ads are enabled. Otherwise the result
					// is the empty string, which buildArticleHtml treats as having no target.
					if (CommonUtils.isAdEnabled(adv) && adv.getAdTarget() != null) {
						adTarget = adv.getAdTarget().target;
					}
					else {
						// use default ad target
						adTarget = "";
					}
				}
			}
			return adTarget;
		}

		/**
		 * Hands the resolved target and the article link to the story activity for its banner; any
		 * other host is skipped.
		 */
		private void updateAdTarget() {
			if (activity instanceof StoryActivity) {
				String adTarget = getAdTarget();
				Advertising.AdTarget adTargetObj = new Advertising.AdTarget(adTarget);
				((StoryActivity) activity).setBannerAdTarget(adTargetObj, (article != null ? article.getLink() : null));
			}
		}

		/**
		 * Returns the whole asset as text, or an empty string when it cannot be opened or read. A
		 * missing file therefore yields blank CSS or script instead of an exception, and the
		 * stream is closed either way.
		 */
		private static String readAsset(AssetManager am, String path) {
			InputStream is = null;
			try {
				is = am.open(path);
				return IOUtils.toString(is);
			}
			catch (IOException e) {
				e.printStackTrace();
				return "";
			}
			finally {
				IOUtils.closeQuietly(is);
			}
		}

		/**
		 * Notifies only when rows existed, so clearing an empty list triggers no rebind.
		 */
		public void clear() {
			if (items.size() > 0) {
				items.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Destroys the web view of every holder ever created, including holders no longer attached
		 * to the list.
		 */
		public void destroy() {
			for(WebContentViewHolder holder : htmlHolders){
				holder.webView.destroy();
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// The view type is the first element of the row pair.
			return items.get(position).first;
		}

		public int getRecommendationStartPosition() {
			return recommendationStartPosition;
		}

		public VideoClip getVideoClip() {
			// Null until a slideshow row is bound and a video has been played from it.
			return slideshowHolder == null ? null : slideshowHolder.getVideoClip();
		}

		public FranklyVideoView getVideoView() {
			return videoView;
		}

		public List<WebContentViewHolder> getWebViews() {
			return htmlHolders;
		}

		/**
		 * Replaces all rows with a single web row for the URL. Recommendations keyed by the same
		 * URL are appended once that page finishes loading.
		 */
		public void loadArticleWebPage(String url) {
			clear();
			items.add(Pair.create(ARTICLE_URL_ITEM, url));
			recommendationLoader = new RecommendationLoader(url);
			notifyDataSetChanged();
		}

		/**
		 * @see RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = getItemViewType(position);
			switch (viewType) {

			case VIDEO_ITEM:
			case IMAGE_GALLERY_ITEM:
			case VIDEO_GALLERY_ITEM:
				// Keeping the bound holder lets the fragment find the clip to resume and update
				// the page indicator after the slideshow activity returns.
				slideshowHolder = (SlideshowViewHolder) holder;
				List<SlideshowView.Item> slideshowItems = (List<SlideshowView.Item>)this.items.get(position).second;
				slideshowHolder.setItems(slideshowItems);
				break;

			case TITLE_SUBTITLE_ITEM:
				TitleViewHolder titleHolder = (TitleViewHolder) holder;
				Article article = (Article) items.get(position).second;
				Date updated = article.getUpdated();
				// The updated time needs the story flag and an update date; the published time
				// needs only its flag.
				String updatedTime = article.showUpdatedTimeOnStory() && updated != null
					// show relative date/time
					? DateUtils.getRelativeDateTime(updated)
					: null;
				String publishedTime = article.showPublishedTimeOnStory()
					? DateUtils.getRelativeDateTime(article.getPublishedDate())
					: null;

				// Breaking-news sections recolor the pill. A hero carousel uses the highlight
				// color, a vertical list uses the background color or a fixed fallback, and any
				// other layout keeps the brand color set when the holder was created.
				if (section != null) {
					titleHolder.categoryPill.setText(section.title);
					titleHolder.categoryPill.setVisibility(View.VISIBLE);
					if (section.isBreakingNews()) {
						Integer pillColor = null;
						if (StringUtils.equals(section.layoutType, "heroCarousel")) {
							pillColor = section.highlightColor;
						}
						else if (StringUtils.equals(section.layoutType, "itemVerticalList")) {
							Integer bgColor = section.backgroundColor;
							pillColor = bgColor != null ? bgColor : NewsItemUtils.colorTamarillo;
						}
						if (pillColor != null) {
							titleHolder.categoryPill.setBackgroundColor(pillColor);
						}
					}
				}
				else {
					titleHolder.categoryPill.setVisibility(View.GONE);
				}

				titleHolder.title.setText(article.getTitle());
				List<Article.Byline> bylines = article.getWnBylines();
				// Bylines are joined with newlines and the trailing newline is cut off, so bylines
				// A and B give A and B on two lines. Extra line spacing is set for the stacked
				// names.
				if (bylines != null && bylines.size() > 0) {
					String authors = "";
					for (Article.Byline b : bylines) {
						authors += NewsItemUtils.getAdornByline(b) + "\n";
					}
					authors = authors.substring(0, authors.length() - 1);
					titleHolder.author.setVisibility(View.VISIBLE);
					titleHolder.author.setText(authors);
					titleHolder.author.setLineSpacing(0.0f, 1.3f);
				}
				else {
					// Without bylines the creators are joined with commas; for example, creators A
					// and B give "A, B", and an empty list hides the author line.
					List<String> creators = article.getDcCreator();
					if (creators.size() > 0) {
						titleHolder.author.setVisibility(View.VISIBLE);
						titleHolder.author.setText(TextUtils.join(", ", creators));
					}
					else {
						titleHolder.author.setVisibility(View.GONE);
					}
				}

				Resources res = activity.getResources();

				if (updatedTime != null) {
					// Dates less than a day old use the string with the "ago" wording; older dates
					// use the plain string.
					String adjusted = DateUtils.isLessThanADay(updated)
						? res.getString(R.string.frn_updated_with_ago, updatedTime)
						: res.getString(R.string.frn_updated, updatedTime);
					titleHolder.updatedDate.setText(adjusted);
					titleHolder.updatedDate.setVisibility(View.VISIBLE);
				}
				else {
					titleHolder.updatedDate.setVisibility(View.GONE);
				}
				if (publishedTime != null) {
					String adjusted = DateUtils.isLessThanADay(article.getPublishedDate())
						? res.getString(R.string.frn_posted_with_ago, publishedTime)
						: res.getString(R.string.frn_posted, publishedTime);
					titleHolder.publishedDate.setText(adjusted);
					titleHolder.publishedDate.setVisibility(View.VISIBLE);
				}
				else {
					titleHolder.publishedDate.setVisibility(View.GONE);
				}
				break;
			case WIDGET_SLIDESHOW:
				WidgetSlideshowViewHolder ssHolder = (WidgetSlideshowViewHolder) holder;
				List<Article.Image> imgs = (List<Article.Image>) items.get(position).second;
				ssHolder.setWnImages(imgs);
				break;

			// Both recommendation views load from the story URL stored as the row payload.
			case TABOOLA_ITEM:
				String taboolaUrl = (String) items.get(position).second;
				TaboolaRecommendationsView cView = (TaboolaRecommendationsView) ((RecommendationViewHolder) holder).itemView;
				cView.loadRecommendations(taboolaUrl);
				break;

			case REVCONTENT_ITEM:
				String revContentUrl = (String) items.get(position).second;
				RevContentRecommendationView rcView = (RevContentRecommendationView) ((RecommendationViewHolder) holder).itemView;
				rcView.loadRecommendations(revContentUrl);
				break;

			// The template gets the article body and the dateline, which is empty when missing.
			// The article link is the base URL, so relative links and resources resolve against
			// it. The completion callback is set before loading, so a finished page can append
			// recommendations.
			case ARTICLE_CONTENT_ITEM:
				WebContentViewHolder htmlHolder = (WebContentViewHolder) holder;
				Article htmlArticle = (Article) items.get(position).second;
				String baseUrl = htmlArticle.getLink();
				String body = htmlArticle.getDescription();
				String dateline = htmlArticle.getDateline();
				String html = articleHtml.replace("{{body}}", body)
						.replace("{{dateline}}", dateline != null ? dateline : "");
				htmlHolder.setCompleteCallback(recommendationLoader);
				htmlHolder.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
				break;

			// A URL row loads the page directly, with the same completion callback as an article
			// body row.
			case ARTICLE_URL_ITEM:
				htmlHolder = (WebContentViewHolder) holder;
				String urlAddr = (String) items.get(position).second;
				htmlHolder.setCompleteCallback(recommendationLoader);
				htmlHolder.webView.loadUrl(urlAddr);
				break;

			}
		}

		/**
		 * @see RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;

			switch (viewType) {

			case VIDEO_ITEM:
			case IMAGE_GALLERY_ITEM:
			case VIDEO_GALLERY_ITEM:
				v = inflater.inflate(R.layout.frn_detailed_story_slideshow, parent, false);
				// The holder receives the fragment so its clicks can start activities for a result
				// and read the stop position.
				SlideshowViewHolder slideshowHolder = new SlideshowViewHolder(v, fragment);
				return slideshowHolder;

			case TITLE_SUBTITLE_ITEM:
				v = inflater.inflate(R.layout.frn_detailed_story_title_with_date, parent, false);
				TitleViewHolder titleHolder = new TitleViewHolder(v);
				return titleHolder;

			case TABOOLA_ITEM:
				// Recommendation views are built in code instead of inflated, and their clicks are
				// forwarded to the host activity.
				TaboolaRecommendationsView cView = new TaboolaRecommendationsView(parent.getContext());
				cView.setRecommendationClickListener(new RecommendationClickForwarder());
				return new RecommendationViewHolder(cView);

			case REVCONTENT_ITEM:
				RevContentRecommendationView rcView = new RevContentRecommendationView(parent.getContext());
				rcView.setRecommendationClickListener(new RecommendationClickForwarder());
				return new RecommendationViewHolder(rcView);

			case WIDGET_SLIDESHOW:
				v = inflater.inflate(R.layout.frn_detailed_story_widget_slideshow, parent, false);
				// The parent is passed so the holder can derive the slideshow height from its
				// width.
				WidgetSlideshowViewHolder widgetHolder = new WidgetSlideshowViewHolder(v, parent);
				return widgetHolder;

			case ARTICLE_CONTENT_ITEM:
			case ARTICLE_URL_ITEM:
				v = inflater.inflate(R.layout.frn_detailed_story_html_content, parent, false);
				WebContentViewHolder webViewHolder = new WebContentViewHolder(v);
				// Tracked so the fragment can pause, resume and destroy every web view.
				htmlHolders.add(webViewHolder);
				return webViewHolder;

			}

			// Reached only for a view type that none of the cases above handle.
			return null;
		}

		/**
		 * The first holder whose chrome client consumes the back press wins, and the remaining
		 * holders are not asked.
		 */
		public boolean onVideoEnabledWebViewBackPressed() {
			for (WebContentViewHolder holder : htmlHolders) {
				if (holder.chromeClient.onBackPressed()) {
					return true;
				}
			}
			return false;
		}

		public void setIsUserVisibleHint(boolean isVisibleToUser) {
			userVisible = isVisibleToUser;
		}

		/**
		 * The slideshow activity only receives image items, so when the gallery starts with a
		 * video slide its index is shifted by one. For example, image page 2 becomes indicator
		 * index 3.
		 */
		public void setSlideShowIndicatorIndex(int pageIndex) {
			if (slideshowHolder != null) {
				if (slideshowHolder.hasPreviewItem) {
					slideshowHolder.setPageIndicatorIndex(pageIndex + 1);
				}
				else {
					slideshowHolder.setPageIndicatorIndex(pageIndex);
				}
			}
		}

		public void setVideoPlayerStub(ViewStub videoStub) {
			this.videoStub = videoStub;
		}

		/**
		 * Builds the template, sets the banner ad target, then rebuilds the rows in order: an
		 * optional media row, the title row and the HTML body row. A background fetch may later
		 * insert a widget slideshow after the title.
		 */
		public void showArticle(Article article) {
			this.article = article;
			buildArticleHtml();
			updateAdTarget();
			clear();
			boolean hasVideo = false;
			VideoClip videoClip = null;
			RssItem.Surfaceable surfaceable = article.getWnSurfaceable();
			if (surfaceable != null) {
				// The network type and the platform are passed into the clip choice; no clip means
				// no video row.
				boolean isBroadBand = NetworkUtils.isBroadband();
				videoClip = surfaceable.getVideoClip(isBroadBand, Platform.ANDROID);
				hasVideo = videoClip != null;
			}
			List<SlideshowView.Item> ssItems = buildSlideshowItems(article);
			int numSsImages = ssItems.size();
			if (hasVideo) {
				// With images, the clip becomes the first slide of a video gallery. Without
				// images, it becomes a one-item video row. Without a clip, a non-empty image list
				// becomes an image gallery.
				if (numSsImages > 0) {
					// insert video clip at index 0 to item list
					RssItem.Thumbnail tbVideo = CollectionsKt.getOrNull(videoClip.getMediaThumbnails(), 0);
					String tbVideoUrl = tbVideo != null ? tbVideo.getUrl() : null;
					// Type 1 marks the video slide for SlideshowViewHolder.setItems and onClick.
					ssItems.add(0, new SlideshowView.Item(1, tbVideoUrl, videoClip));
					items.add(Pair.create(VIDEO_GALLERY_ITEM, ssItems));
				}
				else {
					RssItem.Thumbnail tbVideo = CollectionsKt.getOrNull(videoClip.getMediaThumbnails(), 0);
					String tbVideoUrl = tbVideo != null ? tbVideo.getUrl() : null;
					items.add(Pair.create(VIDEO_ITEM, Collections.singletonList(
						new SlideshowView.Item(1, tbVideoUrl, videoClip)
					)));
				}
			}
			else {
				if (ssItems.size() > 0) {
					items.add(Pair.create(IMAGE_GALLERY_ITEM, ssItems));
				}
			}
			items.add(Pair.create(Integer.valueOf(TITLE_SUBTITLE_ITEM), article));
			items.add(Pair.create(Integer.valueOf(ARTICLE_CONTENT_ITEM), article));
			// A new loader for the article link, so the next finished page load can append
			// recommendations once.
			recommendationLoader = new RecommendationLoader(article.getLink());
			notifyDataSetChanged();
			(new WidgetFetchTask(activity, article.getStoryId())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * True as soon as any web holder reports an inline ad on screen.
		 */
		public boolean shownInlineAds() {
			for (WebContentViewHolder holder : htmlHolders) {
				if (holder.shownInlineAds()) {
					return true;
				}
			}
			return false;
		}

		private static class RecommendationViewHolder extends RecyclerView.ViewHolder {
			RecommendationViewHolder(View v) {
				super(v);
			}
		}

		/**
		 * Forwards recommendation clicks to the host when it implements the listener; otherwise
		 * they are dropped.
		 */
		private class RecommendationClickForwarder implements BannerAdListener {
			@Override
			public void onRecommendationClicked(String url) {
				// forward the event from the adapter to the activity
				if (activity instanceof BannerAdListener) {
					((BannerAdListener)activity).onRecommendationClicked(url);
				}
			}
		}

		/**
		 * Adds the recommendation item once, when
		 * the web content has finished loading.
		 */
		private class RecommendationLoader implements Runnable {

			private String recommendationSource;
			/**
			 * Guards against the page progress reaching 100 more than once.
			 */
			private boolean started = false;

			public RecommendationLoader(String recommendationSource) {
				this.recommendationSource = recommendationSource;
			}

			@Override
			public void run() {
				if (started) {
					return;
				}

				started = true;

				AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
				RecommendationConfig config = appConfig.recommendation;
				if (appConfig.recommendationEnabled()) {
					RecommendationConfig.RecommendationProvider provider = config.getDefaultProvider();
					if (provider != null) {
						// Recorded before the append, so it equals the new row's index. For
						// example, with gallery, title and body rows it is 3.
						recommendationStartPosition = items.size();
						// Provider names are matched ignoring case. Any other name appends
						// nothing, but the run still counts as used.
						if (provider.name.equalsIgnoreCase("taboola")) {
							items.add(Pair.create(TABOOLA_ITEM, recommendationSource));
							notifyItemInserted(items.size() - 1);
						}
						else if (provider.name.equalsIgnoreCase("revContent")) {
							items.add(Pair.create(REVCONTENT_ITEM, recommendationSource));
							notifyItemInserted(items.size() - 1);
						}
					}
				}
			}
		}

		/**
		 * Hosts one web view with a video-capable chrome client. Progress reaching 100 triggers
		 * the completion callback, and the page reports inline-ad positions through a script
		 * bridge named FrnNative.
		 */
		public class WebContentViewHolder extends RecyclerView.ViewHolder {

			public final VideoEnabledWebView webView;
			private final VideoChromeClient chromeClient;

			private Runnable completeCallback;
			/**
			 * Top and bottom of the inline ad in pixels relative to the web view; null until the
			 * page reports them.
			 */
			private int[] inlineAdBounds;

			private final WebViewClient webViewClient = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Context c = view.getContext();
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						c.startActivity(intent);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(c, R.string.frn_error_message_unable_to_open_ad, Toast.LENGTH_SHORT).show();
					}
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {

					// On Lollipop and newer this hook returns at once. On older versions each
					// resource load is scanned for an ad click-through parameter.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						return;

					Context c = view.getContext();
					// open an ad click-through url in an external app
					final String ctSearchString = "adurl";
					if (!url.contains(ctSearchString)) {
						return;
					}
					final String ctPrefix = "adurl";
					// The URL is split on "&", and the first parameter starting with the prefix
					// has the key and "=" removed, so "adurl=X" yields "X". The value is used
					// without URL decoding.
					String[] params = url.split("&");
					for (String p : params) {
						if (p.startsWith(ctPrefix)) {
							// remove parameter key and '='
							final String adUrl = p.substring(ctPrefix.length() + 1, p.length());
							try {
								if (StringUtils.isNotBlank(adUrl)) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
									view.getContext().startActivity(intent);
								}
								// The resource load is stopped even when the extracted value is
								// blank.
								view.stopLoading();
							}
							catch (ActivityNotFoundException e) {
								Toast.makeText(c, R.string.frn_error_message_unable_to_open_ad, Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				}
			};

			@SuppressLint("SetJavaScriptEnabled")
			public WebContentViewHolder(View v) {
				super(v);
				webView = (VideoEnabledWebView) v.findViewById(R.id.frn_web_view);
				webView.setWebViewClient(webViewClient);
				// Exposes ScriptBridge to page scripts under this name; only its
				// JavascriptInterface-annotated methods can be called.
				webView.addJavascriptInterface(new ScriptBridge(), "FrnNative");

				// Fullscreen video from the page is shown in the activity's web-video layout.
				ViewGroup videoLayout = (ViewGroup) activity.findViewById(R.id.layout_web_view_video);
				chromeClient = new VideoChromeClient(webView, videoLayout, null, webView) {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The callback runs only while the page is visible, so off-screen pages do
						// not append recommendations; the loader itself ignores repeat calls.
						if (newProgress == 100 && completeCallback != null && userVisible) {
							completeCallback.run();
						}
					}
				};
				webView.setWebChromeClient(chromeClient);
				chromeClient.setOnToggledFullscreen(
					new VideoChromeClient.FullscreenToggleListener() {
						@Override
						public void toggledFullscreen(boolean fullscreen) {
							// Lets the activity switch its layout into or out of fullscreen around
							// video played by the page.
							activity.activateFragmentFullscreen(fullscreen);
						}
					}
				);

				WebSettings settings = webView.getSettings();
				// JavaScript must be on for the injected scripts and the FrnNative bridge; DOM
				// storage is enabled as well.
				settings.setJavaScriptEnabled(true);
				settings.setDomStorageEnabled(true);
			}

			public void setCompleteCallback(Runnable completeCallback) {
				this.completeCallback = completeCallback;
			}

			/**
			 * Returns {@code true} when part of an inline ad lies within the list's visible height.
			 */
			public boolean shownInlineAds() {
				if (inlineAdBounds == null)
					return false;

				ViewGroup parent = (ViewGroup) itemView.getParent();
				if (parent == null) {
					return false;
				}

				int listHeight = parent.getHeight();
				// The offsets are added to the row's top in the list. For example, a row at top
				// -500 with ad bounds 600 to 850 gives 100 to 350, which counts as shown when the
				// list is taller than 100.
				int top = itemView.getTop() + inlineAdBounds[0];
				int bottom = itemView.getTop() + inlineAdBounds[1];
				return bottom > 0 && listHeight > top;
			}

			public class ScriptBridge {

				/**
				 * The web view calls this from its own bridge thread. The method stores the bounds
				 * and posts the banner update to the main looper, because views may only be
				 * touched there.
				 */
				@JavascriptInterface
				public void onInlineAdsFound(int top, int bottom) {
					// convert the reported positions to pixels
					float density = Resources.getSystem().getDisplayMetrics().density;
					// With density 2.0, reported positions 100 and 300 become 200 and 600.
					inlineAdBounds = new int[] { (int) (top * density), (int) (bottom * density) };

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (bannerController != null)
								bannerController.updateBannerAdVisibility();
						}
					});
				}

				@JavascriptInterface
				public void onImageClick(String url) {
				}
			}

		}

		/**
		 * Plays one clip in the shared video view inflated from the stub above the list. The close
		 * listener is called when the user dismisses the video with the exit button.
		 */
		private class InlineVideoPlayer implements View.OnClickListener {

			private FullscreenCloseListener closeListener;
			private View exitButton;

			private final VideoClip clip;
			private final Section section;
			private DetailedStoryFragment fragment;

			public InlineVideoPlayer(Section section, VideoClip clip, DetailedStoryFragment fragment) {
				this.section = section;
				this.clip = clip;
				this.fragment = fragment;
			}

			/**
			 * Releases the player only when it reports state 4 or 5. It then always notifies the
			 * listener, hides the view and aborts pending ad calls.
			 */
			private void dismissVideo() {
				if (videoView.getPlayerState() == 4
						|| videoView.getPlayerState() == 5) {
					videoView.release();
				}
				closeListener.onClose();
				videoView.setVisibility(View.GONE);
				videoView.abortAdCalls();
			}

			private void showVideo() {
				// A stub can inflate only once, so the view is created and wired on the first play
				// and reused afterwards. Its height is the 16:9 height from DisplayUtils.
				if (videoView == null) {
					int videoPlayerHeight = DisplayUtils.get16by9AspectRatioHeight();
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, videoPlayerHeight);
					videoStub.setLayoutParams(params);
					videoView = (FranklyVideoView) videoStub.inflate();
					exitButton = videoView.findViewById(R.id.frn_exit_button);
					exitButton.setOnClickListener(this);
					// Fullscreen transitions are reported as screen views: closing tracks the
					// article again, and opening tracks the clip.
					videoView.setFullScreenListener(new FranklyVideoView.FullScreenListener() {
						@Override
						public void onCloseFullScreen() {
							if (article != null) {
								AnalyticsTracker.trackScreenViewArticle(article.getStoryId(), article.getTitle());
							}
						}

						@Override
						public void onOpenFullScreen() {
							if (article != null) {
								String clipId = String.valueOf(clip.getId());
								//noinspection ConstantConditions
								String clipTitle = clip.getTitle();
								AnalyticsTracker.trackScreenViewVideo(clipId, clipTitle);
							}
						}
					});
				}
				videoView.setVisibility(View.VISIBLE);
				FranklyVideoView.VideoWrapper videoWrapper = new FranklyVideoView.VideoWrapper(clip);
				// A stored stop position above zero makes the clip resume from there; zero starts
				// it fresh.
				videoWrapper.setStartTime(fragment.getVideoStopPosition());
				videoWrapper.setResume(fragment.getVideoStopPosition() > 0);
				boolean isPortrait = fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
				videoView.setStartPlayByTap();
				// The display mode is 0 in portrait and 2 otherwise, and the ad target comes from
				// getAdTarget.
				videoView.initialize(videoWrapper, section, isPortrait ? 0
					: 2, true, false,
					false, "hero", getAdTarget());
				videoView.enableFullscreenButtonNoVideoActivity();
				if (section != null) {
					String sectionTitle = section.title;
				}
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.frn_exit_button) {
					dismissVideo();
				}
			}

			public void play(FullscreenCloseListener closeListener) {
				this.closeListener = closeListener;
				showVideo();
			}
		}

		private interface FullscreenCloseListener {
			void onClose();
		}

		/**
		 * Wraps a paged view of items.
		 */
		private class SlideshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public final SlideshowView slideshow;
			public final CirclePageIndicator pageIndicator;
			protected List<SlideshowView.Item> items;
			/**
			 * True when the first item is the video slide. The slideshow activity receives only
			 * the images, so the two indices differ by one.
			 */
			private boolean hasPreviewItem = false;
			public InlineVideoPlayer inlineVideo;
			private VideoClip videoClip;
			private DetailedStoryFragment fragment;

			public SlideshowViewHolder(View v, DetailedStoryFragment fragment) {
				super(v);
				slideshow = (SlideshowView) v.findViewById(R.id.frn_view_image_slide_show);
				slideshow.setOnClickListener(this);
				pageIndicator = (CirclePageIndicator) v.findViewById(R.id.frn_page_indicator);
				//noinspection ConstantConditions
				pageIndicator.setMaxNumberOfCircles(15);
				pageIndicator.setViewPager(slideshow.getViewPager());
				this.fragment=fragment;
			}

			public VideoClip getVideoClip() {
				return videoClip;
			}

			@Override
			public void onClick(View v) {
				// A tap either plays the current slide inline when it has type 1, or opens the
				// slideshow activity for the images. While the video view reports state 4, a new
				// tap is ignored. Paging is disabled during inline playback and turned back on by
				// the close listener.
				int selIndex = slideshow.getViewPager().getCurrentItem();
				SlideshowView.Item selItem = items.get(selIndex);
				if (selItem.getType() == 1) {
					// click on video entry, play it inline
					FranklyVideoView vv = DetailedStoryAdapter.this.getVideoView();
					if (vv != null && vv.getPlayerState() == 4) {
						return;
					}
					videoClip = selItem.getVideoClip();
					inlineVideo = new InlineVideoPlayer(section, videoClip, fragment);
					inlineVideo.play(new FullscreenCloseListener() {
						@Override
						public void onClose() {
							activity.activateFragmentFullscreen(false);
							slideshow.getViewPager().setPagingEnabled(true);
						}
					});
					slideshow.getViewPager().setPagingEnabled(false);
				}
				else {
					// click on slide show entry, play it in slide show activity
					int numItems = items.size();
					List<SlideshowView.Item> slideshowItems = new ArrayList<>(numItems);
					for (int c = 0; c < numItems; c++) {
						SlideshowView.Item item = items.get(c);
						if (item.getType() == 0)
							slideshowItems.add(item);
					}
					if (hasPreviewItem)
						selIndex--;
					String sectionTitle = section != null ? section.title : "unknown";
					Intent intent = ImageSlideShowActivity.newIntent(v.getContext(), article.getTitle(), sectionTitle,
							slideshowItems, selIndex, 1,
							article.getStoryId(), article.getAffiliateNumber());
					// Started through the fragment, so the result with the final page comes back
					// to DetailedStoryFragment.onActivityResult.
					fragment.startActivityForResult(intent, REQUEST_IMAGE_VIEWER);
				}
			}

			public void setItems(List<SlideshowView.Item> items) {
				this.items = items;
				// The page indicator is shown only when there is more than one item.
				hasPreviewItem = items.size() > 0 && items.get(0).getType() == 1;
				slideshow.setItems(items);
				pageIndicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
			}

			public void setPageIndicatorIndex(int index) {
				pageIndicator.setCurrentItem(index);
			}
		}

		/**
		 * Shows the widget's images in a scrolling list; a tap opens all of them in the slideshow
		 * activity at the tapped image.
		 */
		private class WidgetSlideshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public final WidgetSlideshowView slideshow;
			public final CirclePageIndicator pageIndicator;
			protected List<Article.Image> images;

			public WidgetSlideshowViewHolder(View v, ViewGroup parent) {
				super(v);
				slideshow = (WidgetSlideshowView) v.findViewById(R.id.frn_widget_slideshow_view);
				pageIndicator = (CirclePageIndicator) v.findViewById(R.id.frn_page_indicator);
				//noinspection ConstantConditions
				pageIndicator.setMaxNumberOfCircles(15);
				slideshow.setOnClickListener(this);
				// 16:9 height from the parent's width
				ViewGroup.LayoutParams lp = slideshow.getLayoutParams();
				// The height is nine sixteenths of the parent's width at creation time; for
				// example, a width of 1080 gives 607 after integer division.
				int pWidth = parent.getWidth();
				int itemHeight = pWidth * 9 / 16;
				lp.height = itemHeight;
				slideshow.setLayoutParams(lp);
				pageIndicator.setRecyclerView(slideshow);
			}

			/*
			 * @see View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				// The index is the adapter position of the child found under the centre point
				// computed from the clicked view's bounds.
				int visibleCenterX = (v.getLeft() + v.getRight()) / 2;
				int visibleCenterY = (v.getTop() + v.getBottom()) / 2;
				View view = slideshow.findChildViewUnder(visibleCenterX, visibleCenterY);
				int index = slideshow.getChildAdapterPosition(view);

				int numItems = images.size();
				List<SlideshowView.Item> slideshowItems = new ArrayList<>(numItems);

				for (int c = 0; c < numItems; c++) {
					Article.Image image = images.get(c);
					// Every widget image becomes an image item with its title, caption and credit.
					// The activity gets mode 2 here, against 1 for the article gallery.
					slideshowItems.add(new SlideshowView.Item(
						0, image.getWnUrl(), null, image.getWnTitle(),
						image.getWnCaption(), image.getWnCredit()
					));
				}

				String sectionTitle = section != null ? section.title : "unknown";
				Intent intent = ImageSlideShowActivity.newIntent(v.getContext(), article.getTitle(), sectionTitle,
						slideshowItems, index, 2,
						article.getStoryId(), article.getAffiliateNumber());
				fragment.startActivityForResult(intent, REQUEST_IMAGE_VIEWER);
			}

			public void setWnImages(List<Article.Image> items) {
				this.images = items;
				slideshow.setWnImages(items);
				pageIndicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
			}
		}

		private class TitleViewHolder extends RecyclerView.ViewHolder {

			public final TextView categoryPill;
			public final TextView title;
			public final TextView author;
			public final TextView updatedDate;
			public final TextView publishedDate;

			public TitleViewHolder(View v) {
				super(v);
				categoryPill = (TextView) v.findViewById(R.id.frn_text_category_pill);
				// Brand colors are applied at creation; binding may override the background for
				// breaking-news sections.
				categoryPill.setBackgroundColor(categoryColor);
				categoryPill.setTextColor(categoryTextColor);
				title = (TextView) v.findViewById(R.id.frn_title);
				author = (TextView) v.findViewById(R.id.frn_author_name);
				updatedDate = (TextView) v.findViewById(R.id.frn_updated_date);
				publishedDate = (TextView) v.findViewById(R.id.frn_published_date);

				categoryPill.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a valid route the pill opens the section's route.
						if(section != null && section.hasValidRoute()) {
							AppRouteManager.INSTANCE.navigate(v.getContext(), section.route, section);
						}
						else {
							// close the current screen as the default back action
							activity.finish();
						}
					}
				});
			}
		}

		/**
		 * Fetches the widget article for the story ID off the main thread. When it has images, one
		 * widget row is inserted right after the title row.
		 */
		private class WidgetFetchTask extends AsyncTask<Void, Void, Article> {

			private final Context ctx;
			private final String storyId;

			public WidgetFetchTask(Context c, String storyId) {
				ctx = c;
				this.storyId = storyId;
			}

			@Override
			protected Article doInBackground(Void... params) {
				return FeedFetcher.fetchWidget(ctx, storyId);
			}

			@Override
			protected void onPostExecute(Article article) {
				super.onPostExecute(article);
				// A null result or a display size of 123 leaves the rows unchanged.
				if (article == null || article.getDisplaySize() == 123) {
					return;
				}
				List<Article.Image> imgs = article.getWnImages();
				if (imgs == null || imgs.isEmpty()) {
					return;
				}
				// insert the widget slideshow after the title item
				ListIterator<Pair<Integer, Object>> li = items.listIterator();
				// If the title row is gone, as after clear, nothing is inserted.
				while (li.hasNext()) {
					Pair<Integer, Object> p = li.next();
					if (p.first == DetailedStoryAdapter.TITLE_SUBTITLE_ITEM) {
						li.add(Pair.create(DetailedStoryAdapter.WIDGET_SLIDESHOW, imgs));
						// ListIterator.add places the row right after the title, so previousIndex
						// is the new row's index. For example, a title at index 1 gives 2.
						notifyItemInserted(li.previousIndex());
						break;
					}
				}
			}
		}
	}

	/**
	 * Fetches an uncached item in the background while the loading view shows. It then renders an
	 * article, or loads the link as a web page for any other result, including a failed fetch.
	 */
	private class ItemFetchTask extends AsyncTask<Void, Void, RssItem> {

		private final String storyLink;

		public ItemFetchTask(String storyLink) {
			this.storyLink = storyLink;
		}

		@Override
		protected RssItem doInBackground(Void... params) {
			FragmentActivity c = getActivity();
			RssItem rssItem;
			try {
				// Blocks this worker thread on the fetch's result; any exception, including an
				// interruption, becomes a null item.
				rssItem = FeedFetcher.submitFetchItem(c, storyLink).get();
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to get item.", e);
				rssItem = null;
			}
			return rssItem;
		}

		@Override
		protected void onPostExecute(RssItem rssItem) {
			super.onPostExecute(rssItem);
			// The loading view is hidden in every outcome.
			loadingView.setVisibility(View.GONE);
			if (rssItem instanceof Article) {
				article = (Article) rssItem;
				adapter.showArticle(article);
				AnalyticsTracker.trackStoryOpen(
					rssItem.getTitle(), getSectionName(), rssItem.getStoryId(), entryMethod, rssItem.getAffiliateNumber());
				// The screen view is tracked here too, whereas the cached path leaves it to
				// onStart and setUserVisibleHint.
				AnalyticsTracker.trackScreenViewArticle(rssItem.getStoryId(), rssItem.getTitle());
			}
			else if (storyLink != null) {
				adapter.loadArticleWebPage(storyLink);
				AnalyticsTracker.trackStoryOpen(
					storyLink, getSectionName(), "unknown", entryMethod, "unknown");

				// A web-page fallback is tracked with story ID "0" and an unknown title.
				AnalyticsTracker.trackScreenViewArticle("0", "unknown");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the loading view shows while the
			// fetch runs.
			loadingView.setVisibility(View.VISIBLE);
		}
	}

}
