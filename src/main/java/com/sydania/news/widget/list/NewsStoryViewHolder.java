/*
 * Fills a story row from an RssItem: the title, a relative or absolute timestamp, colours chosen
 * by whether the section is breaking news, and an image area. Whether that area shows a play
 * indicator or a gallery badge depends on the content type. Images are fetched through the shared
 * Picasso loader, resized to the target view and centre-cropped. Clicking the row passes the
 * stored section and item to NewsItemUtils.
 */
package com.sydania.news.widget.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.platform.Platform;
import com.sydania.news.content.model.Article;
import com.sydania.news.content.model.ContentType;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.DateUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.ui.NewsItemUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import app.resources.DrawableIds;
import app.resources.ResString;
import kotlin.collections.CollectionsKt;

import java.util.List;

public class NewsStoryViewHolder extends BaseStoryViewHolder
    implements View.OnClickListener {

  final Context context;

  public NewsStoryViewHolder(View itemView) {
    super(itemView);

    this.context = itemView.getContext();
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    Context context = view.getContext();
    // The cast requires the row to have been inflated with an Activity context.
    Activity activity = (Activity) context;
    NewsItemUtils.handleNewsItemClick(activity, section, newsItem);
  }

  @Override
  public void setNewsItem(Section section, RssItem newsItem) {
    super.setNewsItem(section, newsItem);

    // Reset views
    playIndicator.setVisibility(View.GONE);
    // Holders are recycled, so the play indicator and image count are cleared first and only the
    // media branches below show them again.
    imageCountText.setVisibility(View.GONE);
    headlineText.setText(newsItem.getTitle());
    final String updateTimeString = NewsItemUtils.getUpdateTime(newsItem);

    // Update time takes precedence over publication time. Within a day of the update, the ago
    // label is shown and the time is wrapped in the frn_update_time string. Older updates show the
    // bare string with no ago label. With neither time, both labels are hidden.
    if (updateTimeString != null) {
      if (DateUtils.isLessThanADay(newsItem.getUpdated())) {
        agoText.setVisibility(View.VISIBLE);
        updatedText.setText(
            context.getResources().getString(ResString.frn_update_time, updateTimeString));
      } else {
        updatedText.setText(updateTimeString);
        agoText.setVisibility(View.GONE);
      }

      updatedText.setVisibility(View.VISIBLE);
    } else {
      String publicationTime = NewsItemUtils.getPublicationTime(newsItem);

      if (publicationTime != null) {
        if (DateUtils.isLessThanADay(newsItem.getPublishedDate())) {
          agoText.setVisibility(View.VISIBLE);
        } else {
          agoText.setVisibility(View.GONE);
        }

        updatedText.setText(publicationTime);
        updatedText.setVisibility(View.VISIBLE);
      } else {
        agoText.setVisibility(View.GONE);
        updatedText.setVisibility(View.GONE);
      }
    }

    // Section colours may be null, and the style methods then use their own defaults.
    if (section.isBreakingNews()) {
      applyBreakingNewsStyle(section.timestampColor, section.backgroundColor);
    } else {
      applyNormalStyle(section.timestampColor, section.backgroundColor);
    }

    ContentType type = newsItem.getType();
    // For a plain article the enclosure image comes first. A video clip, picked for the current
    // network type, decides the badge, and it supplies the image only when there is no enclosure.
    if (type == ContentType.ARTICLE && !newsItem.isSlideshow()) {
      Article article = (Article) newsItem;
      Article.Enclosure enc = article.getEnclosure();
      RssItem.Surfaceable wn = newsItem.getWnSurfaceable();

      RssItem clip = null;

      if (wn != null) {
        clip = wn.getVideoClip(NetworkUtils.isBroadband(), Platform.ANDROID);
      }

      boolean hasVideo = clip != null;

      if (enc != null) {
        loadImage(enc.getUrl(), storyImage);

        container.setVisibility(View.VISIBLE);

        if (hasVideo) {
          playIndicator.setVisibility(View.VISIBLE);
          imageCountText.setVisibility(View.GONE);
        } else {
          int imageCount = NewsItemUtils.getImageCount(article);
          // A badge appears only with two or more images: 3 images show "3" over the gallery icon,
          // while 1 image shows nothing.
          if (imageCount > 1) {
            imageCountText.setText(String.valueOf(imageCount));
            imageCountText.setBackgroundResource(DrawableIds.frn_ic_gallery_in_article);
            imageCountText.setVisibility(View.VISIBLE);
          } else {
            imageCountText.setVisibility(View.GONE);
          }

          playIndicator.setVisibility(View.GONE);
        }
      } else if (hasVideo) {
        String url = null;

        // Load the first media thumbnail of the clip
        RssItem.Thumbnail thumb = CollectionsKt.getOrNull(clip.getMediaThumbnails(), 0);

        if (thumb != null) {
          url = thumb.getUrl();
        }

        loadImage(url, storyImage);

        container.setVisibility(View.VISIBLE);
        playIndicator.setVisibility(View.VISIBLE);
        imageCountText.setVisibility(View.GONE);
      } else {
        container.setVisibility(View.GONE);
        playIndicator.setVisibility(View.GONE);
        imageCountText.setVisibility(View.GONE);
      }
    } else if (type == ContentType.VIDEO_CLIP) {
      RssItem.Thumbnail thumb = newsItem.getThumbnail();

      if (thumb != null) {
        // The play indicator, hidden during the reset, becomes visible only when the thumbnail
        // request finishes.
        loadImageWithFallback(thumb.getUrl(), storyImage, playIndicator);
        container.setVisibility(View.VISIBLE);
      } else {
        container.setVisibility(View.GONE);
        playIndicator.setVisibility(View.GONE);
      }

      imageCountText.setVisibility(View.GONE);
    } else if (type == ContentType.ARTICLE && newsItem.isSlideshow()) {
      Article article = (Article) newsItem;

      List<Article.Image> images = article.getWnImages();
      String url = null;

      // The first image's WN URL is used when the list has entries. The item thumbnail is tried
      // only when the list is null or empty, so a null first entry leaves url null.
      if (images != null && images.size() > 0) {
        Article.Image image = images.get(0);

        if (image != null) {
          url = image.getWnUrl();
        }
      } else {
        RssItem.Thumbnail thumb = newsItem.getThumbnail();

        if (thumb != null) {
          url = thumb.getUrl();
        }
      }

      if (url != null) {
        loadImage(url, storyImage);
        container.setVisibility(View.VISIBLE);
      } else {
        container.setVisibility(View.GONE);
        playIndicator.setVisibility(View.GONE);
      }

      // Slideshows always show the small gallery icon with empty text, whether or not an image was
      // loaded.
      imageCountText.setBackgroundResource(DrawableIds.frn_ic_gallery_small);
      imageCountText.setText("");
      imageCountText.setVisibility(View.VISIBLE);
    }
  }

  private void loadImage(String url, ImageView imageView) {
    loadImageWithFallback(url, imageView, null);
  }

  /**
   * The target view is made visible before loading. resize uses the size DisplayUtils reports for
   * the view, which Picasso needs before centerCrop. The fallback view, when given, is shown on
   * both success and error, that is, once the request completes.
   */
  private void loadImageWithFallback(String url, ImageView imageView, ImageView fallbackView) {
    imageView.setVisibility(View.VISIBLE);
    DisplayUtils.Size size = DisplayUtils.getSize(imageView);

    RequestCreator request = imageLoader.load(url);
    request.resize(size.width, size.height);
    request.centerCrop();
    request.into(imageView, new Callback() {
      @Override public void onError() {
        if (fallbackView != null) {
          fallbackView.setVisibility(View.VISIBLE);
        }
      }

      @Override public void onSuccess() {
        if (fallbackView != null) {
          fallbackView.setVisibility(View.VISIBLE);
        }
      }
    });
  }
}
