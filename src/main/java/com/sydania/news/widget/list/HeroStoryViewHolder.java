/*
 * Fills a large lead-story list row from an RssItem. setNewsItem first runs the base binding, then
 * builds one styled text line of time and author, picks a single image based on the item's content
 * type and loads it through Picasso. Last, it applies the section's normal or breaking-news style.
 * The Picasso instance and the Context captured in the constructor are shared by the loading
 * helpers and by the string and dimension lookups. The holder is its own click listener and passes
 * its section and newsItem to NewsItemUtils.
 */
package com.sydania.news.widget.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.App;
import com.sydania.news.platform.Platform;
import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.ContentType;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.DateUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.ui.NewsItemUtils;
import com.sydania.news.widget.typeface.Typefaces;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ResString;
import kotlin.collections.CollectionsKt;

import java.util.List;

public class HeroStoryViewHolder extends BaseStoryViewHolder implements View.OnClickListener {
    /**
     * Picasso instance bound to the application context, used for every image request from this
     * holder.
     */
    private Picasso imageLoader2 = Picasso.with(App.getContext());
    private final Context context;

    public HeroStoryViewHolder(View itemView, ViewGroup rootView) {
        super(itemView);
        itemView.setOnClickListener(this);

        // Caps the image height at three quarters of the parent's width, e.g. a 1080 px wide
        // parent allows at most 810 px.
        storyImage.setMaxHeight(rootView.getWidth() * 3 / 4);

        context = itemView.getContext();
        itemView.setContentDescription(context.getResources().getString(ResString.frn_hero_story_item_view));
        playIndicator.setContentDescription(context.getResources().getString(ResString.frn_hero_story_item_view));
    }

    /**
     * Loads without a fallback view, so the load callback does nothing extra.
     */
    private void loadImage(String url, final ImageView intoView) {
        loadImageWithFallback(url, intoView, null);
    }

