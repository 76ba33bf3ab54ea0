package com.sydania.news.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.ui.NewsItemUtils;
import com.sydania.news.widget.list.CategoryViewHolder;
import com.sydania.news.widget.list.HeroStoryViewHolder;
import com.sydania.news.widget.list.NewsStoryViewHolder;
import com.sydania.news.widget.list.ProgressViewHolder;
import com.sydania.news.widget.sticky.StickyHeaderAdapter;
import com.sydania.news.widget.sticky.StickyHeaderDecoration;

import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Fragment which displays a list (RecyclerView) of stories based on one or more {@link Section}s.
 */
public final class StoryListFragment extends Fragment {

    private static final String TAG = "StoryListFragment";
    private static final String ARG_SECTIONS = "arg_sections";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView emptyMessage;
    private StoryAdapter adapter;
    private ViewGroup stickyHolder;
    private StickyHeaderDecoration stickyScrollListener;
    private LinearLayoutManager layoutManager;
    private boolean loadingMore = false;

    private long lastRefreshMillis = 0L;
    private List<Section> sections;
    private OnSectionClickListener sectionClickListener;

    private boolean combinedLoaded = false;

    /**
     * Listener notified of clicks on sub-section headers in a combined list.
     */
    public interface OnSectionClickListener {
        /**
         * Called when a sub-section header is clicked.
         */
        public void onClick(Section section);
    }

    /**
     * Creates a {@code StoryListFragment} which displays a single-section list of stories.
     */
    public static StoryListFragment newInstance(Section section) {
        ArrayList<Section> sections = new ArrayList<>();
        //without sub-sections, the parent section itself is shown
        if (section.subsections == null || section.subsections.size() == 0) {
            sections.add(section);
        } else {
            sections.addAll(section.subsections);
        }
        return createWithSections(sections);
    }

    /**
     * Creates a {@code StoryListFragment} which displays a combined list of stories.
     */
    public static StoryListFragment newInstance(List<Section> sections) {
        // The caller's list is copied, so later changes to it do not affect this fragment.
        return createWithSections(new ArrayList<>(sections));
    }

