/*
 * Binds rows of view type 100 to native ads taken from the shared NativeAdManager. Each ad is
 * cached by adapter position, so rebinding the same position shows the same ad. onCreateViewHolder
 * inflates the native ad layout only for that view type and returns null for any other. clearAds
 * destroys every cached ad and empties the cache.
 */
package com.sydania.news.widget.list;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.ads.nativead.NativeAdManager;
import com.sydania.news.widget.nativead.NativeAdViewHolder;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.resources.LayoutIds;

public abstract class NativeAdAdapter extends RecyclerView.Adapter {

  private SparseArray<Object> loadedAds = new SparseArray<>();
  private LayoutInflater inflater;
  protected int viewType;

  public NativeAdAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  /**
   * The holder must be a NativeAdViewHolder, or the cast throws ClassCastException.
   */
  protected void applyColors(RecyclerView.ViewHolder holder, Integer fg, Integer bg) {
    NativeAdViewHolder vh = (NativeAdViewHolder) holder;
    vh.setBackgroundColor(bg);
    vh.setForegroundColor(fg);
  }

  protected void setViewType(int viewType) {
    this.viewType = viewType;
  }

  // Destroy all cached ads
  public void clearAds() {
    // Each cached value that is not a NativeCustomTemplateAd is cast to UnifiedNativeAd before it
    // is destroyed.
    for (int i = 0; i < loadedAds.size(); i++) {
      Object o = loadedAds.valueAt(i);
      if (o instanceof NativeCustomTemplateAd) {
        NativeCustomTemplateAd ad = (NativeCustomTemplateAd) o;
        ad.destroy();
      } else {
        UnifiedNativeAd ad = (UnifiedNativeAd) o;
        ad.destroy();
      }
    }

    loadedAds.clear();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (getItemViewType(position) == 100) {
      NativeAdViewHolder vh = (NativeAdViewHolder) holder;
      // On a cache hit the earlier ad is reused. On a miss the manager is asked for an ad, which
      // is stored only when non-null, so a position that got nothing asks again on its next bind.
      Object o = loadedAds.get(position);

      if (o == null) {
        o = NativeAdManager.getInstance().getNativeAd();

        if (o != null) {
          loadedAds.put(position, o);
        }
      } else {
        Log.i("NativeAdEnabledAdapter",
            "Loading pre-fetched ad from SparseArray for position " + position);
      }

      if (o instanceof NativeCustomTemplateAd) {
        NativeCustomTemplateAd ad = (NativeCustomTemplateAd) o;
        vh.populateNativeAd(ad);
        // Both ad paths call show() so a recycled, previously hidden row becomes visible.
        vh.show();
      } else if (o instanceof UnifiedNativeAd) {
        UnifiedNativeAd ad = (UnifiedNativeAd) o;
        vh.populateUnifiedNativeAd(ad);
        vh.show();
      } else {
        // With no ad for this position the row is hidden, and a later bind may show it again.
        vh.hide();
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh = null;
    if (viewType == 100) {
      View view = inflater.inflate(LayoutIds.frn_list_item_native_ad, parent, false);
      vh = new NativeAdViewHolder(view);
    }
    return vh;
  }
}
