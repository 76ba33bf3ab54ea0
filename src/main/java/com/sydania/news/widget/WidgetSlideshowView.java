/*
 * Shows article images as a horizontal strip that snaps the item nearest the centre into the
 * middle once a user scroll settles. onScrolled marks that movement happened, and
 * onScrollStateChanged at idle centres the child under the midpoint. When that child's position
 * changes, it reports next or back to analytics. The adapter sizes each card from the parent width
 * and loads a 16:9 crop. A card click is passed on to the strip itself.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.content.model.Article;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WidgetSlideshowView extends RecyclerView {

  /**
   * Starts at -1, so the first centred item counts as a move forward.
   */
  private int lastPosition = -1;
  private boolean hasScrolled = false;

  public WidgetSlideshowView(Context context) {
    this(context, null);
  }

  public WidgetSlideshowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WidgetSlideshowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
  }

  @Override
  public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);

    // Example: width 1000 gives centre 500; a child from 300 to 900 has centre 600, so it scrolls
    // by 100. That snap fires onScrolled again, but at the next idle the distance is 0, so only
    // the flag is cleared.
    if (state == RecyclerView.SCROLL_STATE_IDLE) {
      int centerX = getWidth() / 2;
      int centerY = getHeight() / 2;
      View centreView = findChildViewUnder(centerX, centerY);
      if (centreView == null) {
        return;
      }

      int centreOfCentreViewX = (centreView.getLeft() + centreView.getRight()) / 2;
      int distance = centreOfCentreViewX - centerX;

      int centreOfCentreViewY = (centreView.getTop() + centreView.getBottom()) / 2;
      int distanceY = centreOfCentreViewY - centerY;

      // Scroll only if the user scrolled
      if (hasScrolled) {
        // Analytics fire only when a snap is needed; an item that settles exactly centred is not
        // counted.
        if (distance != 0) {

          // Track widget position change
          LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
          int position =  layoutManager.getPosition(centreView);
          if (lastPosition != position) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
            if (position > lastPosition) {
              analyticsTracker.trackWidgetSlideshowNext();
            } else {
              analyticsTracker.trackWidgetSlideshowBack();
            }

            lastPosition = position;
          }

          smoothScrollBy(distance, distanceY);
        }
        hasScrolled = false;
      }
    }
  }

  @Override
  public void onScrolled(int dx, int dy) {
    super.onScrolled(dx, dy);

    hasScrolled = true;
  }

  /**
   * The list is copied into a new ArrayList, so later changes to the caller's list do not reach
   * the adapter.
   */
  public void setWnImages(List<Article.Image> images) {
    setAdapter(new SlideshowAdapter(getContext(), new ArrayList<>(images)));
  }

  private static class SlideshowAdapter extends RecyclerView.Adapter<SlideshowViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Article.Image> items;
    private final Picasso imageLoader;
    private int itemWidth;
    private final int margin;

    public SlideshowAdapter(Context context, List<Article.Image> items) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.imageLoader = Picasso.with(this.context);
      this.items = items;

      margin = context.getResources().getDimensionPixelSize(DimenIds.frn_widget_slideshow_margin);
    }

    @Override
    public SlideshowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflater.inflate(LayoutIds.frn_widget_slideshow_item, parent, false);
      ViewGroup.LayoutParams lp = view.getLayoutParams();
      int parentWidth = parent.getWidth();
      // Example: parent 1080 and margin 20 give a width of 1080 - 100 = 980. The field keeps the
      // last width computed, and all bindings share it.
      itemWidth = parentWidth - (margin * 5);
      lp.width = itemWidth;
      view.setLayoutParams(lp);
      return new SlideshowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideshowViewHolder holder, int position) {
      Article.Image wnItem = items.get(position);
      String url = wnItem != null ? wnItem.getWnUrl() : null;
      url = Uri.decode(url);

      // Before the parent is measured, its width is 0, so this value is not positive and the image
      // loads unresized.
      if (itemWidth > 0) {
        // Example: 980 * 9 / 16 = 551.
        int imageHeight = itemWidth * 9 / 16; // 16:9 aspect ratio
        RequestCreator imageRequest = imageLoader.load(url);
        imageRequest.resize(itemWidth, imageHeight);
        imageRequest.centerCrop();
        imageRequest.into(holder.imageView);
      } else {
        imageLoader.load(url).into(holder.imageView);
      }
    }

    @Override
    public int getItemCount() {
      return items.size();
    }
  }

  private static class SlideshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView imageView;

    public SlideshowViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      imageView = itemView.findViewById(ViewIds.frn_target_image_view);
    }

    @Override
    public void onClick(View view) {
      // Trigger click on parent
      ((View)view.getParent()).performClick();
    }
  }
}