    private static StoryListFragment createWithSections(ArrayList<Section> sections) {
        StoryListFragment instance = new StoryListFragment();
        //transfer sections over to new fragment via an argument bundle
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SECTIONS, sections);
        instance.setArguments(args);
        return instance;
    }

    public void setOnSectionClickListener(OnSectionClickListener listener) {
        this.sectionClickListener = listener;
        if (adapter != null) {
            adapter.setOnSectionClickListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View topView = inflater.inflate(LayoutIds.frn_fragment_story_list, container, false);
        recyclerView = (RecyclerView) topView.findViewById(ViewIds.frn_story_recycler_view);

        refreshLayout = (SwipeRefreshLayout) topView.findViewById(ViewIds.frn_swipe_refresh_layout);
        int startOffset = 120;
        int endOffset = 170;
        // The start and end offsets are passed as raw pixel values, not density-scaled.
        refreshLayout.setProgressViewOffset(false, startOffset, endOffset);
        progressBar = (ProgressBar) topView.findViewById(ViewIds.frn_progress_bar_loading);
        emptyMessage = (TextView) topView.findViewById(ViewIds.text_message_load_feed);

        stickyHolder = (ViewGroup) topView.findViewById(ViewIds.frn_story_list_sticky_holder);

        Bundle args = getArguments();
        // The sections are read from the arguments that createWithSections stored, so they are
        // restored with the fragment.
        sections = args.getParcelableArrayList(ARG_SECTIONS);

        return topView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //force re-bind to all visible rows so portrait/landscape images work
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //set up feed and adapter
        int adFrequency = 0;
        Advertising adverts = AppConfigManager.getInstance().getAppConfig().advertising;
        if (CommonUtils.isAdEnabled(adverts) && adverts.nativeAd != null) {
            adFrequency = adverts.nativeAd.frequencyIndex;
        }
        // sections must hold at least one element. The first one becomes the adapter's initial
        // section, the one shown without a header.
        adapter = new StoryAdapter(getActivity(), sections.get(0), adFrequency);
        adapter.presetSections(sections);
        adapter.setOnSectionClickListener(sectionClickListener);
        recyclerView.setAdapter(adapter);

        //set up recyclerView
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        stickyScrollListener = new StickyHeaderDecoration(stickyHolder);
        recyclerView.addOnScrollListener(stickyScrollListener);
        adapter.registerAdapterDataObserver(stickyScrollListener.getDataObserver());
        // Combined lists never page, because the listener always loads more for sections.get(0)
        // alone.
        if (sections.size() == 1) {
            //we only support pagination on single-section views
            recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        }

        //reset feed after a pull to refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Reset combined stories when refreshing
                combinedLoaded = false;
                if (NetworkUtils.isNetworkConnected()) {
                    // Ad rows are dropped before the refresh so ad positions restart with the new
                    // stories.
                    adapter.clearAds();
                    new RefreshFeedTask(sections).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(App.getContext(), ResString.frn_no_network, Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        //load all feeds for this section and presented sub-sections
        loadFeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefreshIfStale();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        autoRefreshIfStale();
    }

    /**
     * Automatically re-fetches the current section's feed if it was loaded earlier than the app's
     * auto-refresh threshold and this fragment is visible on-screen.
     */
    private void autoRefreshIfStale() {
        // No auto-refresh happens before the first successful load, since lastRefreshMillis is
        // still 0.
        if (getUserVisibleHint() && lastRefreshMillis > 0) {
            //see if we need to auto-refresh
            long thresholdMillis = AppConfigManager.getInstance().getAppConfig().getNewsAutoRefreshThresholdMilliSec();
            long elapsedMillis = System.currentTimeMillis() - lastRefreshMillis;
            // Strictly greater: an elapsed time equal to the threshold does not refresh.
            if (elapsedMillis > thresholdMillis) {
                Log.i(TAG, "Refreshing news automatically after " + elapsedMillis + " milliseconds");
                adapter.clearAds();
                RefreshFeedTask task = new RefreshFeedTask(sections);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    // ---------- Data Loading ----------

    /**
     * Loads the configured section's initial feed on-load. This will also load any configured sub-section
     * feeds if they are displayed with this section.
     */
    private void loadFeed() {
        new FeedLoadTask(sections, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Class which performs the fetching operations for a {@link StoryListFragment}.
     */
    private abstract class BaseFeedTask extends AsyncTask<Void, Pair<Section, List<RssItem>>, Void> {

        /**
         * The {@link Section}s which must be loaded.
         * The first section in this list should be the parent section if it is part of a combined feed.
         */
        protected final List<Section> sections;

        /**
         * Index to start feed loading at.
         */
        protected final int startIndex;

        /**
         * For cache control (e.g. paging or refresh)
         */
        protected final boolean forceRefresh;

        /**
         * Creates a new feed task for one or more sections. If more than one section is passed,
         * the first one should be the "parent" section.
         * <p>
         * The feed requests of all sections are submitted at once; their results are then
         * published one after another in the order of the sections.
         * <p>
         * Single-section loads request the section's per-load count, multi-section loads
         * request each section's display count.
         *
         * @param sections    the section(s) to load
         * @param startIndex  starting index
         * @param forceRefresh force refresh flag passed on to the feed fetcher
         */
        protected BaseFeedTask(List<Section> sections, int startIndex, boolean forceRefresh) {
            this.sections = sections;
            this.startIndex = startIndex;
            this.forceRefresh = forceRefresh;
        }

        /**
         * Single-section constructor that can be used to load paged feeds.
         */
        protected BaseFeedTask(Section section, int startIndex, boolean forceRefresh) {
            this(Collections.singletonList(section), startIndex, forceRefresh);
        }

        @Override
        protected Void doInBackground(Void... p) {

            //submit all feed requests concurrently
            List<Pair<Section, Future<List<RssItem>>>> tasks = new ArrayList<>();
            // With more than one section, this is a combined feed, which changes both the count
            // requested and how the results are placed.
            boolean multipleSections = sections.size() > 1;
            for (Section section : sections) {
                //there are different display-count values for single and multiple sections
                int count = multipleSections ? section.displayCount : section.perLoadCount;
                if (section.getFeed() != null) {
                    String url = section.getFeed().feedUrl;
                    String uuid = section.uuid;
                    // Sections lacking a feed URL, a uuid or a positive count are skipped silently
                    // and never reach onStoriesLoaded.
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(uuid) && count > 0) {
                        tasks.add(Pair.create(section, FeedFetcher.submitFetchFeed(uuid, url, count, startIndex, forceRefresh)));
                    }
                }
            }

            //wait for each request in order and publish its items
            for (Pair<Section, Future<List<RssItem>>> task : tasks) {
                Section section = task.first;
                try {
                    publishProgress(Pair.create(section, task.second.get()));
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get stories.", e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Section, List<RssItem>>... pair) {
            super.onProgressUpdate(pair);
            Section section = pair[0].first;
            List<RssItem> stories = pair[0].second;

            //mark the items of slideshow sections as slideshows
            if (section.hasSlideshowFeed() && stories != null) {
                for (RssItem item : stories) {
                    item.setIsSlideshow(true);
                }
            }
            onStoriesLoaded(section, stories);
        }

        protected abstract void onStoriesLoaded(Section section, List<RssItem> stories);

    }

    /**
     * Task which loads and kicks-off rendering of a feed into the adapter
     */
    private final class RefreshFeedTask extends BaseFeedTask {

        private final boolean multipleSections;

        public RefreshFeedTask(List<Section> sections) {
            super(sections, 0, true);
            // Single and combined feeds refresh differently below; this is fixed from the section
            // count at construction.
            multipleSections = sections.size() > 1;
        }

        @Override
        protected void onStoriesLoaded(Section section, List<RssItem> items) {

            if (items != null) {
                lastRefreshMillis = System.currentTimeMillis();
                emptyMessage.setVisibility(View.GONE);
                boolean isBreaking = section.isBreakingNews();
                int numItems = items.size();
                if (!multipleSections) {
                    //if there is a single section, we want to notify the adapter
                    if (numItems > 0) {
                        adapter.setStories(items);
                        emptyMessage.setVisibility(View.GONE);
                    } else if (adapter.getItemCount() == 0) {
                        //show empty message
                        emptyMessage.setText(ResString.frn_message_empty_feed);
                        emptyMessage.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (numItems > 0) {
                    //multiple sections --> combined feed
                    if (!combinedLoaded) {
                        combinedLoaded = true;
                        adapter.clear();
                    }
                    // Breaking news replaces all rows, including sections already filled during
                    // this refresh.
                    if (isBreaking) {
                        adapter.setStories(items);
                    } else {
                        adapter.setSectionAndStories(section, items);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (!multipleSections) {
                //show a toast if the feed failed to load.
                FragmentActivity activity = getActivity();
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, ResString.frn_toast_feed_refresh_failed, Toast.LENGTH_SHORT).show();
                }
            }
            // The spinner stops after each published section, not only after the last one.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Task which loads a feed
     */
    private class FeedLoadTask extends BaseFeedTask {

        private final boolean multipleSections;

        public FeedLoadTask(Section section, int startIndex) {
            // Only pages after the first bypass the fetcher's cache.
            super(section, startIndex, startIndex > 0);
            this.multipleSections = false;
        }

        public FeedLoadTask(List<Section> sections, int startIndex) {
            super(sections, startIndex, startIndex > 0);
            this.multipleSections = sections.size() > 1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyMessage.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            // When paging, a progress row is appended to the list instead of showing the
            // full-screen spinner.
            if (loadingMore) {
                ((StoryAdapter) recyclerView.getAdapter()).addProgressBar();
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
        }

        @Override
        protected void onStoriesLoaded(Section section, List<RssItem> items) {
            if (items != null) {
                // Paging does not move the auto-refresh timestamp; only first-page loads do.
                if (!loadingMore) {
                    lastRefreshMillis = System.currentTimeMillis();
                } else {
                    ((StoryAdapter) recyclerView.getAdapter()).removeProgressBar();
                }
                boolean isBreaking = section.isBreakingNews();
                int numItems = items.size();
                // In a combined feed, breaking news falls through to the single-section branch, so
                // it replaces the list with setStories.
                if (multipleSections && !isBreaking) {
                    //multiple sections --> combined feed
                    if (numItems > 0) {
                        adapter.setSectionAndStories(section, items);
                        emptyMessage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                    }
                } else if (startIndex > 0) {
                    adapter.addStories(items);
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setEnabled(true);
                } else { //single section feed (first page)
                    if (numItems > 0) {
                        adapter.setStories(items);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                    } else if (adapter.getItemCount() == 0 && !isBreaking) {
                        //show empty message
                        emptyMessage.setText(ResString.frn_message_empty_feed);
                        emptyMessage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setEnabled(true);
                    }
                }

                adapter.notifyDataSetChanged();
            } else if (loadingMore) {
                ((StoryAdapter) recyclerView.getAdapter()).removeProgressBar();
                refreshLayout.setEnabled(true);
            } else if (adapter.getItemCount() == 0 && !section.isBreakingNews()) {
                //show the feed load error unless this is breaking news
                emptyMessage.setText(ResString.frn_error_feed_load_failed);
                emptyMessage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                refreshLayout.setEnabled(true);
            }
        }
    }

    /**
     * A scrolling listener that detects when we have reached the end of the
     * RecyclerView and loads more stories.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int itemCount = adapter.getItemCount();
            int lastCompleteVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();
            // Paging starts once the last fully visible row is within five rows of the end. For
            // example, with 20 rows, reaching index 15 triggers it (15 >= 20 - 5). An empty list
            // gives itemCount - 5 = -5, so even a missing position (-1) passes.
            boolean reachedEnd = lastCompleteVisibleIndex >= itemCount - 5;
            if (reachedEnd && !loadingMore) {
                Section section = sections.get(0);
                loadingMore = true;
                // The start index is the section's story count plus one. Since startIndex > 0,
                // this request also sets forceRefresh. Duplicate stories that come back are
                // dropped later by the guid check in rebuildRows.
                List<RssItem> loaded = adapter.storiesBySection.get(section);
                FeedLoadTask task = new FeedLoadTask(section, (loaded == null ? 0 : loaded.size()) + 1) {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // loadingMore is cleared only after every result has been published. Until
                        // then the listener cannot start a second page, and onStoriesLoaded still
                        // knows to remove the progress row.
                        loadingMore = false;
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    // ---------- Adapter -----------

    /**
     * {@link StickyHeaderAdapter} implementation which displays news stories grouped by sections.
     */
    private static class StoryAdapter extends StickyHeaderAdapter {

        private final Section initialSection;
        private LayoutInflater layoutInflater;
        private List<StoryRow> rows; //this is converted from storiesBySection map
        private OnSectionClickListener clickListener;
        private int storyCount = 0;
        private LinkedHashMap<Section, List<RssItem>> storiesBySection;
        private boolean sectionOverridden = false;

        public StoryAdapter(Context context, Section initialSection, int adFrequency) {
            super(context);
            rows = new ArrayList<>();
            storiesBySection = new LinkedHashMap<>();
            this.initialSection = initialSection;
            layoutInflater = LayoutInflater.from(context);
            // Entering the initial section first fixes its place as the first key. presetSections
            // then re-puts it, and LinkedHashMap keeps the original insertion order for existing
            // keys.
            storiesBySection.put(initialSection, null);
            setViewType(adFrequency);
        }

        // ----- Public API -----

        /**
         * Pre-populates the adapter map with the sections passed in.
         */
        public void presetSections(List<Section> sections) {
            // Re-putting an existing key with null also discards any stories already stored for
            // it. Insertion order sets the display order of sections.
            for (Section section : sections) {
                this.storiesBySection.put(section, null);
            }
        }

        /**
         * Add the provided {@code stories} to the adapter.
         */
        public void addStories(List<RssItem> stories) {
            // An empty list is a no-op: no rebuild, no notify. All appended stories go to the
            // initial section.
            if (stories.size() > 0) {
                List<RssItem> storyList = storiesBySection.get(initialSection);
                if (storyList == null) {
                    storyList = new ArrayList<>();
                    storiesBySection.put(initialSection, storyList);
                }
                storyList.addAll(stories);
                rebuildRows();
            }
        }

        /**
         * Clears the existing stories and sets the provided {@code stories}.
         */
        public void setStories(List<RssItem> stories) {
            // clear() rebuilds to an empty row list first. If stories is empty, the adapter stays
            // empty.
            clear();
            addStories(stories);
        }

        public void setSectionAndStories(Section section, List<RssItem> stories) {
            //from now on the initial section gets a header too
            sectionOverridden = true;
            // The list is copied so later changes to the caller's list do not alter the rows.
            // Re-putting an existing section keeps its place in the map order.
            storiesBySection.put(section, new ArrayList<>(stories));
            rebuildRows();
        }

        public void clear() {
            // Only values are replaced, so every section keeps its slot and order. Setting values
            // on existing keys does not change the map's structure during iteration.
            for (Section section : storiesBySection.keySet()) {
                storiesBySection.put(section, null);
            }
            rebuildRows();
        }

        public void addProgressBar() {
            // The progress row has no section or story; its position is always the last row at the
            // time it is added.
            rows.add(new StoryRow(3, null, null));
            notifyItemInserted(rows.size() - 1);
        }

        public void removeProgressBar() {
            // This assumes the last row is the one added by addProgressBar. Any rebuild in between
            // would have already replaced all rows.
            int index = rows.size() - 1;
            rows.remove(index);
            notifyItemRemoved(index);
        }

        public void setOnSectionClickListener(OnSectionClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void clearAds() {
            super.clearAds();
            // The ad counter is reset together with the base adapter's ads, so the next rebuild
            // starts counting from zero.
            storyCount = 0;
        }

        // ----- StickyHeaderAdapter -----

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case 0: //section header
                    view = layoutInflater.inflate(LayoutIds.frn_list_item_category_bar, parent, false);
                    viewHolder = new CategoryViewHolder(view);
                    //set-up a click listener for the category header
                    final RecyclerView.ViewHolder categoryHolder = viewHolder;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                // The position is read at click time, not captured at creation,
                                // because holders are recycled across rows.
                                int index = categoryHolder.getLayoutPosition();
                                StoryRow row = rows.get(index);
                                Section section = row.section;
                                // Breaking-news headers are never passed to the listener.
                                if (!section.isBreakingNews()) {
                                    clickListener.onClick(section);
                                }
                            }
                        }
                    });
                    break;
                case 1: //hero story
                    view = layoutInflater.inflate(LayoutIds.frn_list_item_story_hero, parent, false);
                    viewHolder = new HeroStoryViewHolder(view, parent);
                    break;
                case 2: //standard story
                    view = layoutInflater.inflate(LayoutIds.frn_list_item_story_standard, parent, false);
                    viewHolder = new NewsStoryViewHolder(view);
                    break;
                case 3: //paging progress bar
                    view = layoutInflater.inflate(LayoutIds.frn_list_item_progressbar, parent, false);
                    viewHolder = new ProgressViewHolder(view);
                    break;
                case 100: //ad
                    viewHolder = super.onCreateViewHolder(parent, viewType);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            StoryRow storyRow = rows.get(pos);
            Section section = null;
            RssItem item = null;
            if (storyRow != null) {
                section = storyRow.section;
                item = storyRow.story;
            }

            switch (holder.getItemViewType()) {
                case 0:
                    CategoryViewHolder sectionHolder = (CategoryViewHolder) holder;
                    sectionHolder.setSection(section);
                    break;
                case 1:
                    HeroStoryViewHolder heroHolder = (HeroStoryViewHolder) holder;
                    heroHolder.setNewsItem(section, item);
                    break;
                case 2:
                    NewsStoryViewHolder storyHolder = (NewsStoryViewHolder) holder;
                    storyHolder.setNewsItem(section, item);
                    break;
                case 100:
                    super.onBindViewHolder(holder, pos);
                    // Ad rows always carry their section, so section is non-null here. Breaking
                    // news uses white text on the highlight colour unless the section sets its own
                    // background.
                    int textColor = !section.isBreakingNews() ? NewsItemUtils.colorCharcoal : Color.WHITE;
                    int bgColor = section.backgroundColor != null ? section.backgroundColor : section
                            .isBreakingNews() ? NewsItemUtils.colorTamarillo : Color.WHITE;
                    super.applyColors(holder, textColor, bgColor);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Negative positions, such as RecyclerView.NO_POSITION, map to -1, which matches no
            // row type.
            return position >= 0 ? rows.get(position).viewType : -1;
        }

        @Override
        public void onPrepareStickyView(RecyclerView.ViewHolder holder) {
            holder.itemView.setAlpha(1f);
        }

        @Override
        public void onDestroyStickyView(RecyclerView.ViewHolder holder) {
            holder.itemView.setAlpha(1f);
        }

        @Override
        public boolean isSticky(int position) {
            // Only section headers (type 0) stick at the top.
            return getItemViewType(position) == 0;
        }

        // ----- Helper Methods -----

        /**
         * Uses the adapter's <b>storiesBySection</b> map to re-build the list of {@link StoryRow}s.
         * This is relatively expensive, so it should be used sparingly.
         */
        private void rebuildRows() {
            rows.clear();
            storyCount = 0;

            //iterate over sections, then add rows for each story
            // (ads are added based on a story-counter)
            for (Map.Entry<Section, List<RssItem>> entry : storiesBySection.entrySet()) {
                Section section = entry.getKey();
                List<RssItem> items = entry.getValue();
                // Sections whose value is null or empty produce no rows at all, not even a header.
                // Their map entry keeps its position for a later fill.
                if (items == null || items.isEmpty()) {
                    continue;
                }
                // The initial section gets no header until setSectionAndStories has been called
                // once; every other section with stories always gets one. After that flag is set,
                // it is never cleared.
                if (!section.equals(initialSection) || sectionOverridden) {
                    rows.add(new StoryRow(0, section, null));
                }

                //skip items whose guid is already in this section
                //(to avoid dupes on paging)
                boolean first = true;
                // Guids are de-duplicated per section only, so the same story can still appear
                // under two sections. Only unique stories count towards the hero slot and the ad
                // counter.
                Set<String> uniqueGuids = new HashSet<>();
                for (RssItem story : items) {
                    String guid = story.getGuid().getText();
                    if (!uniqueGuids.contains(guid)) {
                        uniqueGuids.add(guid);
                        //the first story of each section is displayed as a hero
                        int viewType = first ? 1 : 2;
                        first = false;
                        rows.add(new StoryRow(viewType, section, story));
                        //check and add ads
                        storyCount++;
                        maybeAddAdRow(section);
                    }
                }
            }
            notifyDataSetChanged();

        }

        private void maybeAddAdRow(Section section) {
            // An ad row is appended each time the running story counter reaches viewType; the
            // counter then restarts. For example, with viewType 4, an ad follows the 4th, 8th and
            // 12th unique story. The counter runs across section boundaries, because it resets
            // only here, in rebuildRows and in clearAds.
            if (storyCount == viewType) {
                storyCount = 0;
                rows.add(new StoryRow(100, section, null));
            }
        }

        // ----- Helper Classes -----

        /**
         * Single row of adapter data used to support all the view types
         */
        private class StoryRow {
            public int viewType;
            public Section section;
            public RssItem story;

            public StoryRow(int viewType, Section section, RssItem story) {
                this.viewType = viewType;
                this.section = section;
                this.story = story;
            }
        }
    }

}
