/*
 * Shows a smart-banner AdMob ad through the BannerAdView base. The constructor builds and
 * configures the AdView, and reload sends a request. The listener calls attachView only after an
 * ad has loaded, so the view joins the layout only once it has content. Pause, resume and destroy
 * are forwarded to the AdView, and leaving the app from the ad is logged as a "banner" open.
 */
package com.sydania.news.ads.banner.admob;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.sydania.news.ads.banner.BannerAdView;
import com.sydania.news.analytics.AnalyticsTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner
    extends BannerAdView
{
    private final AdView adView;
    private final Context context;


    public AdMobBanner(String adUnitId, Context context)
    {
        this.context = context;

        this.adView = new AdView(context);
        this.adView.setAdSize(AdSize.SMART_BANNER);
        this.adView.setAdUnitId(adUnitId);
        // Events arrive only after reload has issued a request. onAdOpened is left empty, so only
        // leaving the app is counted as an open.
        this.adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLeftApplication()
            {
                AnalyticsTracker.instance.trackAdvertisementOpen("banner");
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdLoaded()
            {
                attachView();
            }
        });
    }


    @Override
    protected View getView()
    {
        return adView;
    }

    @Override
    public void destroy()
    {
        adView.destroy();
    }

    @Override
    public void pause()
    {
        adView.pause();
    }

    @Override
    public void reload()
    {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The device's ANDROID_ID is registered as a test device on every request this method
        // builds.
        String deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        adRequestBuilder.addTestDevice(deviceId);

        // location is inherited from BannerAdView; when it is null the request carries no
        // location.
        if (this.location != null)
        {
            adRequestBuilder.setLocation(location);
        }

        AdRequest adRequest = adRequestBuilder.build();
        this.adView.loadAd(adRequest);
    }

    @Override
    public void resume()
    {
        adView.resume();
    }
}
