/*
 * A FrameLayout that hosts at most one banner and caps its own height. The owner supplies the
 * Advertising settings, an optional target and a content URL through setters, then calls
 * reloadNetworkAd. That method tears down any current banner and, when ads and banners are
 * enabled, creates a new one through AdViewFactory and loads it into this layout. pause, resume
 * and destroy pass to the current banner only when one exists.
 */
package com.sydania.news.ads.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.sydania.news.model.config.Advertising;
import com.sydania.news.ui.CommonUtils;

import app.resources.StyleableIds;

/**
 * Responsible for displaying banner ads.
 */
public class BorderAdUnit extends FrameLayout {

  private BannerAdView adView;
  private Advertising.AdTarget adTarget;
  /**
   * Height cap in pixels: 90 unless the maxHeight attribute sets another value.
   */
  private int maxHeight = 90;
  private String adContentUrl;
  private Advertising advertising;

  public BorderAdUnit(Context context) {
    super(context);
  }

  public BorderAdUnit(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    applyAttributes(context, attrs);
  }

  public BorderAdUnit(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyAttributes(context, attrs);
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    if (context == null || attrs == null) {
      return;
    }

    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.BorderAdUnit, 0, 0);
    maxHeight = a.getDimensionPixelSize(StyleableIds.BorderAdUnit_maxHeight, 90);
    a.recycle();
  }

  /**
   * reloadNetworkAd also calls this first, so the old banner is released before a new one is
   * created.
   */
  public void destroy() {
    removeAllViews();
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Height is measured at most maxHeight, whatever the parent offers; width follows the parent's
    // spec unchanged.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight,
        MeasureSpec.AT_MOST));
  }

  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  public void reloadNetworkAd() {
    destroy();

    // Uses the advertising object given through setAdBehavior.
    if (CommonUtils.isAdEnabled(advertising) && advertising.isBannerAdEnabled()) {
      String adTargetStr;

      // The explicit target wins when non-empty, then the first configured target; otherwise an
      // empty string makes the factory drop the "/{AD_TARGET}" segment.
      if (adTarget != null && !TextUtils.isEmpty(adTarget.target)) {
        adTargetStr = adTarget.target;
      } else if (advertising.adTargets.size() > 0) {
        adTargetStr = advertising.adTargets.get(0).target;
      } else {
        adTargetStr = "";
      }

      adView =
          AdViewFactory.createAdView(getContext(), adTargetStr, false, null,
              adContentUrl);
      adView.load(this);
    }
  }

  public void resume() {
    if (adView != null) {
      adView.resume();
    }
  }

  public void setAdBehavior(Advertising advertising) {
    this.advertising = advertising;
  }

  public void setAdContentUrl(String adContentUrl) {
    this.adContentUrl = adContentUrl;
  }

  public void setAdTarget(Advertising.AdTarget adTargetStr) {
    this.adTarget = adTargetStr;
  }

  /**
   * Reloads the current ad, if any, and logs the new orientation.
   */
  public void setOrientation(int orientation) {
    // Only a banner that already exists is rebuilt; with none, the call only logs.
    if (adView != null) {
      reloadNetworkAd();
    }

    Log.d("BorderAdUnit", "New ad orientation: " + orientation);
  }
}
