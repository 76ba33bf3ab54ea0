/*
 * Shows a section's subsections as a horizontal row of fixed-size image cells, each opening its
 * subsection when tapped. setSections drives everything: it stores the parent title, builds the
 * adapter over a copy of the subsection list, sizes the cells from the display width, and installs
 * a horizontal layout manager plus a divider decoration. The adapter's view holders read the
 * stored cell size when they are created and bind each subsection's image and upper-cased title.
 * Each holder keeps its bound subsection so its click handler can follow a route, open a browser
 * activity or open a section activity with the parent title.
 */
package com.sydania.news.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.model.config.Section;
import com.sydania.news.routing.AppRouteManager;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.DisplayUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal carousel of a section's subsections.
 */
public final class CategoryCarouselView extends RecyclerView {
  private Context context;
  /**
   * Parent section's title, passed to SectionActivity when a subsection with no route and no
   * browser target is tapped.
   */
  private String title;
  /**
   * Cell size in pixels, computed in setSections and applied to every cell in onCreateViewHolder.
   */
  private int itemWidth;
  private int itemHeight;

  public CategoryCarouselView(Context context) {
    this(context, null);
  }

  public CategoryCarouselView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CategoryCarouselView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  public void setSections(Section section) {
    title = section.title;
    List<Section> sections = section.subsections;

    // The adapter gets its own copy of the subsection list, so later changes to
    // section.subsections do not change what it shows.
    SectionAdapter sectionAdapter = new SectionAdapter(getContext(), new ArrayList<>(sections));
    setAdapter(sectionAdapter);

    // Calculate item size.
    int displayWidth = DisplayUtils.getDisplayWidth();
    int itemCount = sections.size();
    // Fewer than three subsections share the full width at a 5:3 ratio; otherwise each cell is two
    // fifths of the width at 4:3. With a 1080-pixel display and 2 subsections a cell is 540x324;
    // with 4 it is 432x324. Math.max keeps an empty list from dividing by zero and yields one
    // full-width size.
    if (itemCount < 3) {
      itemWidth = displayWidth / Math.max(itemCount, 1);
      itemHeight = itemWidth * 3 / 5;
    } else {
      itemWidth = displayWidth * 2 / 5;
      itemHeight = itemWidth * 3 / 4;
    }

    setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    addItemDecoration(new DividerDecoration(context));
  }

  private class SectionAdapter extends RecyclerView.Adapter<SectionViewHolder> {
    private final Picasso imageLoader;
    private final List<Section> sections;
    private final Context context;
    private final LayoutInflater inflater;

    public SectionAdapter(Context context, List<Section> sections) {
      this.context = context;
      inflater = LayoutInflater.from(context);
      imageLoader = Picasso.with(this.context);
      this.sections = sections;
    }

    @Override
    public int getItemCount() {
      return sections.size();
    }

    @Override
    public void onBindViewHolder(SectionViewHolder viewHolder, int position) {
      Section section = sections.get(position);

      String backgroundImageUrl = section.backgroundImageUrl;
      // A null or empty URL skips Picasso; fit() scales the image to the ImageView's measured
      // size.
      if (!StringUtils.isEmpty(backgroundImageUrl)) {
        RequestCreator request = imageLoader.load(backgroundImageUrl);
        request.fit();
        request.into(viewHolder.backgroundImage);
      } else {
        // Holders are recycled, so clearing the image keeps a previous subsection's picture from
        // staying behind the primary-color background.
        viewHolder.backgroundImage.setImageResource(0);
        ColorUtils.setBackgroundToPrimaryColor(viewHolder.backgroundImage);
      }

      viewHolder.titleView.setText(StringUtils.upperCase(section.title));

      // The holder keeps the section so onClick knows which subsection was tapped.
      viewHolder.setSection(section);
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = inflater.inflate(LayoutIds.frn_list_item_category_carousel, viewGroup, false);
      // Inflating against the parent without attaching gives the view layout params, which are
      // then overridden with the size from setSections.
      ViewGroup.LayoutParams lp = view.getLayoutParams();
      lp.width = itemWidth;
      lp.height = itemHeight;
      view.setLayoutParams(lp);

      return new SectionViewHolder(view);
    }
  }

  private class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Section section;
    public ImageView backgroundImage;
    public CustomTextView titleView;

    public SectionViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);

      backgroundImage = (ImageView) itemView.findViewById(ViewIds.frn_image_background);
      titleView = (CustomTextView) itemView.findViewById(ViewIds.frn_text_title);
    }

    @Override
    public void onClick(View view) {
      // Sections with a route are navigated directly; others open by their target display.
      if (section.hasValidRoute()) {
        AppRouteManager.INSTANCE.navigate(view.getContext(), section.route, section);
        return;
      }

      // The cast requires the item view's context to be an Activity.
      Activity activity = (Activity)view.getContext();
      if (StringUtils.equals(section.targetDisplay, "internalBrowser")) {
        // A title of exactly "default" is passed to the web activity as an empty title.
        String title = (section.title.equals("default")) ? "" : section.title;
        activity.startActivity(WebActivity.newInstance(activity, title, section.getFeed().feedUrl, !section.showAds()));
      } else if (StringUtils.equals(section.targetDisplay, "externalBrowser")) {
        activity.startActivity(LinkActivity.newInstance(activity, section.title, section.getFeed().feedUrl));
      } else {
        // Passes the carousel's stored parent title, not the tapped subsection's title.
        activity.startActivity(SectionActivity.newIntent(activity, section, title));
      }
    }

    public void setSection(Section section) {
      this.section = section;
    }
  }

  /**
   * Draws a divider to the right of each child.
   */
  public static class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Static, so every DividerDecoration shares one drawable and each new instance replaces it.
     */
    private static Drawable divider;

    public DividerDecoration(Context context) {
      divider = ContextCompat.getDrawable(context, DrawableIds.frn_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
      super.onDrawOver(c, parent, state);

      int paddingTop = parent.getPaddingTop();
      int paddingBottom = parent.getHeight() - parent.getPaddingBottom();
      int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View v = parent.getChildAt(i);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        // Each divider starts just past a child's right margin and is the drawable's intrinsic
        // width wide. It spans the carousel's height inside its top and bottom padding.
        int paddingLeft = v.getRight() + lp.rightMargin;
        int paddingRight = paddingLeft + divider.getIntrinsicWidth();
        divider.setBounds(paddingLeft, paddingTop, paddingRight, paddingBottom);
        divider.draw(c);
      }
    }
  }
}
