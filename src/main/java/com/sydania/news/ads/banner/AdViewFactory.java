/*
 * Builds a banner ad view for the configured ad network: a publisher banner when the network type
 * is dfp, and an AdMob banner otherwise. The ad target is filled into the network key, and the
 * device's current location, if any, is attached before the view is returned.
 */
package com.sydania.news.ads.banner;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.sydania.news.facebook.AdNetworkProvider;
import com.sydania.news.ads.banner.admob.AdMobBanner;
import com.sydania.news.ads.banner.admob.PublisherBanner;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.DisplayUtils;
import com.google.android.gms.ads.AdSize;

public class AdViewFactory {

  /**
   * When no size is given for a dfp banner, screens wider than this many dp get a leaderboard.
   */
  public static int leaderboardMinWidthDp = 720;

  private static void attachLocation(BannerAdView adView) {
    Location location = LocationHelper.getInstance().getLocation();

    if (location != null) {
      adView.setLocation(location);
    }
  }

  public static BannerAdView createAdView(Context context, String adTargetStr,
      boolean useAdaptiveSize, AdSize adSize) {
    return createAdView(context, adTargetStr, useAdaptiveSize, adSize, null);
  }

  public static BannerAdView createAdView(Context context, String adTargetStr,
      boolean useAdaptiveSize, AdSize adSize, String adContentUrl) {
    Advertising.AdNetwork adNetwork = AdNetworkProvider.getAdNetwork();
    // With no network, the key is empty and the type is null, so an AdMob banner with an empty key
    // is built.
    String adNetworkKey = adNetwork != null ? adNetwork.adNetworkKey : "";

    // For a key "base/{AD_TARGET}", target "news" gives "base/news", while a null or empty target
    // gives "base".
    if (!TextUtils.isEmpty(adTargetStr)) {
      adNetworkKey = adNetworkKey.replace("{AD_TARGET}", adTargetStr);
    }
    else {
      adNetworkKey = adNetworkKey.replace("/{AD_TARGET}", "");
    }

    BannerAdView adView;
    String type = adNetwork != null ? adNetwork.type : null;

    float winWidthDp = CommonUtils.pxToDp(DisplayUtils.getDisplayWidth(), context);

    if ("dfp".equalsIgnoreCase(type)) {
      if (adSize == null) {
        // A screen 800 dp wide gets LEADERBOARD and one 411 dp wide gets BANNER; exactly 720 dp
        // still gets BANNER.
        adSize =
            winWidthDp > leaderboardMinWidthDp ? AdSize.LEADERBOARD
                : AdSize.BANNER;
      }

      adView = new PublisherBanner(context, adNetworkKey, adSize, useAdaptiveSize, adContentUrl);
    }
    else {
      adView = new AdMobBanner(adNetworkKey, context);
    }

    attachLocation(adView);
    return adView;
  }
}
