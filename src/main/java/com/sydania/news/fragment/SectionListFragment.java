/*
 * Shows a scrolling, mixed-type list built from configured sections: news feeds, carousels,
 * category blocks, video, closings, severe weather alerts, a daily forecast and ads. A background
 * task first submits one fetch per section. It then waits on each result in section order and
 * publishes it to the UI thread, where rows are appended to StoryAdapter. The adapter turns each
 * section's layout type into numeric view types and places a native ad after a configured number
 * of content rows. It also tracks one video view as the one currently playing. Reloads come from
 * swipe-to-refresh, local broadcasts and an age check on resume. onCreateView must assign the
 * list, progress bar and refresh layout before onActivityCreated wires them up.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.R;
import com.sydania.news.ads.banner.AdViewFactory;
import com.sydania.news.ads.banner.BannerAdView;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.SevereWeatherAlertActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.api.response.ClosingsResponse.Closing;
import static com.sydania.news.locale.LocaleManager.LocaleUtils;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Section;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.WeatherConfig;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.ui.AdTargetHelper;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NewsItemUtils;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.user.LiveStream;
import com.sydania.news.weather.DailyForecastBlock;
import com.sydania.news.widget.CategoryCarouselView;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.FranklyVideoView.VideoWrapper;
import com.sydania.news.widget.NewsItemHeroCarouselView;
import com.sydania.news.widget.list.CategoryViewHolder;
import com.sydania.news.widget.list.HeroStoryViewHolder;
import com.sydania.news.widget.list.NativeAdAdapter;
import com.sydania.news.widget.list.NewsStoryViewHolder;
import com.google.android.gms.ads.AdSize;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Owns the RecyclerView, its StoryAdapter and the section load tasks. Two static flags are shared
 * by every instance in the process: coldLaunch and reloadInlineAdPending.
 */
public final class SectionListFragment extends Fragment {
    /**
     * Wall-clock time in milliseconds of the most recent published section. Zero means nothing has
     * loaded yet, and checkAutoRefresh then never triggers a reload.
     */
    private long lastLoadTime = 0;

    /**
     * Stays true until the first load task of any instance finishes. While true, the inline ad
     * section is fetched only if its trigger events contain "cold-launch"; afterwards they must
     * contain "refresh".
     */
    private static boolean coldLaunch = true;
    /**
     * Set from outside through setReloadContentInlineAdPending and consumed once by
     * StoryAdapter.reloadContentPageInlineAd during onResume.
     */
    private static boolean reloadInlineAdPending = false;

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private StoryAdapter adapter;
    private RecyclerView recyclerView;
    private Picasso picasso;
    private List<Section> sections;
    /**
     * True from reloadSections until the first section of the new load is published. At that point
     * the adapter is cleared, so old rows stay visible until fresh data arrives. While true, the
     * progress bar is not shown.
     */
    private boolean refreshRequested;

    /**
     * A section with no subsections (null or empty) is shown on its own. Otherwise only its
     * subsections are listed, not the parent; for example, a section with three subsections yields
     * a three-element list.
     */
    public static SectionListFragment newInstance(Section section) {
        ArrayList<Section> sections = new ArrayList<>();

        //If a section doesn't have subsections. wrap that section in sections collection when passing into fragment.
        if (section.subsections == null || section.subsections.size() == 0) {
            sections.add(section);
        } else {
            sections.addAll(section.subsections);
        }
        return newInstance(sections);
    }

    public static SectionListFragment newInstance(ArrayList<Section> sections) {
        return SectionListFragment.newInstance(sections, false);
    }

