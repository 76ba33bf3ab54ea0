/*
 * Holds the views of one story row and colours them in either a breaking or a normal style, while
 * subclasses bind the content. The constructor looks up each view once. The two style methods set
 * text and background colours, with a fallback for each null argument. setNewsItem keeps the
 * section and item in protected fields that subclasses read later, for example when a row is
 * clicked.
 */
package com.sydania.news.widget.list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.App;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.NewsItemUtils;
import com.sydania.news.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import app.resources.ViewIds;

public abstract class BaseStoryViewHolder extends RecyclerView.ViewHolder {

  /**
   * A single Picasso instance, built from the application context, is shared by every holder of
   * this class and its subclasses.
   */
  protected static Picasso imageLoader =
      Picasso.with(App.getContext());

  public final ViewGroup rootLayout;
  public final ViewGroup container;
  public final ImageView storyImage;
  public final ImageView playIndicator;
  public final CustomTextView imageCountText;
  public final CustomTextView headlineText;
  public final CustomTextView updatedText;
  public final CustomTextView agoText;

  protected Section section;
  protected RssItem newsItem;

  public BaseStoryViewHolder(View view) {
    super(view);

    // Cache views
    rootLayout = view.findViewById(ViewIds.frn_layout_root);
    container = view.findViewById(ViewIds.frn_container);
    storyImage = view.findViewById(ViewIds.frn_image_story);
    playIndicator = view.findViewById(ViewIds.frn_play_indicator_image);
    imageCountText = view.findViewById(ViewIds.frn_text_image_number);
    headlineText = view.findViewById(ViewIds.frn_text_story_headline);
    updatedText = view.findViewById(ViewIds.frn_text_updated_at);
    // agoText may be absent from a layout, so both style methods check it for null before using
    // it.
    agoText = view.findViewById(ViewIds.frn_ago);
  }

  /**
   * The headline is always white. A null fg leaves the timestamps white and a null bg gives the
   * colorTamarillo background, so passing (null, null) yields white text on that colour.
   */
  public void applyBreakingNewsStyle(Integer fg, Integer bg) {
    headlineText.setTextColor(Color.WHITE);
    updatedText.setTextColor(fg != null ? fg : Color.WHITE);

    if (agoText != null) {
      agoText.setTextColor(fg != null ? fg : Color.WHITE);
    }

    rootLayout.setBackgroundColor(bg != null ? bg : NewsItemUtils.colorTamarillo);
  }

  /**
   * Mirrors the breaking style with normal defaults: a charcoal headline, colorGray53 timestamps
   * when fg is null, and a white background when bg is null.
   */
  public void applyNormalStyle(Integer fg, Integer bg) {
    headlineText.setTextColor(NewsItemUtils.colorCharcoal);
    updatedText.setTextColor(fg != null ? fg : NewsItemUtils.colorGray53);

    if (agoText != null) {
      agoText.setTextColor(fg != null ? fg : NewsItemUtils.colorGray53);
    }

    rootLayout.setBackgroundColor(bg != null ? bg : Color.WHITE);
  }

  public void setNewsItem(Section section, RssItem newsItem) {
    this.section = section;
    this.newsItem = newsItem;
  }
}
