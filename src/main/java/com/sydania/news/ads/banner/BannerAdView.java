package com.sydania.news.ads.banner;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources.DrawableIds;

/**
 * Represents a banner ad, each banner type should derive from
 * this class and define the actions below.
 */
public abstract class BannerAdView {

  private ViewGroup container;
  protected Location location;

  /**
   * Adds the ad view to the container unless it already has a parent.
   */
  protected void attachView() {
    // Checking the parent stops a second attach from adding the same view twice, which would
    // throw.
    if (getView().getParent() == null) {
      FrameLayout.LayoutParams adLayoutParams =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

      container.addView(getView(), adLayoutParams);
      // The ad background is set only at the moment the view is added, and load clears it again.
      container.setBackgroundResource(DrawableIds.ad_background);
    }
  }

  public abstract void destroy();

  protected abstract View getView();

  /**
   * Removes any earlier copy of the view and clears the background before reloading, so attachView
   * can add it again fresh.
   */
  public void load(ViewGroup container) {
    this.container = container;
    container.removeView(getView());
    container.setBackgroundResource(0);
    reload();
  }

  public abstract void pause();

  public abstract void reload();

  public abstract void resume();

  public final void setLocation(Location location) {
    this.location = location;
  }
}