    /**
     * Puts the sections and the home-page flag into the fragment arguments, so they are restored
     * when the fragment is recreated; onActivityCreated reads them back.
     */
    public static SectionListFragment newInstance(ArrayList<Section> sections, boolean isHomePage) {
        SectionListFragment fragment = new SectionListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arg_sections", sections);
        args.putBoolean("arg_is_home_page", isHomePage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads only after at least one load has finished, and only when the elapsed time is
     * strictly greater than the configured threshold. Example: with a threshold of 300000 ms and a
     * last load 400000 ms ago, the sections reload; at exactly 300000 ms they do not.
     */
    private void checkAutoRefresh() {
        if (lastLoadTime > 0) {
            // check if we should auto refresh news items
            AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            final long refreshThreshold = appConfig.getNewsAutoRefreshThresholdMilliSec();
            long timeSinceLastRun = System.currentTimeMillis() - lastLoadTime;
            if (timeSinceLastRun > refreshThreshold) {
                Log.i("MultiLayoutStoryLstFrag", "Refreshing news automatically after " + timeSinceLastRun + " milliseconds");
                reloadSections();
            }
        }
    }

    /**
     * Formats a millisecond timestamp as weekday, month, day and time. The localized "at" string
     * is inserted as a quoted literal between the date and the hour. The text must contain a comma
     * followed by at least four characters.
     */
    private static String formatTimestamp(long timestamp) {
        var context = App.getContext();
        var dt = context.getString(R.string.frn_at);
        var pattern = String.format("EEEE, MMM d'%s'h:mm a", dt);
        var format = new SimpleDateFormat(pattern, LocaleUtils.getLocale());
        var closingTimestamp = format.format(new Date(timestamp));
        // upper-case the abbreviated month after the comma
        int commaPos = closingTimestamp.indexOf(',');
        var substring = closingTimestamp.substring(commaPos, commaPos + 5);
        var capsSubstring = substring.toUpperCase();
        return closingTimestamp.replace(substring, capsSubstring);
    }

    /**
     * Blocks autoplay only when three things hold: the video type is 0, the section is non-null
     * and the section shows ads. A null section or a non-zero type always allows autoplay.
     */
    private static boolean canAutoPlay(VideoWrapper videoWrapper, Section section) {
        boolean videoHasInlineAd = videoWrapper.getVideoType() == 0;
        return !videoHasInlineAd || section == null || !section.showAds();
    }

    /**
     * Native ads are cleared and a new load task starts at once. Existing rows are removed only
     * when the first new section arrives, in SectionLoadTask.onSectionLoaded.
     */
    private void reloadSections() {
        refreshRequested = true;
        adapter.clearAds();
        // The thread pool executor lets this task run without queuing behind other AsyncTasks on
        // the default serial executor.
        new SectionLoadTask(sections).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Load weather for this view if we are in Homepage
        FragmentActivity activity = getActivity();
        if (activity instanceof FranklyNewsActivity) {
            ((FranklyNewsActivity) activity).loadWeather ( true );
        }
    }

    /**
     * Only stores the flag; the reload it asks for happens on the next onResume of a fragment
     * whose adapter has an inline ad section.
     */
    public static void setReloadContentInlineAdPending(boolean inlineAdPending) {
        SectionListFragment.reloadInlineAdPending = inlineAdPending;
    }

    /**
     * Runs after onCreateView, so recyclerView and refreshLayout are already set. The adapter is
     * created here, which is why onPause and onResume rely on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity();
        picasso = Picasso.with(context);

        final Bundle arguments = getArguments();
        sections = arguments.getParcelableArrayList("arg_sections");
        // The home-page flag is read but its value is not kept.
        arguments.getBoolean("arg_is_home_page");

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new StoryAdapter(context, SectionListFragment.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Drives autoplay as video rows move on and off screen. Video rows are recognised by a
        // VideoClip object in the row's tag, set in VideoClipHolder.setVideoClip.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                final Object tag = child.getTag();
                if (tag != null && tag instanceof VideoClip) {
                    final FranklyVideoView videoView = child.findViewById(R.id.frn_video_view);
                    // Increments videoAttachedCount before the check below, so the count already
                    // includes this row.
                    adapter.notifyVideoAttached(videoView);
                    VideoClip videoClip = (VideoClip) tag;
                    videoView.setPlayerManager(adapter);
                    VideoWrapper videoWrapper = new VideoWrapper(videoClip);
                    // The section is stored as a second tag keyed by the frn_video_view id; it may
                    // be null, which canAutoPlay and the ad target both allow.
                    Section section = (Section) child.getTag(R.id.frn_video_view);
                    boolean enableAutoPlay = canAutoPlay(videoWrapper, section);
                    String targetValue = section != null ? AdTargetHelper.getAdTarget(section) : null;
                    // When this is the only attached video (count 1), it becomes the current video
                    // and is resumed with the third argument true. With two or more attached, it
                    // is resumed with that argument false, and the scroll listener decides which
                    // one becomes current.
                    if (adapter.videoAttachedCount < 2) {
                        adapter.setCurrentlyPlayingVideoView(videoView);
                        videoView.resume(videoWrapper, 0, true, true, enableAutoPlay, targetValue);
                    } else {
                        videoView.resume(videoWrapper, 0, false, true, enableAutoPlay, targetValue);
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                final Object tag = child.getTag();
                if (tag != null && tag instanceof VideoClip) {
                    adapter.notifyVideoDetached();
                    final View videoView = child.findViewById(R.id.frn_video_view);
                    FranklyVideoView.class.cast(videoView).release();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Works only when two or more video rows are attached. When scrolling changes state,
            // the first completely visible row is checked; if it is a video row (view type 6), its
            // player becomes current. That switch pauses the previous player and resumes this one.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter.videoAttachedCount >= 2) {
                    int firstCompletelyVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // findFirstCompletelyVisibleItemPosition returns a negative value when no row
                    // is fully visible, and that case is skipped.
                    if (firstCompletelyVisiblePos >= 0) {
                        int type = adapter.getItemViewType(firstCompletelyVisiblePos);
                        switch (type) {
                            case 6:
                                View view = layoutManager.findViewByPosition(firstCompletelyVisiblePos);
                                FranklyVideoView videoView = view.findViewById(R.id.frn_video_view);
                                adapter.setCurrentlyPlayingVideoView(videoView);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Swipe-to-refresh uses the same path as broadcasts and auto-refresh. The spinner is
        // stopped by the load task.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadSections();
            }
        });
        // First load: refreshRequested is still false, so the progress bar shows until the first
        // section arrives.
        new SectionLoadTask(sections).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request code 200 returns a stopped video position, stored by URL so
     * resumeCurrentlyPlayingVideoView can continue from it. Any other code goes to the default
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                FranklyVideoView.VideoTimestamp timestamp =
                        data.getParcelableExtra("arg_stop_position");
                adapter.stopTimestamps.put(timestamp.url, timestamp.position);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any "broadcast_update_closings" local broadcast reloads every section, not only the closings
     * row.
     */
    private final BroadcastReceiver closingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadSections();
        }
    };

