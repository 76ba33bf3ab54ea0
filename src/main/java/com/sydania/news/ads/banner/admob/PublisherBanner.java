/*
 * Shows an ad-manager banner of a caller-chosen size, tagging analytics with "content_page_inline"
 * when it sits inside content and "banner" otherwise. The constructors build the PublisherAdView
 * and install its listener. reload then builds a request from the content URL, Reveal audience
 * segments and location. Once an ad arrives, the listener attaches the view and logs a view.
 * Lifecycle calls pass straight to the ad view.
 */
package com.sydania.news.ads.banner.admob;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sydania.news.ads.banner.BannerAdView;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.location.LocationHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.stepleaderdigital.reveal.Reveal;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PublisherBanner
    extends BannerAdView
{
    private String contentUrl;
    private final PublisherAdView adView;
    private boolean inlineContent;


    public PublisherBanner(Context context, String adUnitId, AdSize adSize, boolean inlineContent, String shareUrl)
    {
        // Delegates with a null height, then sets inlineContent, which the delegated constructor
        // leaves at its default of false.
        this(context, adUnitId, adSize, null, shareUrl);
        this.contentUrl = shareUrl;
        this.inlineContent = inlineContent;
    }


    public PublisherBanner(Context context, String adUnitId, AdSize adSize, String height, String shareUrl)
    {
        this.contentUrl = shareUrl;
        this.adView = new PublisherAdView(context);
        this.adView.setAdSizes(adSize);

        configure(adUnitId);
    }


    /**
     * Runs once per construction, after adView exists. The listener reads inlineContent when each
     * event fires, so the value set after delegation is the one used.
     */
    private void configure(String adUnitId)
    {
        this.adView.setAdUnitId(adUnitId);
        this.adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLeftApplication()
            {
                String section = inlineContent ? "content_page_inline" : "banner";
                AnalyticsTracker.instance.trackAdvertisementOpen(section);
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                attachView();

                String section = inlineContent ? "content_page_inline" : "banner";
                AnalyticsTracker.instance.trackAdvertisementView(section);
            }
        });
    }


    @Override
    protected View getView()
    {
        return this.adView;
    }


    @Override
    public void destroy()
    {
        this.adView.destroy();
    }


    @Override
    public void pause()
    {
        this.adView.pause();
    }


    @Override
    public void reload()
    {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (this.contentUrl != null)
        {
            builder.setContentUrl(this.contentUrl);
        }

        // Segments are added only when Reveal has a non-empty segment key. A list such as a, b and
        // c becomes the single extra "reveal" = "a,b,c".
        if (!TextUtils.isEmpty(Reveal.getInstance().getSegmentKey()))
        {
            List<String> segmentation = Reveal.getInstance().getSegments();
            Bundle extras = new Bundle();
            extras.putString("reveal", StringUtils.join(segmentation, ","));

            builder.addNetworkExtras(new AdMobExtras(extras));
        }

        // The helper's location is applied first. The inherited location field, when non-null, is
        // set afterwards, so it is the last location given to the builder.
        Location location = LocationHelper.getInstance().getLocation();
        if (location != null)
        {
            builder.setLocation(location);
        }

        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (this.location != null)
        {
            builder.setLocation(this.location);
        }

        PublisherAdRequest adRequest = builder.build();
        this.adView.loadAd(adRequest);
    }

    @Override
    public void resume()
    {
        this.adView.resume();
    }
}