    /**
     * Makes the target visible and sizes its layout params to the display width and a 16:9 height
     * before the request. This way the row reserves the image's space while Picasso crops and
     * resizes the picture to exactly that box.
     */
    private void loadImageWithFallback(String url, final ImageView intoView, final ImageView fallbackToView) {
        intoView.setVisibility(View.VISIBLE);
        int width = DisplayUtils.getDisplayWidth();
        int height = DisplayUtils.get16by9AspectRatioHeight();
        intoView.getLayoutParams().width = width;
        intoView.getLayoutParams().height = height;

        RequestCreator request = imageLoader2.load(url);
        request.centerCrop();
        request.resize(width, height);
        // Both outcomes reveal the fallback view. For video clips that view is the play indicator,
        // so it appears only once loading has finished, whether or not the load succeeded.
        request.into(intoView, new Callback() {
            @Override
            public void onError() {
                if (fallbackToView != null)
                    fallbackToView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                if (fallbackToView != null)
                    fallbackToView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Casts the view's context to Activity, so the row must be hosted in one.
        NewsItemUtils.handleNewsItemClick((Activity) v.getContext(), section, newsItem);
    }

    @Override
    public void setNewsItem(Section section, RssItem newsItem) {
        super.setNewsItem(section, newsItem);

        // Resets the play and count badges first, since a recycled holder may still show them from
        // a previous item. The branches below turn them back on where needed.
        playIndicator.setVisibility(View.GONE);
        imageCountText.setVisibility(View.GONE);
        headlineText.setText(newsItem.getTitle());

        // publishDate collects the whole meta line, with time first and author after it. start and
        // end mark the range to style for each appended part.
        SpannableStringBuilder publishDate = new SpannableStringBuilder();
        boolean canShowBy = true;
        boolean isLessThanADay;
        int textSize;
        int start;
        int end;

        String update = NewsItemUtils.getUpdateTime(newsItem);
        int bylineSize;
        // Update time takes priority over publication time. When neither exists, the meta line
        // view is hidden.
        if (update != null) {
            isLessThanADay = DateUtils.isLessThanADay(newsItem.getUpdated());
            if (isLessThanADay) {
                Resources res = context.getResources();
                String updateText = res.getString(ResString.frn_update_time, update);
                String agoText = res.getString(ResString.frn_ago);
                // Only the appended "ago" part, from updateText.length() to the end of the text,
                // gets the light typeface and the published-time text size.
                publishDate.append(updateText).append(agoText);

                bylineSize = res.getDimensionPixelSize(DimenIds.frn_story_list_item_published_time_text_size);
                Typeface typeface = Typefaces.obtainCustomizedTypeface("Averta-Light");
                publishDate.setSpan(new Typefaces.TypefaceSpan(typeface), start = updateText.length(),
                        end = publishDate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                publishDate.setSpan(new AbsoluteSizeSpan(bylineSize), start, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                // For items older than a day, the formatted time is shown alone, with no "ago"
                // suffix or extra styling.
                publishDate.append(update);
            }
        } else {
            update = NewsItemUtils.getPublicationTime(newsItem);
            if (update != null) {
                isLessThanADay = DateUtils.isLessThanADay(newsItem.getPublishedDate());
                if (isLessThanADay) {
                    // For recent publications, the time is inserted into a single parameterized
                    // "ago" string rather than followed by a separate suffix.
                    String updateFormat = context.getResources().getString(ResString.frn_ago_parameterized, update);
                    publishDate.append(updateFormat);
                } else {
                    publishDate.append(update);
                }
            } else {
                updatedText.setVisibility(View.GONE);
                isLessThanADay = false;
            }
        }

        // Article bylines take priority over dc:creator, and only the first byline is shown.
        if (newsItem instanceof Article) {
            Article article = (Article)newsItem;
            List<Article.Byline> bylines = article.getWnBylines();
            if (bylines != null && bylines.size() > 0) {
                String adornedByline = NewsItemUtils.getAdornByline(bylines.get(0));
                // A leading space separates the author from any time text already in the line.
                if (publishDate.length() > 0 || isLessThanADay) {
                    adornedByline = " " + adornedByline;
                }
                Resources res = context.getResources();
                start = publishDate.length();
                publishDate.append(adornedByline);
                end = publishDate.length();
                textSize = res.getDimensionPixelSize(DimenIds.frn_story_list_item_author_text_size);
                Typeface typeface = Typefaces.obtainCustomizedTypeface("Averta-Light");
                publishDate.setSpan(new Typefaces.TypefaceSpan(typeface), start, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                publishDate.setSpan(new AbsoluteSizeSpan(textSize), start, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Stops the dc:creator fallback below from adding a second author.
                canShowBy = false;
            }
        }

        // fallback by dc:creator
        if (canShowBy) {
            // Joins every creator with a comma and a space after the "by" label, e.g. creators A
            // and B give the label followed by "A, B". The label and the names share the author
            // styling.
            List<String> creators = newsItem.getDcCreator();
            if (creators.size() > 0) {
                Resources res = context.getResources();
                start = publishDate.length();
                publishDate.append(res.getString(ResString.frn_by)).append(TextUtils.join(", ", creators));
                end = publishDate.length();
                textSize = res.getDimensionPixelSize(DimenIds.frn_story_list_item_author_text_size);
                Typeface typeface = Typefaces.obtainCustomizedTypeface("Averta-Light");
                publishDate.setSpan(new Typefaces.TypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                publishDate.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // The line is only set and shown when something was appended. An empty line leaves
        // updatedText as the earlier steps left it.
        if (publishDate.length() > 0) {
            updatedText.setText(publishDate);
            updatedText.setVisibility(View.VISIBLE);
        }

        String imageUrl = null;
        ContentType type = newsItem.getType();
        // One image source is picked per content type. Types other than article and video clip
        // change no image views here.
        if (type == ContentType.ARTICLE && !newsItem.isSlideshow()) {
            Article article = (Article)newsItem;
            Article.Enclosure enclosure = article.getEnclosure();
            boolean hasEnclosure = enclosure != null;
            RssItem.Surfaceable surfaceable = newsItem.getWnSurfaceable();
            // Which video clip is returned depends on whether the network is broadband and on the
            // Android platform.
            RssItem videoClip = surfaceable != null ? surfaceable.getVideoClip(NetworkUtils.isBroadband(), Platform.ANDROID) : null;
            boolean hasVideoClip = videoClip != null;

            // An enclosure image takes priority over a video thumbnail. With a video clip the play
            // badge shows; otherwise the count badge appears only for more than one image, e.g. 3
            // images show "3" and 1 image shows nothing.
            if (hasEnclosure) {
                imageUrl = enclosure.getUrl();
                loadImage(imageUrl, storyImage);
                container.setVisibility(View.VISIBLE);

                if (hasVideoClip) {
                    playIndicator.setVisibility(View.VISIBLE);
                    imageCountText.setVisibility(View.GONE);
                } else {
                    int imageCount = NewsItemUtils.getImageCount(article);
                    if (imageCount > 1) {
                        imageCountText.setText(String.valueOf(imageCount));
                        imageCountText.setBackgroundResource(DrawableIds.frn_ic_gallery_in_article);
                        imageCountText.setVisibility(View.VISIBLE);
                    } else {
                        imageCountText.setVisibility(View.GONE);
                    }
                    playIndicator.setVisibility(View.GONE);
                }

            } else if (hasVideoClip) {
                List<RssItem.Thumbnail> thumbnails = videoClip.getMediaThumbnails();
                // getOrNull returns null on an empty thumbnail list instead of throwing, which
                // leaves imageUrl null.
                RssItem.Thumbnail first = CollectionsKt.getOrNull(thumbnails, 0);
                if (first != null) {
                    imageUrl = first.getUrl();
                }
                loadImage(imageUrl, storyImage);
                container.setVisibility(View.VISIBLE);
                playIndicator.setVisibility(View.VISIBLE);
                imageCountText.setVisibility(View.GONE);

            } else {
                // With no enclosure and no video clip, the whole image container is hidden.
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
                imageCountText.setVisibility(View.GONE);
            }

        } else if (type == ContentType.VIDEO_CLIP) {
            RssItem.Thumbnail thumbnail = newsItem.getThumbnail();
            boolean hasThumbnail = thumbnail != null;
            if (hasThumbnail) {
                // The play indicator, hidden at the start of binding, is passed as the fallback
                // view so the load callback reveals it.
                loadImageWithFallback(thumbnail.getUrl(), storyImage, playIndicator);
                container.setVisibility(View.VISIBLE);

            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }

            imageCountText.setVisibility(View.GONE);

        } else if (type == ContentType.ARTICLE && newsItem.isSlideshow()) {
            // Slideshows prefer the first article image, URL-decoded, and fall back to the first
            // media content URL. A null first entry counts as no image.
            List<Article.Image> images = ((Article)newsItem).getWnImages();
            boolean hasImages = true;
            if (images != null && images.size() > 0) {
                Article.Image firstImage = images.get(0);
                hasImages = firstImage != null;
                if (hasImages) {
                    imageUrl = Uri.decode(firstImage.getWnUrl());
                }
            } else {
                List<RssItem.MediaGroup.MediaContent> mediaContents = newsItem.getMediaGroup().getMediaContents();
                if (mediaContents != null && mediaContents.size() > 0) {
                    RssItem.MediaGroup.MediaContent firstContent = mediaContents.get(0);
                    hasImages = firstContent != null;
                    imageUrl = hasImages ? firstContent.getUrl() : null;
                } else {
                    hasImages = false;
                }
            }
            // With no usable URL the container is hidden, but the slideshow badge below is still
            // shown.
            if (hasImages && imageUrl != null) {
                loadImage(imageUrl, storyImage);
                container.setVisibility(View.VISIBLE);

            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }
            imageCountText.setBackgroundResource(DrawableIds.frn_ic_gallery);
            imageCountText.setText(ResString.frn_slideshow);
            imageCountText.setVisibility(View.VISIBLE);
        }

        // The section decides the final timestamp and background colours.
        if (!section.isBreakingNews()) {
            applyNormalStyle(section.timestampColor, section.backgroundColor);
        } else {
            applyBreakingNewsStyle(section.timestampColor, section.backgroundColor);
        }
    }
}
