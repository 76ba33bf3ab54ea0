/*
 * Shows a section's feed as a horizontally paged hero carousel of up to ten items, each a
 * full-width image page. setNewItems clears the adapter, hides the pager and dots, and starts a
 * FeedLoadTask on the thread pool. Only the task still held in currentTask binds its result: it
 * swaps the items into the adapter, reattaches the adapter to the pager, shows the pager and hides
 * the spinner. The adapter reuses one page removed by destroyItem, and each page picks its image
 * by content type and loads it through Picasso. Tapping a page opens the item, and tapping the
 * category pill opens the section.
 */
package com.sydania.news.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydania.news.activity.SectionActivity;
import com.sydania.news.platform.Platform;
import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.Article.Enclosure;
import com.sydania.news.content.model.Article.Image;
import com.sydania.news.content.model.ContentType;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.RssItem.MediaGroup.MediaContent;
import com.sydania.news.content.model.RssItem.Surfaceable;
import com.sydania.news.content.model.RssItem.Thumbnail;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.model.config.Section;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.ui.NewsItemUtils;

import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class NewsItemHeroCarouselView extends FrameLayout {
    private CarouselAdapter adapter;
    private CirclePageIndicator pageIndicator;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    /**
     * Replaced on each setNewItems call, so a slower, older task that finishes later fails the
     * identity check in onPostExecute and its result is dropped.
     */
    private FeedLoadTask currentTask;

    /**
     * Pages share one section and one item list, so every page shows the same category pill.
     */
    private class CarouselAdapter extends PagerAdapter {
        private Context context;
        private Picasso imageManager;
        private List<RssItem> newsItems = new ArrayList<>();
        private Section section;
        /**
         * Holds at most one page. destroyItem stores it and instantiateItem takes it and clears
         * it, so any further page needed at that moment is newly inflated.
         */
        private View recycledView;

        /**
         * One pager page; the whole page is its own click target.
         */
        public final class CarouselItemView extends FrameLayout implements OnClickListener {
            private RssItem newsItem;
            private ImageView imageView;
            private CustomTextView categoryPill;
            private CustomTextView imageCountView;
            private ImageView playIndicator;
            private CustomTextView headlineView;
            private CustomTextView publishTimeView;

            public CarouselItemView(Context context) {
                super(context);
                inflate(context, LayoutIds.frn_list_item_story_hero_carousel, this);
                imageView = (ImageView) findViewById(ViewIds.frn_image_background);
                categoryPill = (CustomTextView) findViewById(ViewIds.frn_text_category_pill);
                playIndicator = (ImageView) findViewById(ViewIds.frn_play_indicator_image);
                headlineView = (CustomTextView) findViewById(ViewIds.frn_text_headline);
                publishTimeView = (CustomTextView) findViewById(ViewIds.frn_text_published_time);
                imageCountView = (CustomTextView) findViewById(ViewIds.frn_text_image_number);
                setOnClickListener(this);
            }

            /**
             * Because pages are reused, every branch below must reset the image, play indicator
             * and count view that an earlier item may have changed.
             */
            public void setNewsItem(RssItem newsItem) {
                this.newsItem = newsItem;
                ColorUtils.setBackgroundToPrimaryColor(imageView);
                categoryPill.setText(StringUtils.upperCase(section.title));
                Integer highlightColor = section.highlightColor;
                if (highlightColor != null) {
                    categoryPill.setBackgroundColor(highlightColor);
                } else {
                    ColorUtils.setBackgroundToPrimaryColor(categoryPill);
                }
                // Breaking-news sections get no pill listener here.
                if (!section.isBreakingNews()) {
                    categoryPill.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // A configured route wins; otherwise a SectionActivity is started,
                            // which needs the view's context to be an Activity for the cast.
                            if (section.hasValidRoute()) {
                                AppRouteManager.INSTANCE.navigate(v.getContext(), section.route, section);
                                return;
                            }
                            Activity activity = (Activity) v.getContext();
                            activity.startActivity(SectionActivity.newIntent(activity, section));
                        }
                    });
                }
                headlineView.setText(newsItem.getTitle());
                NewsItemUtils.setPublishTime(publishTimeView, newsItem);
                imageCountView.setBackgroundResource(DrawableIds.frn_ic_gallery_in_article);
                imageCountView.setVisibility(0);
                String url = null;
                // A non-slideshow article prefers its enclosure image and falls back to a video
                // thumbnail only when there is no enclosure.
                if (newsItem.getType() == ContentType.ARTICLE && !newsItem.isSlideshow()) {
                    Article article = (Article) newsItem;
                    Enclosure enclosure = article.getEnclosure();
                    boolean hasImage = enclosure != null;
                    Surfaceable surfaceable = article.getWnSurfaceable();
                    // The clip depends on whether the network is broadband and is requested for
                    // the Android platform; with no surfaceable there is no video.
                    RssItem videoClip = surfaceable != null ? surfaceable.getVideoClip(NetworkUtils.isBroadband(), Platform.ANDROID) : null;
                    boolean hasVideo = videoClip != null;
                    int imageCount = NewsItemUtils.getImageCount(article);
                    if (hasImage) {
                        loadImage(imageView, enclosure.getUrl());
                        playIndicator.setVisibility(hasVideo ? 0 : 8);
                        // The video counts as one more item in the gallery
                        int displayCount = hasVideo ? imageCount + 1 : imageCount;
                        // Example: 2 images plus a video give 3 and the badge shows "3"; 1 image
                        // and no video give 1, so the badge is made invisible but keeps its space.
                        if (displayCount > 1) {
                            imageCountView.setBackgroundResource(DrawableIds.frn_ic_gallery_in_article);
                            imageCountView.setText(String.valueOf(displayCount));
                            imageCountView.setVisibility(0);
                        } else {
                            imageCountView.setVisibility(4);
                        }
                    } else if (hasVideo) {
                        // Takes the first thumbnail of the clip, or null when the list is empty,
                        // in which case url stays null when it is passed to loadImage.
                        Thumbnail thumb = kotlin.collections.CollectionsKt.getOrNull(videoClip.getMediaThumbnails(), 0);
                        if (thumb != null) {
                            url = thumb.getUrl();
                        }
                        loadImage(imageView, url);
                        playIndicator.setVisibility(0);
                        imageCountView.setVisibility(4);
                    } else {
                        playIndicator.setVisibility(8);
                        imageView.setImageResource(0);
                        ColorUtils.setBackgroundToPrimaryColor(imageView);
                        imageCountView.setText(null);
                        imageCountView.setVisibility(4);
                    }
                } else if (newsItem.getType() == ContentType.ARTICLE && newsItem.isSlideshow()) {
                    imageCountView.setBackgroundResource(DrawableIds.frn_ic_gallery);
                    imageCountView.setText(ResString.frn_slideshow);
                    imageCountView.setVisibility(0);
                    List<Image> images = ((Article) newsItem).getWnImages();
                    // With no images on the article, the first entry of the media group is used
                    // instead.
                    if (images == null || images.size() <= 0) {
                        List<MediaContent> mediaContents = newsItem.getMediaGroup().getMediaContents();
                        if (mediaContents != null && mediaContents.size() > 0) {
                            MediaContent media = mediaContents.get(0);
                            if (media != null) {
                                url = media.getUrl();
                            }
                        }
                    } else {
                        Image image = images.get(0);
                        if (image != null) {
                            // The image URL is percent-decoded before loading.
                            url = Uri.decode(image.getWnUrl());
                        }
                    }
                    if (url != null) {
                        loadImage(imageView, url);
                        playIndicator.setVisibility(0);
                    } else {
                        imageView.setImageResource(0);
                        ColorUtils.setBackgroundToPrimaryColor(imageView);
                    }
                    playIndicator.setVisibility(8);
                } else {
                    // Any other type uses only the item's own thumbnail and never shows a count.
                    Thumbnail media3 = newsItem.getThumbnail();
                    if (media3 != null) {
                        loadImage(imageView, media3.getUrl());
                        playIndicator.setVisibility(8);
                    } else {
                        playIndicator.setVisibility(8);
                        imageView.setImageResource(0);
                        ColorUtils.setBackgroundToPrimaryColor(imageView);
                    }
                    imageCountView.setVisibility(4);
                }
            }

            /**
             * The context is cast to Activity, so the page must live in an Activity.
             */
            public void onClick(View v) {
                NewsItemUtils.handleNewsItemClick((Activity) v.getContext(), section, newsItem);
            }
        }

        /**
         * Center-crops to the display width and to the height in the view's layout params, so the
         * bitmap matches the page rather than its source size.
         */
        private void loadImage(ImageView photoView, String url) {
            RequestCreator req = imageManager.load(url);
            req.centerCrop();
            req.resize(DisplayUtils.getDisplayWidth(), photoView.getLayoutParams().height);
            req.into(photoView);
        }

        public CarouselAdapter(Context context) {
            this.context = context;
            imageManager = Picasso.with(context);
        }

        /**
         * Empties the list object last passed to setNewsItems itself, since that reference is
         * stored without a copy. No change is notified here, so setNewItems hides the pager
         * instead.
         */
        public void clear() {
            newsItems.clear();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed page is kept to be reused by the next instantiateItem
            recycledView = (View) object;
            container.removeView(recycledView);
        }

        public int getCount() {
            return newsItems.size();
        }

        /**
         * A reused page is rebound by setNewsItem before it is added back to the container.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            RssItem item = newsItems.get(position);
            View v = recycledView;
            CarouselItemView itemView;
            if (v != null) {
                itemView = (CarouselItemView) v;
                recycledView = null;
            } else {
                itemView = new CarouselItemView(context);
            }
            itemView.setNewsItem(item);
            container.addView(itemView);
            return itemView;
        }

        /**
         * The page view itself is the key object returned by instantiateItem.
         */
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Keeps the caller's list by reference; the caller must notify the pager afterwards.
         */
        public void setNewsItems(Section section, List<RssItem> newsItems) {
            this.section = section;
            this.newsItems = newsItems;
        }
    }

    private class FeedLoadTask extends AsyncTask<Void, Void, List<RssItem>> {
        private Section section;

        public FeedLoadTask(Section section) {
            this.section = section;
        }

        /**
         * Caps the fetch at ten: a displayCount of 25 gives 10, and 4 gives 4.
         */
        private int getItemCount(Section section) {
            return Math.min(section.displayCount, 10);
        }

        protected List<RssItem> doInBackground(Void... params) {
            // Runs on a pool thread; a null result is ignored in onPostExecute.
            List<RssItem> newsItems = FeedFetcher.fetchFeed(section.uuid, section.getFeed().feedUrl, getItemCount(section), 0);
            // Every item of a slideshow feed is flagged, so setNewsItem takes its slideshow
            // branch.
            if (section.hasSlideshowFeed() && newsItems != null) {
                for (RssItem item : newsItems) {
                    item.setIsSlideshow(true);
                }
            }
            return newsItems;
        }

        protected void onPostExecute(List<RssItem> newsItems) {
            // Runs on the main thread. Results from a superseded task are dropped, as are null
            // results.
            if (newsItems != null && this == currentTask) {
                adapter.setNewsItems(section, newsItems);
                adapter.notifyDataSetChanged();
                // Setting the adapter again makes the ViewPager drop its current pages and rebuild
                // them for the new list, starting from the first page.
                viewPager.setAdapter(adapter);
                viewPager.setVisibility(0);
                // Dots are shown only when there is more than one page to swipe through.
                pageIndicator.setVisibility(newsItems.size() > 1 ? 0 : 8);
                pageIndicator.requestLayout();
                pageIndicator.invalidate();
                progressBar.setVisibility(8);
            }
        }

        protected void onPreExecute() {
            // Only a non-null result from the current task hides the spinner again.
            progressBar.setVisibility(0);
        }
    }

    /**
     * Children are added as pager, indicator and then spinner, so later ones draw over the pager.
     */
    private void initViews(Context context) {
        // The carousel height comes from a dimension resource, not from its content.
        setLayoutParams(new ViewGroup.LayoutParams(-1, context.getResources().getDimensionPixelSize(DimenIds.frn_story_list_item_hero_carousel_image_height)));
        ColorUtils.setBackgroundToPrimaryColor(this);
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        viewPager = new ViewPager(context);
        viewPager.setLayoutParams(layoutParams);
        addView(viewPager);
        adapter = new CarouselAdapter(context);
        viewPager.setAdapter(adapter);
        layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = 8388693;
        int pageIndicatorVerticalPadding = context.getResources().getDimensionPixelSize(DimenIds.frn_story_list_item_hero_carousel_circle_page_indicator_padding_bottom);
        int horizontalPadding = context.getResources().getDimensionPixelSize(DimenIds.frn_story_list_item_hero_carousel_padding_horizontal);
        pageIndicator = new CirclePageIndicator(context);
        pageIndicator.setFillColor(-1);
        pageIndicator.setStrokeColor(-1);
        pageIndicator.setLayoutParams(layoutParams);
        // Binding the indicator to the pager lets it follow page changes without extra listeners.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setPadding(horizontalPadding, pageIndicatorVerticalPadding, horizontalPadding, pageIndicatorVerticalPadding);
        addView(pageIndicator);
        layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = 17;
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(layoutParams);
        addView(progressBar);
    }

    public NewsItemHeroCarouselView(Context context) {
        this(context, null);
    }

    public NewsItemHeroCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsItemHeroCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Hides the old content before loading. Each call starts a new task, and only the result of
     * the most recently started task is bound.
     */
    public void setNewItems(Section section) {
        // Clearing the adapter and hiding the views first keeps old pages from showing while the
        // new feed loads.
        adapter.clear();
        pageIndicator.setVisibility(8);
        viewPager.setVisibility(8);
        currentTask = new FeedLoadTask(section);
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
