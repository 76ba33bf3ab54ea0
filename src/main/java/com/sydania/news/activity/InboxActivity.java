/*
 * Shows the rich push inbox messages as a list, newest first, grouped under sticky date headers.
 * The activity sends swipe refreshes and inbox updates to refreshMessages, which hands the inbox's
 * current messages to the adapter. The inbox listener is attached only between onResume and
 * onPause. The adapter sorts the messages and flattens them into one item list of day headers,
 * dividers and message/story pairs. It starts background fetches for stories missing from the
 * cache and writes a result back only if its slot still holds the same pair; tapping a story marks
 * it read and opens it.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.model.config.Section;
import com.sydania.news.push.impl.UrbanAirshipProvider;
import com.sydania.news.ui.DateUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NewsCache;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.sticky.StickyHeaderAdapter;
import com.sydania.news.widget.sticky.StickyHeaderDecoration;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

public class InboxActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView inboxList;
    private InboxAdapter adapter;
    private TextView emptyText;

    private RichPushInbox inbox;
    private ViewGroup stickyHolder;
    private StickyHeaderDecoration stickyHeaderHelper;

    /**
     * Builds a case-insensitive lookup from section title to colour. The highlight colour is
     * preferred and the background colour is the fallback, so an entry can still be null when both
     * are unset. A later section whose title differs only by case replaces the earlier entry.
     */
    private static Map<String, Integer> buildCategoryColorMap(List<Section> sections) {
        Map<String, Integer> map = new CaseInsensitiveMap<>();
        for (Section section : sections) {
            Integer color = section.highlightColor;
            if (color == null) {
                color = section.backgroundColor;
            }
            map.put(section.title, color);
        }
        return map;
    }

    /**
     * A pull to refresh only re-reads the messages the inbox already holds; nothing here asks the
     * inbox to fetch.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshMessages();
        }
    };

    /**
     * Registered in onResume and removed in onPause, so inbox updates reach the list only while
     * the screen is in the foreground.
     */
    private RichPushInbox.Listener inboxListener = new RichPushInbox.Listener() {
        @Override
        public void onInboxUpdated() {
            refreshMessages();
        }
    };

    /**
     * A missing inbox or an empty message list shows the empty text. When the list is empty the
     * adapter's rows are cleared as well. The refresh spinner is always stopped, even when nothing
     * changed.
     */
    private void refreshMessages() {
        if (inbox != null) {
            List<RichPushMessage> messages = inbox.getMessages();
            if (messages.size() > 0) {
                adapter.updateMessages(messages);
                emptyText.setVisibility(View.GONE);
            }
            else {
                adapter.updateMessages(messages);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
        else {
            // With no inbox the adapter is never filled, so the list stays empty behind the text.
            emptyText.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.frn_activity_inbox);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.frn_toolbar);
        setSupportActionBar(toolbar);
        styleToolbarIcons();
        setTitle(ResString.frn_inbox);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.frn_swipe_refresh_layout);
        inboxList = (RecyclerView) findViewById(ViewIds.frn_inbox_list);

        stickyHolder = (ViewGroup) findViewById(ViewIds.frn_inbox_sticky_holder);
        emptyText = (TextView) findViewById(ViewIds.frn_text_empty);

        adapter = new InboxAdapter(this);
        stickyHeaderHelper = new StickyHeaderDecoration(stickyHolder);

        // The adapter and the sticky decoration are linked both ways: scroll events and the
        // adapter's change notifications both feed the decoration, so it can track which header to
        // pin.
        inboxList.setAdapter(adapter);
        inboxList.setLayoutManager(new LinearLayoutManager(this));

        inboxList.addOnScrollListener(stickyHeaderHelper);
        adapter.registerAdapterDataObserver(stickyHeaderHelper.getDataObserver());

        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        // This stays null when UAirship.isFlying() is false. Every later use checks for null, and the screen
        // then shows only the empty text.
        inbox = (UAirship.isFlying() ? UAirship.shared().getInbox() : null);

        // The sections list is iterated directly, so it must be non-null.
        List<Section> sections = AppConfigManager.getInstance().getAppConfig().sections;
        adapter.setCategoryColorMap(buildCategoryColorMap(sections), getResources().getColor(ColorIds.frn_inbox_category_text_default_color));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inbox != null) {
            inbox.removeListener(inboxListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached before the refresh, and the refresh runs on every resume to
        // pick up changes made while no listener was attached.
        if (inbox != null) {
            inbox.addListener(inboxListener);
        }

        refreshMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each onStart, so returning to this screen from another activity records another
        // screen view.
        AnalyticsTracker.trackScreenViewMessageInbox();
    }

    private static class InboxAdapter extends StickyHeaderAdapter {
        /**
         * Negates an ascending three-way comparison so later sent times sort first. For sent times
         * 1000 and 2000, a < b gives -1, negated to 1, so 1000 sorts after 2000. Comparing
         * explicitly avoids overflow from casting a long difference to int.
         */
        private static final Comparator<RichPushMessage> NEWEST_FIRST = new Comparator<RichPushMessage>() {
            @Override
            public int compare(RichPushMessage lhs, RichPushMessage rhs) {
                long a = lhs.getSentDateMS();
                long b = rhs.getSentDateMS();
                return -(a < b ? -1 : (a == b ? 0 : 1));
            }
        };
        private final List<RichPushMessage> messages = new ArrayList<>();
        /**
         * Holds two entries per message, in order: a Long sent time when a new local day starts or
         * null for a divider, then the message/story Pair. A story for message i is therefore at
         * position 2i + 1.
         */
        private final List<Object> items = new ArrayList<>();
        private final LayoutInflater inflater;
        private final Context context;
        private final Picasso imageLoader;
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        /**
         * Until setCategoryColorMap is called, every lookup misses and the default black is used.
         */
        private Map<String, Integer> categoryColors = Collections.emptyMap();
        private int defaultCategoryColor = Color.BLACK;

        InboxAdapter(Context context) {
            super(context);
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = Picasso.with(context);
        }

        public void setCategoryColorMap(Map<String, Integer> map, int defaultColor) {
            categoryColors = map;
            defaultCategoryColor = defaultColor;
        }

        /**
         * The messages are copied into this adapter's own list before sorting, so the caller's
         * list keeps its order. The rebuild then starts fetches for uncached stories.
         */
        public void updateMessages(List<RichPushMessage> messages) {
            this.messages.clear();
            this.messages.addAll(messages);
            Collections.sort(this.messages, NEWEST_FIRST);

            rebuildItems();
        }

        /**
         * Returns null when the message has no category extra. Otherwise the whole category text
         * is coloured with the mapped colour, or the default when the title is unmapped or maps to
         * null.
         */
        private CharSequence buildCategorySpan(RichPushMessage message) {
            Bundle extras = message.getExtras();
            String category = extras.getString("category");

            Integer color = categoryColors.get(category);

            if (color == null) {
                color = defaultCategoryColor;
            }

            if (category != null) {
                SpannableString categorySpan = new SpannableString(category);
                categorySpan.setSpan(new ForegroundColorSpan(color), 0, category.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                return categorySpan;
            }

            return null;
        }

        /**
         * A fetched RSS item's title wins over the push message's own title.
         */
        private static String getStoryTitle(RichPushMessage message, RssItem item) {
            if (item != null) {
                return item.getTitle();
            }
            else {
                return message.getTitle();
            }
        }

        /**
         * The push extra is used only when there is no item or the item has no thumbnail. An item
         * whose thumbnail has a null URL yields null and does not fall back.
         */
        private static String getThumbnailUrl(RichPushMessage message, RssItem item) {
            if (item != null) {
                RssItem.Thumbnail thumbnail = item.getThumbnail();
                if (thumbnail != null) {
                    return thumbnail.getUrl();
                }
            }
            Bundle extras = message.getExtras();
            return extras.getString("image_url");
        }

        private static String getStoryUrl(RichPushMessage message) {
            return UrbanAirshipProvider.getStoryUrl(message);
        }

        private class StoryClickListener implements View.OnClickListener {
            private final RichPushMessage story;

            public StoryClickListener(RichPushMessage story) {
                this.story = story;
            }

            /**
             * The message is marked read before the URL check, so it is marked even when only the
             * toast appears. The story screen starts only when a URL exists.
             */
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                String storyUrl = getStoryUrl(story);
                CharSequence category = buildCategorySpan(story);

                Intent intent = StoryActivity.newInstance(context, storyUrl);
                // The story is passed to the inbox as a one-element set whenever UAirship.isFlying() holds,
                // even if the URL is null and only the toast is shown.
                if (UAirship.isFlying()) {
                    UAirship.shared().getInbox().markMessagesRead(Collections.singleton(story.getMessageId()));
                }
                if (storyUrl != null) {
                    context.startActivity(intent);
                }
                else {
                    Toast.makeText(view.getContext(), ResString.frn_unavailable_article, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * The request is resized to the view's measured size from DisplayUtils. A null or empty
         * URL starts no request, although an empty URL still leaves the container visible in
         * onBindViewHolder.
         */
        private void loadImage(String url, ImageView view) {
            DisplayUtils.Size size = DisplayUtils.getSize(view);
            if ( !TextUtils.isEmpty(url)) {
                RequestCreator request = imageLoader.load(url);
                request.resize(size.width, size.height);
                request.into(view);
            }
        }

        private static class TimestampViewHolder extends RecyclerView.ViewHolder {
            public final TextView timestamp;

            public TimestampViewHolder(View view) {
                super(view);
                timestamp = (TextView) view.findViewById(ViewIds.frn_timestamp);
            }
        }

        /**
         * Has no data to bind; onBindViewHolder ignores it.
         */
        private static class DividerViewHolder extends RecyclerView.ViewHolder {

            public DividerViewHolder(View view) {
                super(view);
            }
        }

        private static class StoryViewHolder extends RecyclerView.ViewHolder {
            public final CustomTextView category;
            public final ViewGroup root;
            public final ImageView image;
            public final View container;
            public final CustomTextView headline;
            public final CustomTextView updatedAt;
            public final CustomTextView ago;

            public StoryViewHolder(View view) {
                super(view);
                category = (CustomTextView) view.findViewById(ViewIds.frn_category);
                root = (ViewGroup) view.findViewById(ViewIds.frn_layout_root);
                image = (ImageView) view.findViewById(ViewIds.frn_image_story);
                container = view.findViewById(ViewIds.frn_container);
                headline = (CustomTextView) view.findViewById(ViewIds.frn_text_story_headline);
                updatedAt = (CustomTextView) view.findViewById(ViewIds.frn_text_updated_at);
                ago = (CustomTextView) view.findViewById(ViewIds.frn_ago);
            }
        }

        /**
         * Captures the row position and the exact Pair instance at creation time, so the result
         * can be matched back to the row.
         */
        private class FetchStoryTask extends AsyncTask<Void, Void, RssItem> {
            private final Context context;
            private final int position;
            private final Pair<RichPushMessage, RssItem> entry;

            public FetchStoryTask(Context context, int position, Pair<RichPushMessage, RssItem> entry) {
                this.context = context;
                this.position = position;
                this.entry = entry;
            }

            @Override
            protected RssItem doInBackground(Void... voids) {
                String url = getStoryUrl(entry.first);

                try {
                    Future<RssItem> item = FeedFetcher.submitFetchItem(context, url);
                    return item.get();
                }
                catch (Exception e) {
                    Log.e("InboxAdapter", "Failed to get " + url, e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(RssItem item) {
                super.onPostExecute(item);
                // the item list may have been rebuilt (and shortened) while this task ran
                if (item != null && position < items.size() && items.get(position) == entry) {
                    // Pair is immutable, so a new pair carrying the fetched item replaces the old
                    // one, and only that row is redrawn.
                    Pair<RichPushMessage, RssItem> updated = Pair.create(entry.first, item);
                    items.set(position, updated);
                    notifyItemChanged(position);
                }
            }
        }

        /**
         * Turns each sent time into a local day index by adding the zone offset in effect at that
         * instant. With a +2h offset, a message sent 30 minutes before a UTC midnight gets
         * 7,200,000 ms added. That puts it 5,400,000 ms past midnight, on the next local day.
         * Messages are sorted newest first, so each day's header lands above that day's first row.
         */
        private void rebuildItems() {
            TimeZone tz = TimeZone.getDefault();
            int lastDay = -1;
            NewsCache cache = NewsCache.getInstance();

            items.clear();

            for (RichPushMessage message : messages) {
                long time = message.getSentDateMS();
                // local calendar day index, used to insert a date header when the day changes
                int instant = (int) ((time + tz.getOffset(time)) / 86400000L);
                if (lastDay != instant) {
                    // The time is autoboxed to a Long, which is what getItemViewType tests for.
                    items.add(time);
                    lastDay = instant;
                }
                else {
                    // A null entry marks a divider between two stories of the same day.
                    items.add(null);
                }

                RssItem item = cache.lookup(getStoryUrl(message));
                Pair<RichPushMessage, RssItem> entry = Pair.create(message, item);
                items.add(entry);

                if (item == null) {
                    // The task gets the index of the pair just added. It runs on the thread pool,
                    // so uncached stories are fetched in parallel. A later rebuild makes tasks
                    // from the earlier one fail their identity check.
                    new FetchStoryTask(context, items.size() - 1, entry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = items.get(position);
            if (obj == null) {
                return 2;
            }
            else {
                return (obj instanceof Long ? 0 : 1);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view;

            switch (type) {
                case 0: { // date section
                    view = inflater.inflate(LayoutIds.frn_inbox_item_timestamp, viewGroup, false);
                    return new TimestampViewHolder(view);
                }
                case 1: { // a story
                    view = inflater.inflate(LayoutIds.frn_inbox_item_story, viewGroup, false);
                    return new StoryViewHolder(view);
                }
                case 2: {
                    view = inflater.inflate(LayoutIds.frn_inbox_item_divider, viewGroup, false);
                    return new DividerViewHolder(view);
                }
            }

            // Only reached for a type that getItemViewType never returns.
            throw new IllegalArgumentException("Unexpected view type: " + type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            if (vh instanceof TimestampViewHolder) {
                TimestampViewHolder header = (TimestampViewHolder) vh;
                Long value = (Long) items.get(position);
                // DateFormat.format accepts a Number and treats it as epoch milliseconds.
                header.timestamp.setText(dateFormat.format(value));
            }
            else if (vh instanceof StoryViewHolder) {
                StoryViewHolder holder = (StoryViewHolder) vh;
                // The unchecked cast holds because only Pair entries get the story view type.
                Pair<RichPushMessage, RssItem> pair = (Pair<RichPushMessage, RssItem>) items.get(position);
                RichPushMessage message = pair.first;
                RssItem item = pair.second;

                Date updatedAt = message.getSentDate();
                CharSequence categorySpan = buildCategorySpan(message);
                String storyHeadline = getStoryTitle(message, item);
                String imageUrl = getThumbnailUrl(message, item);

                // StringUtils.isEmpty is also true for null, so a message without a category hides
                // the label.
                if ( !StringUtils.isEmpty(categorySpan)) {
                    holder.category.setText(categorySpan);
                    holder.category.setVisibility(View.VISIBLE);
                }
                else {
                    holder.category.setVisibility(View.GONE);
                }

                holder.headline.setText(storyHeadline);

                // Both branches show the same relative time; only the visibility of the separate
                // ago label depends on the message being under a day old.
                if (DateUtils.isLessThanADay(updatedAt)) {
                    holder.ago.setVisibility(View.VISIBLE);
                    holder.updatedAt.setText(DateUtils.getRelativeDateTime(updatedAt));
                }
                else {
                    holder.ago.setVisibility(View.GONE);
                    holder.updatedAt.setText(DateUtils.getRelativeDateTime(updatedAt));
                }

                // Only a null URL hides the image container.
                if (imageUrl == null) {
                    holder.container.setVisibility(View.GONE);
                }
                else {
                    holder.container.setVisibility(View.VISIBLE);
                    loadImage(imageUrl, holder.image);
                }

                // A fresh listener is set on each bind, so a recycled view always opens the
                // message it now shows.
                holder.itemView.setOnClickListener(new StoryClickListener(message));
            }
        }

        @Override
        public long getItemId(int position) {
            Object obj = items.get(position);
            // Dividers have no object of their own, so their position serves as the id. Headers
            // and stories use the identity hash of their entry, so replacing a pair after a fetch
            // gives that row a new id.
            if (obj == null) {
                return position;
            }
            else {
                return System.identityHashCode(obj);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public boolean isSticky(int position) {
            return ( getItemViewType(position) == 0 );
        }

        @Override
        public void onPrepareStickyView(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setAlpha(1);
        }

        @Override
        public void onDestroyStickyView(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setAlpha(1);
        }
    }
}
