/*
 * Wraps an ad-manager interstitial behind the InterstitialAd interface. initialize must run before
 * loadAd or show: it creates the underlying ad, resolves the ad unit id and forwards the ad's
 * events to the given InterstitialListener. loadAd then requests an ad tagged with the content
 * URL, using the device's ANDROID_ID as a test device. show displays the ad and records analytics.
 */
package com.sydania.news.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.model.config.Advertising;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public final class DfpInterstitialAd
    implements InterstitialAd
{
    private String contentUrl;
    private PublisherInterstitialAd interstitialAd;
    private Context context;


    DfpInterstitialAd(String contentUrl)
    {
        this.contentUrl = contentUrl;
    }


    @Override
    public void initialize(Context context, final InterstitialListener listener, Advertising.AdTarget adTarget, Advertising.AdNetwork network)
    {
        this.context = context;
        this.interstitialAd = new PublisherInterstitialAd(context);

        // The network key holds a {AD_TARGET} placeholder. With target "sports", "x/y/{AD_TARGET}"
        // becomes "x/y/sports". With a null adTarget or an empty target, the slash and placeholder
        // are dropped, giving "x/y".
        String target = "";
        if (adTarget != null)
        {
            target = adTarget.target;
        }

        String adUnitId = network.adNetworkKey;
        adUnitId = (!TextUtils.isEmpty(target)) ?
            adUnitId.replace("{AD_TARGET}", target) :
            adUnitId.replace("/{AD_TARGET}", "");

        this.interstitialAd.setAdUnitId(adUnitId);

        final String type = network.type;
        this.interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                listener.onAdClosed();
            }

            // The error code is not passed on; the listener only learns that loading failed.
            @Override
            public void onAdFailedToLoad(int i)
            {
                listener.onAdFailed();
            }

            @Override
            public void onAdLeftApplication()
            {
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded()
            {
                listener.onAdLoaded();
            }
        });
    }


    @Override
    public boolean isLoaded()
    {
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }


    /**
     * Skips the request while an ad is already loaded or loading, so repeated calls do not start
     * duplicate loads. The activity argument is not used, so callers may pass null.
     */
    @Override
    public void loadAd(Activity activity)
    {
        if (!this.interstitialAd.isLoaded() && !this.interstitialAd.isLoading())
        {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            builder.addTestDevice(deviceId);

            if (this.contentUrl != null)
            {
                builder.setContentUrl(this.contentUrl);
            }

            PublisherAdRequest adRequest = builder.build();
            this.interstitialAd.loadAd(adRequest);
        }
    }


    @Override
    public void show()
    {
        this.interstitialAd.show();

        AnalyticsTracker.instance.trackAdvertisementView("interstitial");
        AnalyticsTracker.instance.trackScreenViewInterstitialAdvertisement();
    }
}