    /**
     * A "broadcast_update_weather" local broadcast also reloads every section.
     */
    private final BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadSections();
        }
    };

    /**
     * Both receivers are registered with the activity's LocalBroadcastManager here and
     * unregistered in onDestroy, matching the fragment's create and destroy lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closingsReceiver, new IntentFilter("broadcast_update_closings"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(weatherReceiver, new IntentFilter("broadcast_update_weather"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and looks up views; wiring waits until onActivityCreated, once
        // the arguments and activity context are used.
        View rootView = inflater.inflate(R.layout.frn_fragment_homepage, container, false);

        recyclerView = rootView.findViewById(R.id.frn_section_recycler_view);
        progressBar = rootView.findViewById(R.id.frn_progress_bar_loading);
        refreshLayout = rootView.findViewById(R.id.layout_refresh);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(weatherReceiver);
    }

    /**
     * Saves the playing video's position when the view asks for it, then releases the player
     * before the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        adapter.pauseCurrentlyPlayingVideoView();
    }

    /**
     * The steps run in a set order. A stale list reloads first, then the current video resumes,
     * then a pending inline ad is reloaded or inserted.
     */
    @Override
    public void onResume() {
        super.onResume();

        // check if news data should be auto refreshed.
        checkAutoRefresh();

        //resume video playback
        adapter.resumeCurrentlyPlayingVideoView();

        // reload inline ad
        adapter.reloadContentPageInlineAd();
    }

    /**
     * This hint can arrive before onActivityCreated has created the adapter, hence the null check.
     * Afterwards, visibility changes resume or pause the current video.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (adapter != null) {
            if (isVisibleToUser) {
                adapter.resumeCurrentlyPlayingVideoView();
            } else {
                adapter.pauseCurrentlyPlayingVideoView();
            }
        }
    }

    /**
     * Concrete load task that turns each published section into adapter rows. itemCount counts the
     * closings, severe weather and forecast rows added; once the task ends, that count becomes the
     * inline ad's insertion index.
     */
    private class SectionLoadTask extends SectionFetchTask {
        private int itemCount = 0;

        public SectionLoadTask(List<Section> sections) {
            super(sections);
        }

        @Override
        protected void onPreExecute() {
            System.currentTimeMillis();
            if (!refreshRequested) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onSectionLoaded(Section section, Object data) {
            lastLoadTime = System.currentTimeMillis();
            if (refreshRequested) {
                refreshRequested = false;
                adapter.clear();
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // Inline ad, carousel and block sections need no fetched data; the other types add
            // rows only when their data is non-empty.
            switch (section.layoutType) {
                case "contentPageInlineAd":
                    adapter.addSection(section, null);
                    break;
                case "heroCarousel":
                case "categoryBlock":
                case "categoryCarousel":
                    adapter.addSection(section, null);
                    break;
                case "itemVerticalList":
                    List<RssItem> items = (List<RssItem>) data;
                    // Items from a slideshow feed are marked before being added, so their rows are
                    // flagged as slideshows.
                    if (section.hasSlideshowFeed()) {
                        if (items != null) {
                            for (RssItem item : items) {
                                item.setIsSlideshow(true);
                            }
                        }
                    }
                    if (items != null && items.size() > 0) {
                        adapter.addSection(section, items);
                    }
                    break;
                case "videoBlock":
                    // A clips feed arrives as a list, possibly empty, and only its first clip gets
                    // a row. Otherwise the data is a LiveStream, because doInBackground publishes
                    // these sections only with a non-null stream.
                    boolean isClipsFeed = section.video.hasVideoClipsFeed();
                    if (isClipsFeed) {
                        List<VideoClip> videoClips = (List<VideoClip>) data;
                        if (videoClips != null && videoClips.size() > 0) {
                            // clips view - place one clip on the screen
                            if (videoClips.get(0) instanceof VideoClip) {
                                adapter.addSection(section, videoClips.get(0));
                            }
                        }
                    } else {
                        LiveStream liveStream = (LiveStream) data;
                        liveStream.setPlaceholderImageUrl(section.video.placeholderImageUrl);
                        adapter.addSection(section, liveStream);
                    }
                    break;
                case "closingsAlert":
                    // doInBackground replaces a null closings result with an empty list, so size()
                    // is always callable here; an empty list adds no row.
                    List<Closing> closings = (List<Closing>) data;
                    if (closings.size() > 0) {
                        adapter.addSection(section, data);
                        itemCount++;
                    }
                    break;
                case "severeWeatherAlert":
                    // Alerts are split into up to four rows, always in the order warning, watch,
                    // advisory, other. Example: two warnings and one advisory give two rows and
                    // add 2 to itemCount. Each row's holder reads its category from the first
                    // alert.
                    List<WeatherAlert> alerts = (List<WeatherAlert>) data;

                    // split up the alerts by category
                    List<WeatherAlert> warningAlerts = new ArrayList<>();
                    List<WeatherAlert> watchAlerts = new ArrayList<>();
                    List<WeatherAlert> advisoryAlerts = new ArrayList<>();
                    List<WeatherAlert> otherAlerts = new ArrayList<>();
                    for (int i = 0, l = alerts.size(); i < l; i++) {
                        WeatherAlert alert = alerts.get(i);
                        switch (alert.getCategory()) {
                            case "warning":
                                warningAlerts.add(alert);
                                break;
                            case "watch":
                                watchAlerts.add(alert);
                                break;
                            case "advisory":
                                advisoryAlerts.add(alert);
                                break;
                            default:
                                otherAlerts.add(alert);
                        }
                    }
                    if (warningAlerts.size() > 0) {
                        adapter.addSection(section, warningAlerts);
                        itemCount++;
                    }
                    if (watchAlerts.size() > 0) {
                        adapter.addSection(section, watchAlerts);
                        itemCount++;
                    }
                    if (advisoryAlerts.size() > 0) {
                        adapter.addSection(section, advisoryAlerts);
                        itemCount++;
                    }
                    if (otherAlerts.size() > 0) {
                        adapter.addSection(section, otherAlerts);
                        itemCount++;
                    }
                    break;

                case "WeatherDailyForecast":
                    // Published only with a non-null WeatherReport, so the row always has a report
                    // to bind.
                    adapter.addSection(section, data);
                    itemCount++;
                    break;
            }

            // stop refreshing once the last section has loaded
            if (lastSection != null && section.title != "default" && section.title.equals(lastSection.title)) {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SectionListFragment.coldLaunch = false;
            // set inline ad section position
            adapter.setInlineAdSectionPosition(itemCount);
            // the last section may publish nothing, so the task's end stops the indicators too
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Works in two passes on a background thread. The first submits a fetch for each section, or
     * pairs it with null when it needs no data. The second waits on each future in list order and
     * publishes the result, so rows keep the configured order whatever order the fetches finish
     * in.
     */
    private abstract class SectionFetchTask extends AsyncTask<Void, Pair<Section, Object>, Void> {
        protected final List<Section> sections;
        protected Section lastSection;

        protected SectionFetchTask(List<Section> sections) {
            this.sections = sections;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // build a list of task futures for the response
            List<Pair<Section, Future<?>>> futures = new ArrayList<>();
            for (Section section : sections) {
                switch (section.layoutType) {
                    case "contentPageInlineAd":
                        // The inline ad section is recorded even when ads are off or no trigger
                        // event matches, so reloadContentPageInlineAd can insert it later.
                        adapter.setInlineAdSection(section);
                        Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
                        if (CommonUtils.isAdEnabled(advertising)) {
                            Advertising.ContentPageInlineAd inlineAd = advertising.contentPageInlineAd;
                            // Which trigger event applies depends on coldLaunch: "cold-launch"
                            // before any task in the process has finished, "refresh" afterwards.
                            // With a null inline ad config, nothing is queued.
                            if (coldLaunch) {
                                if (inlineAd != null && inlineAd.triggerEvents.contains("cold-launch")) {
                                    futures.add(Pair.create(section, null));
                                }
                            } else {
                                if (inlineAd != null && inlineAd.triggerEvents.contains("refresh")) {
                                    futures.add(Pair.create(section, null));
                                }
                            }
                        }
                        break;
                    case "heroCarousel":
                    case "categoryCarousel":
                    case "categoryBlock":
                        futures.add(Pair.create(section, null));
                        break;
                    case "itemVerticalList":
                        // A feed is fetched only when it has a URL, the section has a uuid to tag
                        // the fetch with, and displayCount is positive; displayCount is also the
                        // item limit.
                        final String feedUrl = section.getFeed().feedUrl;
                        final String sectionTag = section.uuid;
                        if (!TextUtils.isEmpty(feedUrl) && !TextUtils.isEmpty(sectionTag)) {
                            int maxItems = section.displayCount;
                            if (maxItems > 0) {
                                futures.add(Pair.create(section,
                                        FeedFetcher.submitFetchFeed(sectionTag, feedUrl, maxItems, 0, true)));
                            }
                        }
                        break;
                    case "videoBlock":
                        // A video section has three possible sources, checked in order: a live
                        // stream service URL, a clips feed (only one clip requested), or a plain
                        // stream URL whose active state is checked.
                        if (section.video != null) {
                            if (section.video.hasLiveStreamServiceUrl()) {
                                futures.add(Pair.create(section, FeedFetcher.submitFetchLiveStream(section.video.livestreamServiceUrl)));
                            } else if (section.video.hasVideoClipsFeed()){
                                if (!TextUtils.isEmpty(section.video.feed.feedUrl)) {
                                    futures.add(Pair.create(section,
                                            FeedFetcher.submitFetchFeed(section.uuid,
                                                    section.video.feed.feedUrl, 1, 0, true)));
                                }
                            } else {
                                futures.add(Pair.create(section,
                                        FeedFetcher.submitCheckStreamActive(section.video.streamUrl)));
                            }
                        }
                        break;
                    case "closingsAlert":
                        futures.add(Pair.create(section, FeedFetcher.submitFetchClosings()));
                        break;
                    case "severeWeatherAlert":
                        // Severe weather is fetched for the selected location using the configured
                        // default provider.
                        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
                        futures.add(Pair.create(section,
                                FeedFetcher.submitFetchSevereWeather(appConfig.getSelectedLocationSilently(),
                                        appConfig.weather.getDefaultProviderName(),
                                        App.getContext())));
                        break;
                    case "WeatherDailyForecast":
                        AppConfigManager appConfigManager = AppConfigManager.getInstance();
                        // The forecast is fetched only when weather is enabled in the app config;
                        // otherwise the section gets no future and publishes nothing.
                        if (appConfigManager.getAppConfig().weatherEnabled()) {
                            futures.add(Pair.create(section, FeedFetcher.submitFetchWeather()));
                        }
                        break;
                }
            }
            // Records the section of the last queued future; with no futures it stays null and the
            // spinner is stopped only by onPostExecute.
            int count = futures.size();
            if (count > 0) {
                lastSection = futures.get(count - 1).first;
            }

            // now loop through the futures in order and publish progress for each
            for (Pair<Section, Future<?>> pair : futures) {
                Section section = pair.first;
                try {
                    // Video results are handled per source. A clips feed always publishes its
                    // list, empty when there was no future. A live stream service result is
                    // published when non-null. A stream check publishes a new LiveStream for the
                    // stream URL only when the stream is active.
                    if (section.layoutType.equals("videoBlock")) {
                        Object result;
                        if (section.video.hasLiveStreamServiceUrl()) {
                            result = (LiveStream) pair.second.get();
                        } else if (section.video.hasVideoClipsFeed()) {
                            List<VideoClip> videoClips = (pair.second == null) ?
                                    Collections.emptyList() : (List<VideoClip>) pair.second.get();
                            publishProgress(Pair.create(section, videoClips));
                            result = null;
                        } else {
                            boolean active = (Boolean) pair.second.get();
                            if (active) {
                                result = new LiveStream(section.video.streamUrl, false);
                            } else {
                                result = null;
                            }
                        }
                        if (result != null) {
                            publishProgress(Pair.create(section, result));
                        }
                    } else if (section.layoutType.equals("closingsAlert")) {
                        // A null closings result becomes an empty list, so the closings branch can
                        // always call size().
                        Object fetchedData = pair.second.get();
                        Object closings = (fetchedData == null) ? new ArrayList<>() : (List<Closing>) fetchedData;
                        publishProgress(Pair.create(section, closings));
                    } else if (section.layoutType.equals("severeWeatherAlert")) {
                        Object fetchedData = pair.second.get();
                        Object alerts = (fetchedData == null) ? new ArrayList<>() : (List<WeatherAlert>) fetchedData;
                        publishProgress(Pair.create(section, alerts));
                    } else if (section.layoutType.equals("WeatherDailyForecast")) {
                        // A null weather report publishes nothing for this section.
                        WeatherReport weatherReport = (WeatherReport) pair.second.get();
                        if (weatherReport != null) {
                            publishProgress(Pair.create(section, weatherReport));
                        }
                    } else {
                        // fetch feed
                        List<RssItem> items = (pair.second == null) ? Collections.emptyList() :
                                (List<RssItem>) pair.second.get();
                        publishProgress(Pair.create(section, items));
                    }
                } catch (Exception e) {
                    Log.e("MultiLayoutStoryLstFrag", "Failed to get stories.", e);
                }
            }
            return null;
        }

        /**
         * Each publishProgress call passes exactly one pair, so only the first value is read and
         * forwarded to onSectionLoaded.
         */
        @SafeVarargs
        @Override
        protected final void onProgressUpdate(Pair<Section, Object>... values) {
            super.onProgressUpdate(values);
            Pair<Section, Object> p = values[0];
            onSectionLoaded(p.first, p.second);
        }

        protected abstract void onSectionLoaded(Section section, Object data);
    }

    /**
     * Flattens loaded sections into one list of StoryItem rows, each tagged with a view type code.
     * It inserts native ads, reported as type 100, at the spacing stored in the base class. It
     * also acts as the player manager that keeps a single video view as the current one.
     */
    private class StoryAdapter extends NativeAdAdapter implements FranklyVideoView.PlayerManager {
        private Context context;
        private SectionListFragment fragment;
        private LayoutInflater inflater;
        /**
         * Maps a video URL to the position where playback stopped. It is filled on pause and from
         * activity results, read on resume, and entries are removed through removeTimestamp.
         */
        public HashMap<String, Long> stopTimestamps = new HashMap<>();
        private FranklyVideoView currentVideoView;
        /**
         * Number of video rows currently attached to the window. With fewer than two, the attached
         * video plays automatically; with two or more, scrolling picks the current one.
         */
        private int videoAttachedCount = 0;
        /**
         * The last holder bound as an inline ad (type 9), kept so a later foreground reload can
         * reuse its ad view.
         */
        private InlineAdHolder inlineAdHolder;
        private Section inlineAdSection;
        /**
         * Index where a fresh inline ad row is inserted; -1 until a load task finishes and sets it
         * from itemCount.
         */
        private int inlineAdPosition = -1;

        // adapter contains a list of stories
        // however we avoid having a strongly typed list of stories
        // and instead be flexible about the types of object we place in this list
        private class StoryItem {
            public int viewType;
            public Section section;
            public Object data;

            public StoryItem(int viewType, Section section, Object data) {
                this.viewType = viewType;
                this.section = section;
                this.data = data;
            }
        }

        private List<StoryItem> items = new ArrayList<>();

        public StoryAdapter(Context context, SectionListFragment fragment) {
            super(context);
            this.context = context;
            this.fragment = fragment;
            inflater = LayoutInflater.from(context);
            // Native ad spacing is set from nativeAd.frequencyIndex only when ads are enabled and
            // a native ad config exists; maybeAddInlineAd compares against this value through
            // super.viewType.
            Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
            if (CommonUtils.isAdEnabled(advertising)) {
                Advertising.NativeAd nativeAd = advertising.nativeAd;
                if (nativeAd != null) {
                    setViewType(nativeAd.frequencyIndex);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    NewsItemHeroCarouselView newsItemHeroCarouselView =
                            new NewsItemHeroCarouselView(context);
                    viewHolder = new HeroCarouselHolder(newsItemHeroCarouselView);
                    break;
                case 1:
                    CategoryCarouselView categoryCarouselView =
                            new CategoryCarouselView(context);
                    viewHolder = new CategoryCarouselHolder(categoryCarouselView);
                    break;
                case 2:
                    View categoryBlockView = inflater.inflate(
                            R.layout.frn_list_item_category_block, parent, false);
                    viewHolder = new CategoryBlockHolder(categoryBlockView);
                    break;
                case 3:
                    View categoryBarView = inflater.inflate(
                            R.layout.frn_list_item_category_bar, parent, false);
                    viewHolder = new CategoryViewHolder(categoryBarView);
                    break;
                case 4:
                    View storyView = inflater.inflate(R.layout.frn_list_item_story_hero, parent, false);
                    viewHolder = new HeroStoryViewHolder(storyView, parent);
                    break;
                case 5:
                    View newsStoryView = inflater.inflate(R.layout.frn_list_item_story_standard, parent, false);
                    viewHolder = new NewsStoryViewHolder(newsStoryView);
                    break;
                case 6:
                    View view = inflater.inflate(R.layout.frn_list_item_video_block, parent, false);
                    VideoClipHolder videoClipHolder = new VideoClipHolder(view);
                    // Registering the adapter lets the video view report when it starts playing,
                    // through notifyPlayersWhichCurrentlyPlaying.
                    videoClipHolder.getVideoView().setPlayerManager(this);
                    viewHolder = videoClipHolder;
                    break;
                case 7:
                    View closingsAlertView = inflater.inflate(R.layout.frn_list_item_alert, parent, false);
                    viewHolder = new ClosingsHolder(closingsAlertView);
                    break;
                case 8:
                    View severeWeatherAlertView = inflater.inflate(R.layout.frn_list_item_alert, parent, false);
                    viewHolder = new SevereWeatherAlertHolder(severeWeatherAlertView);
                    break;
                case 9:
                    View itemView = inflater.inflate(R.layout.frn_list_item_inline_ad, parent, false);
                    viewHolder = new InlineAdHolder(itemView);
                    break;
                case 10:
                    viewHolder = new WeatherForecastHolder(new DailyForecastBlock(SectionListFragment.this.getContext()));
                    break;
                case 100:
                    viewHolder = super.onCreateViewHolder(parent, viewType);
                    break;
            }
            return viewHolder;
        }

        /**
         * Example: the selected location has 0 forecast days and the forecast block config says 7,
         * so the target is 7. If the service returned 5 days, 5 is returned; if it returned 12, 7
         * is returned. A block count of 0 or less falls back to 10.
         */
        private int forecastDayCount(int returnedCount) {
            WeatherConfig weatherConf = AppConfigManager.getInstance().getAppConfig().weather;
            // prefer the selected location's day count, then the weather configuration,
            // then a hard-coded default of ten; never more than the service returned

            // check the selected location
            int targetCount = 0;
            ConditionsLocation selectedLocation = AppConfigManager.getInstance().getAppConfig().getSelectedLocation();
            if (selectedLocation != null && selectedLocation.forecastDays > 0) {
                targetCount = selectedLocation.forecastDays;
            } else {
                // check the weather configuration
                WeatherConfig.WeatherBlockConfig weatherBlockConfig = weatherConf.getDailyForecastBlock();
                if (weatherBlockConfig != null) {
                    targetCount = weatherBlockConfig.forecastCount;
                    if (targetCount <= 0) {
                        targetCount = 10;
                    }
                } else {
                    // fall back to hard-coded default of ten
                    targetCount = 10;
                }
            }

            // if we didn't get as many as configured, use what we got
            return returnedCount >= targetCount ? targetCount : returnedCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StoryItem storyItem = items.get(position);
            Section section = storyItem.section;
            switch (holder.getItemViewType()) {
                case 0:
                    HeroCarouselHolder heroCarouselHolder = (HeroCarouselHolder) holder;
                    heroCarouselHolder.carousel.setNewItems(section);
                    break;
                case 1:
                    CategoryCarouselHolder categoryCarouselHolder = (CategoryCarouselHolder) holder;
                    categoryCarouselHolder.carousel.setSections(section);
                    break;
                case 2:
                    CategoryBlockHolder categoryBlockHolder = (CategoryBlockHolder) holder;
                    categoryBlockHolder.setSection(section);
                    break;
                case 3:
                    CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                    categoryViewHolder.setSection(section);
                    break;
                case 4:
                    HeroStoryViewHolder heroStoryViewHolder = (HeroStoryViewHolder) holder;
                    heroStoryViewHolder.setNewsItem(section, (RssItem) storyItem.data);
                    break;
                case 5:
                    NewsStoryViewHolder newsStoryViewHolder = (NewsStoryViewHolder) holder;
                    newsStoryViewHolder.setNewsItem(section, (RssItem) storyItem.data);
                    break;
                case 6:
                    VideoClipHolder videoClipHolder = (VideoClipHolder) holder;
                    videoClipHolder.setVideoClip((VideoClip) storyItem.data, fragment, section);
                    break;
                case 7:
                    ClosingsHolder closingsHolder = (ClosingsHolder) holder;
                    closingsHolder.bindClosings(section, (ArrayList<Closing>) storyItem.data);
                    break;
                case 8:
                    SevereWeatherAlertHolder severeWeatherAlertHolder = (SevereWeatherAlertHolder) holder;
                    List<WeatherAlert> weatherAlerts = (List<WeatherAlert>) storyItem.data;
                    severeWeatherAlertHolder.bindAlerts(weatherAlerts);
                    break;
                case 9:
                    // The bound holder is kept so reloadContentPageInlineAd can refresh its ad
                    // instead of adding a new row.
                    inlineAdHolder = (InlineAdHolder) holder;
                    inlineAdHolder.bind(section);
                    break;
                case 10:
                    WeatherForecastHolder weatherForecastHolder = (WeatherForecastHolder) holder;
                    WeatherReport weatherReport = (WeatherReport) storyItem.data;
                    AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
                    boolean isFahrenheit = appConfig.weather.isFahrenheit();
                    // Days shown are capped by forecastDayCount using the number of daily
                    // forecasts in the report.
                    int trimmedCount = forecastDayCount(weatherReport.getDailyForecasts().size());
                    weatherForecastHolder.setWeatherForecast(section, weatherReport,
                            isFahrenheit, trimmedCount, ColorUtils.getPrimaryBackgroundColor());
                    break;
                case 100:
                    // call base class method to populate ad view
                    super.onBindViewHolder(holder, position);
                    // apply styles
                    Integer primaryColor = section.backgroundColor;
                    if (primaryColor == null) {
                        primaryColor = (section.isBreakingNews()) ?
                                NewsItemUtils.colorTamarillo : -1;
                    }
                    int accentBgColor = !section.isBreakingNews() ?
                            NewsItemUtils.colorCharcoal : -1;
                    applyColors(holder, accentBgColor, primaryColor);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Negative positions, such as RecyclerView.NO_POSITION, return -1 instead of indexing
            // the list.
            return position >= 0 ? items.get(position).viewType : -1;
        }

        /**
         * Appends one section's rows and announces them with a single range insert. A news list
         * adds a header row (type 3), which does not count toward ad spacing, then a hero story
         * and standard stories. A native ad may follow each story and is checked once more at the
         * end. Example with spacing 3 and the counter at 0, four stories: header, hero, standard,
         * standard, ad, standard, which is six rows inserted.
         */
        public void addSection(Section section, Object data) {
            final int oldCount = items.size();
            switch (section.layoutType) {
                case "contentPageInlineAd":
                    items.add(new StoryItem(9, section, data));
                    itemsSinceAd++;
                    break;
                case "heroCarousel":
                    items.add(new StoryItem(0, section, null));
                    itemsSinceAd++;
                    break;
                case "categoryCarousel":
                    items.add(new StoryItem(1, section, null));
                    itemsSinceAd++;
                    break;
                case "categoryBlock":
                    items.add(new StoryItem(2, section, null));
                    itemsSinceAd++;
                    break;
                case "itemVerticalList":
                    StoryItem item;
                    // data must be a non-null list here; onSectionLoaded passes only non-empty
                    // lists for this layout type.
                    List<RssItem> rssItems = (List<RssItem>) data;
                    items.add(new StoryItem(3, section, null));
                    boolean heroAdded = false;
                    for (RssItem rssItem : rssItems) {
                        if (!heroAdded) {
                            item = new StoryItem(4, section, rssItem);
                            heroAdded = true;
                            itemsSinceAd++;
                        } else {
                            item = new StoryItem(5, section, rssItem);
                            itemsSinceAd++;
                        }
                        items.add(item);
                        maybeAddInlineAd(section);
                    }
                    break;
                case "videoBlock":
                    items.add(new StoryItem(6, section, data));
                    itemsSinceAd++;
                    break;
                case "closingsAlert":
                    items.add(new StoryItem(7, section, data));
                    itemsSinceAd++;
                    break;
                case "severeWeatherAlert":
                    items.add(new StoryItem(8, section, data));
                    itemsSinceAd++;
                    break;
                case "WeatherDailyForecast":
                    items.add(new StoryItem(10, section, data));
                    itemsSinceAd++;
                    break;
            }

            maybeAddInlineAd(section);
            final int newCount = items.size();
            notifyItemRangeInserted(oldCount, newCount - oldCount);
        }

        /**
         * Resetting the counter makes native ad spacing start over for the next load.
         */
        public void clear() {
            int oldItemCount = items.size();
            // remove all items
            items.clear();
            itemsSinceAd = 0;
            // notify registered observers of the change.
            notifyItemRangeRemoved(0, oldItemCount);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Adds a native ad row (type 100) only when the number of rows since the last ad exactly
         * equals the configured spacing, then restarts the count from zero.
         */
        private void maybeAddInlineAd(final Section section) {
            if (itemsSinceAd == super.viewType) {
                // reset to zero - an ad is inserted
                itemsSinceAd = 0;
                // now insert an ad
                items.add(new StoryItem(100, section, null));
            }
        }

        /**
         * Called by a video view when it becomes active, so that view becomes the current one and
         * any other view is paused.
         */
        @Override
        public void notifyPlayersWhichCurrentlyPlaying(
                FranklyVideoView currentlyPlayingFranklyVideoView) {
            setCurrentlyPlayingVideoView(currentlyPlayingFranklyVideoView);
        }

        // counts the attached video views
        public void notifyVideoAttached(FranklyVideoView videoView) {
            videoView.setPlayerManager(this);
            videoAttachedCount++;
        }

        /**
         * Paired with notifyVideoAttached by the attach listener, so the count tracks the attached
         * video rows.
         */
        public void notifyVideoDetached() {
            videoAttachedCount--;
        }

        @Override
        public void removeTimestamp(String videoUrl) {
            stopTimestamps.remove(videoUrl);
        }

        /**
         * Content rows added since the last native ad; clear() resets it and each inserted ad
         * resets it.
         */
        private int itemsSinceAd = 0;

        /**
         * Saves the stop position by URL when the view asks for it, then releases the player.
         * currentVideoView stays set, so a later resume restarts the same view.
         */
        public void pauseCurrentlyPlayingVideoView() {
            if (currentVideoView != null) {
                if (currentVideoView.shouldSaveTimestamp()) {
                    FranklyVideoView.VideoTimestamp timestamp = currentVideoView.getTimestamp();
                    stopTimestamps.put(timestamp.url, timestamp.position);
                }
                currentVideoView.release();
            }
        }

        /**
         * The pending flag is cleared on the first resume even when nothing is reloaded. With an
         * existing ad holder, its ad reloads only if the trigger events contain "foreground".
         * Without one, a new inline ad row is inserted at the index recorded when loading
         * finished.
         */
        public void reloadContentPageInlineAd() {
            if (reloadInlineAdPending) {
                reloadInlineAdPending = false;
                if (inlineAdSection != null) {
                    if (inlineAdHolder != null) {
                        // inline ad view is already created, we just need to reload it
                        Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
                        Advertising.ContentPageInlineAd inlineAd = advertising.contentPageInlineAd;
                        if (inlineAd != null && inlineAd.triggerEvents.contains("foreground")) {
                            inlineAdHolder.reload();
                        }
                    } else if (inlineAdPosition != -1) {
                        // inline ad view was not created and we can insert a fresh ad view onto the screen
                        items.add(inlineAdPosition, new StoryItem(9,
                                inlineAdSection, null));
                        notifyItemInserted(inlineAdPosition);
                    }
                }
            }
        }

        /**
         * Rebuilds the clip from the tags that setVideoClip stored on the view. If a stop position
         * was saved for its URL, playback starts there in resume mode. The fullscreen button is
         * then pointed back at this fragment.
         */
        public void resumeCurrentlyPlayingVideoView() {
            if (currentVideoView != null) {
                VideoClip videoClip = (VideoClip) currentVideoView.getTag();
                VideoWrapper videoWrapper = new VideoWrapper(videoClip);
                if (stopTimestamps.containsKey(videoWrapper.getVideoUrl())) {
                    videoWrapper.setStartTime(stopTimestamps.get(videoWrapper.getVideoUrl()));
                    videoWrapper.setResume(true);
                }
                Section section = (Section) currentVideoView.getTag(R.id.frn_video_view);
                boolean enableAutoPlay = canAutoPlay(videoWrapper, section);
                String targetValue = section != null ? AdTargetHelper.getAdTarget(section) : null;
                currentVideoView.resume(videoWrapper, 0, true, true, enableAutoPlay, targetValue);
                currentVideoView.enableFullscreenButtonVideoActivity(fragment);
            }
        }

        /**
         * Switching to a different view pauses the old one, saving its position, then resumes the
         * new one. If there was no current view, or it is the same view, the new view is only
         * assigned and not resumed here.
         */
        public void setCurrentlyPlayingVideoView(FranklyVideoView currentlyPlayingFranklyVideoView) {
            boolean isCurrentPlayingVideoViewPausedByScroll = currentVideoView != null &&
                    currentVideoView != currentlyPlayingFranklyVideoView;
            if (isCurrentPlayingVideoViewPausedByScroll) {
                pauseCurrentlyPlayingVideoView();
            }
            currentVideoView = currentlyPlayingFranklyVideoView;
            if (isCurrentPlayingVideoViewPausedByScroll) {
                resumeCurrentlyPlayingVideoView();
            }
        }

        public void setInlineAdSection(Section section) {
            this.inlineAdSection = section;
        }

        public void setInlineAdSectionPosition(int position) {
            this.inlineAdPosition = position;
        }
    }

    /**
     * Holds the row's video player and stores the clip and section as tags on both the player and
     * the row root. The attach listener and resumeCurrentlyPlayingVideoView read those tags back.
     */
    private static class VideoClipHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootLayout;
        private FranklyVideoView videoView;

        VideoClipHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.frn_layout_root);
            ColorUtils.setBackgroundToPrimaryColor(rootLayout);
            videoView = itemView.findViewById(R.id.frn_video_view);
        }

        FranklyVideoView getVideoView() {
            return videoView;
        }

        public void setVideoClip(VideoClip videoClip, SectionListFragment fragment, Section section) {
            final String target = "video_block";
            VideoWrapper videoWrapper = new VideoWrapper(videoClip);
            // Type 0 videos are passed to initialize as the isFrankly flag, the same type that
            // canAutoPlay treats as carrying an inline ad.
            boolean isFrankly = videoWrapper.getVideoType() == 0;
            boolean enableAutoPlay = canAutoPlay(videoWrapper, section);
            String targetValue = section != null ? AdTargetHelper.getAdTarget(section) : null;
            videoView.initialize(videoWrapper, section, 0, isFrankly, true, enableAutoPlay, target, targetValue);
            videoView.enableFullscreenButtonVideoActivity(fragment);
            // store tags in the views - read back when the view is attached or playback resumes
            videoView.setTag(videoClip);
            videoView.setTag(R.id.frn_video_view, section);
            rootLayout.setTag(videoClip);
            rootLayout.setTag(R.id.frn_video_view, section);
        }
    }

    /**
     * Not static because it uses the fragment's Picasso instance and startActivity. setSection
     * must run before a click, since onClick reads the section.
     */
    private class CategoryBlockHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private Context context;
        private ImageView backgroundView;
        private ImageView titleImage;
        private TextView titleView;
        private Section section;

        public CategoryBlockHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            context = itemView.getContext();
            backgroundView = itemView.findViewById(R.id.frn_image_background);
            titleImage = itemView.findViewById(R.id.frn_image_title);
            titleView = itemView.findViewById(R.id.frn_text_title);
        }

        @Override
        public void onClick(View v) {
            // open link or activity
            if (section.hasValidRoute()) {
                // Open a section by its route
                AppRouteManager.INSTANCE.navigate(v.getContext(), section.route, section);
            } else if (section.isWeather()) {
                AppRouteManager.INSTANCE.navigate(v.getContext(), "/weather", section);
            } else {
                if (section.targetDisplay.equalsIgnoreCase("newsItemList")) {
                    Activity activity = (Activity) v.getContext();
                    Intent sectionIntent = SectionActivity.newIntent(activity, section);
                    activity.startActivity(sectionIntent);
                } else {
                    final Section.Feed feed = section.getFeed();
                    if (feed != null) {
                        if (section.targetDisplay.equalsIgnoreCase("internalBrowser")) {
                            // The last argument turns ads off in the web screen when the section
                            // does not show ads.
                            startActivity(WebActivity.newInstance(getActivity(), section.title,
                                    feed.feedUrl, !section.showAds()));
                        } else {
                            startActivity(LinkActivity.newInstance(getActivity(), section.title, feed.feedUrl));
                        }
                    }
                }
            }
        }

        /**
         * The title is shown in upper case when present. The background image is loaded at screen
         * width, and a height of 0 lets Picasso keep the aspect ratio. Without a background URL,
         * the image is cleared and the primary color is used.
         */
        public void setSection(Section section) {
            this.section = section;
            if (section.hasTitle()) {
                titleView.setText(org.apache.commons.lang3.StringUtils.upperCase(section.title));
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            final int screenWidth = DisplayUtils.getDisplayWidth();
            final String backgroundUrl = section.backgroundImageUrl;
            if (!TextUtils.isEmpty(backgroundUrl)) {
                RequestCreator config = picasso.load(backgroundUrl);
                config.resize(screenWidth, 0);
                config.into(backgroundView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Reads the holder's section at the time of the callback, since the holder
                        // may have been rebound while the image loaded. Traced through, the text
                        // title stays visible only when backgroundView is null; every other path
                        // hides it.
                        Section boundSection = CategoryBlockHolder.this.section;
                        if (boundSection.hasTitle() && !boundSection.hideTitleOnImage) {
                            if (backgroundView == null || boundSection.hideTitleOnImage) {
                                titleView.setVisibility(View.VISIBLE);
                            } else {
                                titleView.setVisibility(View.GONE);
                            }
                        } else {
                            titleView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                backgroundView.setImageResource(0);
                ColorUtils.setBackgroundToPrimaryColor(backgroundView);
            }

            // The title image box is 70% of screen width, capped by the dimension resource, with
            // height at 30% of the width. Example: a 1080 px screen and a 600 px cap give min(756,
            // 600) = 600 by 180.
            final int scaledDimen = (int) (screenWidth * .70);
            final int standardMaxWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.frn_story_list_item_category_block_title_image_max_width);
            final int maxImageWidth = Math.min(scaledDimen, standardMaxWidth);
            final int maxImageHeight = (int) (maxImageWidth * .30);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxImageWidth, maxImageHeight);
            params.gravity = Gravity.CENTER;
            titleImage.setLayoutParams(params);

            final String titleImageUrl = section.titleImageUrl;
            if (!TextUtils.isEmpty(titleImageUrl)) {
                RequestCreator config = picasso.load(titleImageUrl);
                config.resize(maxImageWidth, maxImageHeight);
                config.into(titleImage);
                titleImage.setVisibility(View.VISIBLE);
            } else {
                titleImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static holder for the closings summary row; clicking it opens the closings screen for the
     * bound section.
     */
    private static final class ClosingsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private LinearLayout root;
        private CustomTextView titleView;
        private CustomTextView countView;
        private CustomTextView alertView;
        private CustomTextView updatedView;
        private Section closingSection;

        ClosingsHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            root = itemView.findViewById(R.id.frn_root_layout);
            titleView = itemView.findViewById(R.id.frn_text_title);
            countView = itemView.findViewById(R.id.frn_text_alerts_number);
            alertView = itemView.findViewById(R.id.frn_text_alert);
            updatedView = itemView.findViewById(R.id.frn_text_updated_time);

            itemView.setOnClickListener(this);
        }

        /**
         * Joins organization names in list order with ", ". Example: three closings for A, B and C
         * give "A, B, C"; an empty list gives "".
         */
        private String joinCategoryNames(ArrayList<Closing> closings) {
            StringBuilder joinedNames = new StringBuilder();

            Iterator<Closing> iter = closings.iterator();
            while (iter.hasNext()) {
                Closing closing = iter.next();
                joinedNames.append(closing.organization.name);
                if (iter.hasNext()) {
                    joinedNames.append(", ");
                }
            }

            return joinedNames.toString();
        }

        /**
         * Colors the row with the section's highlight color and uses the timestamp color, or -1
         * (white) when none is set. It shows the closing count, the joined organization names and
         * the last update time.
         */
        private void bindClosings(Section section, ArrayList<Closing> closings) {
            closingSection = section;

            ColorUtils.setBackgroundColor(root, section.highlightColor);
            titleView.setText(context.getResources().getString(R.string.frn_closing_alerts));
            if (section.timestampColor != null) {
                updatedView.setTextColor(section.timestampColor);
            } else {
                updatedView.setTextColor(-1);
            }

            countView.setText(String.valueOf(closings.size()));

            String categoryNames = joinCategoryNames(closings);
            alertView.setText(categoryNames);

            // Reads the stored closings update time; the default 0 is formatted as the start of
            // the epoch.
            long lastUpdated = PrefUtils.getPref("timestamp_closings_updated", 0L);
            String updatedTimeStr = formatTimestamp(lastUpdated);
            updatedView.setText(context.getResources().getString(R.string.frn_update_time, updatedTimeStr));
        }

        @Override
        public void onClick(View v) {
            Activity activity = (Activity) v.getContext();
            Intent intent = ClosingActivity.newIntent(activity, closingSection);
            activity.startActivity(intent);
        }
    }

    /**
     * Static holder for one category of severe weather alerts. The category of the first alert is
     * kept so a click opens the alerts screen filtered to it.
     */
    private static final class SevereWeatherAlertHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private LinearLayout root;
        private CustomTextView titleView;
        private CustomTextView countView;
        private CustomTextView alertView;
        private CustomTextView updatedView;
        private String category;

        SevereWeatherAlertHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            root = itemView.findViewById(R.id.frn_root_layout);
            titleView = itemView.findViewById(R.id.frn_text_title);
            countView = itemView.findViewById(R.id.frn_text_alerts_number);
            alertView = itemView.findViewById(R.id.frn_text_alert);
            updatedView = itemView.findViewById(R.id.frn_text_updated_time);
            // All four texts use -1 (white) regardless of the background color chosen at bind
            // time.
            titleView.setTextColor(-1);
            countView.setTextColor(-1);
            alertView.setTextColor(-1);
            updatedView.setTextColor(-1);
            itemView.setOnClickListener(this);
        }

        /**
         * The list must be non-empty; onSectionLoaded adds a row only for a non-empty category.
         * The first alert supplies the category, headline and county shown.
         */
        void bindAlerts(List<WeatherAlert> alerts) {
            WeatherAlert alertInfo = alerts.get(0);
            String title;
            category = alertInfo.getCategory();
            Integer color;
            WeatherConfig weatherConfig = AppConfigManager.getInstance().getAppConfig().weather;
            switch (category) {
                case "warning":
                    color = weatherConfig.warningColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_warning);
                    break;
                case "watch":
                    color = weatherConfig.watchColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_watch);
                    break;
                case "advisory":
                    color = weatherConfig.advisoryColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_advisory);
                    break;
                // Alerts outside the three known categories use the advisory color with the
                // "other" title.
                default:
                    color = weatherConfig.advisoryColor;
                    title = context.getResources().getString(R.string.frn_severe_weather_alert_other);
                    break;
            }

            ColorUtils.setBackgroundColor(root, color);
            titleView.setText(title);
            countView.setText(String.valueOf(alerts.size()));

            // placeholders: headline, county name, suffix
            String format = context.getString(R.string.frn_weather_severe_alert_placeholder_homepage,
                    alertInfo.getHeadline(), alertInfo.getCountyName(), alertInfo.getCountySuffix());
            alertView.setText(format);

            long lastUpdated = PrefUtils.getPref("timestamp_closings_updated", 0L);
            String updatedTimeStr = formatTimestamp(lastUpdated);
            updatedView.setText(context.getResources().getString(R.string.frn_update_time_uppercase, updatedTimeStr));
        }

        @Override
        public void onClick(View view) {
            AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            LatLng location = appConfig.getSelectedLocationSilently();
            // Builds a "latitude,longitude" string; for example 40.7 and -74.0 give "40.7,-74.0".
            final String locationParam = String.valueOf(location.latitude).concat(",").concat(String.valueOf(location.longitude));
            Intent intent = SevereWeatherAlertActivity.newInstance(context, locationParam, category);
            context.startActivity(intent);
        }
    }

    /**
     * The carousel view is the item view itself, as created in onCreateViewHolder.
     */
    private static class CategoryCarouselHolder extends RecyclerView.ViewHolder {
        public CategoryCarouselView carousel;

        public CategoryCarouselHolder(View itemView) {
            super(itemView);
            carousel = (CategoryCarouselView) itemView;
        }
    }

    /**
     * The item view is the hero carousel created in onCreateViewHolder.
     */
    private static class HeroCarouselHolder extends RecyclerView.ViewHolder {
        public NewsItemHeroCarouselView carousel;

        public HeroCarouselHolder(View itemView) {
            super(itemView);
            carousel = (NewsItemHeroCarouselView) itemView;
        }
    }

    /**
     * The item view is the DailyForecastBlock created for view type 10, and all forecast values
     * are passed straight to it.
     */
    private static final class WeatherForecastHolder extends RecyclerView.ViewHolder {
        public WeatherForecastHolder(View itemView) {
            super(itemView);
        }

        public void setWeatherForecast(Section section, WeatherReport weatherReport,
                                       boolean useFahrenheit, int forecastCount, int brandColor) {
            final DailyForecastBlock dailyForecastBlock = (DailyForecastBlock) itemView;
            dailyForecastBlock.setWeatherForecast(section, weatherReport, useFahrenheit,
                    forecastCount, brandColor);
        }
    }

    /**
     * The item view itself is the ad container. A holder creates its ad view at most once, on the
     * first bind.
     */
    private static final class InlineAdHolder extends RecyclerView.ViewHolder {

        private FrameLayout container;
        private BannerAdView adView;
        private boolean adLoaded;

        InlineAdHolder(View itemView) {
            super(itemView);
            this.container = (FrameLayout) itemView;
        }

        /**
         * On later binds of a recycled holder, the ad made for the first section is kept. The ad
         * size comes from the section's adUnitSize width and height.
         */
        void bind(Section section) {
            if (!adLoaded) {
                // We can only load it once, so wait until the first time is bound to a section
                adLoaded = true;
                Advertising.AdTarget adTarget = section.getAdTarget();
                final String targetValue = adTarget != null ? adTarget.target : null;
                Section.AdUnitSize adUnitSize = section.adUnitSize;
                AdSize adSize = new AdSize(adUnitSize.width, adUnitSize.height);
                this.adView = AdViewFactory.createAdView(container.getContext(), targetValue, true, adSize);
                this.adView.load(container);
            }
        }

        /**
         * Reloads only while the container is visible; adView was set when the holder was bound,
         * which happens before it is stored for reloading.
         */
        public void reload() {
            if (this.container.getVisibility() == View.VISIBLE) {
                this.adView.reload();
            }
        }
    }
}
