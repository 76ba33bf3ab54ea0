/*
 * Decides when to show a full-screen ad by counting swipes and taps against the configured trigger
 * and frequency, and keeps one prefetched DFP interstitial ready. attemptInterstitialAd counts the
 * event, then either shows a loaded ad or prefetches one and marks pendingShow.
 * InterstitialEventHandler then shows that ad as soon as it loads. Closing an ad prefetches the
 * next one, and a failed load clears pendingShow. The single instance is held statically with the
 * application context.
 */
package com.sydania.news.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.facebook.AdNetworkProvider;
import com.sydania.news.model.config.Advertising;

import org.apache.commons.lang3.StringUtils;

public final class InterstitialManager
{
    private Context context;
    private Advertising config;
    private InterstitialAd currentAd;
    /**
     * Set when a show was wanted but no ad had loaded yet. onAdLoaded shows the ad only if this is
     * set, and both load outcomes clear it.
     */
    private boolean pendingShow;

    private int tapCount;
    private int swipeCount;
    private DisplayListener listener;
    private String placement;

    private static InterstitialManager instance;



    private InterstitialManager(Context context, Advertising advertising)
    {
        this.context = context;
        this.config = advertising;
    }


    /**
     * Resetting both counters after showing restarts the frequency count, so the next ad needs a
     * full interval of new events.
     */
    private void showInterstitial()
    {
        if (this.listener != null)
        {
            this.listener.onAdDisplayed();
        }

        this.currentAd.show();
        this.swipeCount = 0;
        this.tapCount = 0;
    }


    private boolean shouldShowAd(int type)
    {
        if (!this.config.isInterstitialAdsEnabled())
            return false;

        // type 0 counts as a swipe, type 1 as a tap
        if (type == 0)
        {
            this.swipeCount++;
        }
        else if (type == 1)
        {
            this.tapCount++;
        }

        // With triggerEvent "swipe" and adFrequency 3, the third swipe makes the count 3 and
        // returns true; taps are still counted but ignored. An unknown or null trigger leaves the
        // count at 0, and adFrequency -1 never shows an ad.
        int swipeCountWanted = 0;
        String type1 = this.config.interstitialAd.triggerEvent;
        if (type1 != null)
        {
            switch (type1)
            {
                case "swipe":
                {
                    swipeCountWanted = this.swipeCount;
                    break;
                }
                case "tap":
                {
                    swipeCountWanted = this.tapCount;
                    break;
                }
                case "swipe-and-tap":
                {
                    swipeCountWanted = this.swipeCount + this.tapCount;
                    break;
                }
                default:
            }
        }

        int adInterval = this.config.interstitialAd.adFrequency;

        return swipeCountWanted >= adInterval && adInterval != -1;
    }


    /**
     * Only the first call's context and config are kept; later arguments are ignored.
     */
    public static synchronized InterstitialManager getInstance(Context context, Advertising advertising)
    {
        if (instance == null)
        {
            instance = new InterstitialManager(context.getApplicationContext(), advertising);
        }

        return instance;
    }


    public void attemptInterstitialAd(Activity activity, int type)
    {
        attemptInterstitialAd(activity, type, null);
    }


    public void attemptInterstitialAd(Activity activity, int type, String placement)
    {
        this.placement = placement;

        // Each attempt replaces the display listener with one whose callbacks do nothing.
        this.listener = new DisplayListener()
        {
            @Override
            public void onAdDisplayed()
            {
            }

            @Override
            public void onAdFailedToLoad()
            {
            }
        };

        if (shouldShowAd(type))
        {
            if (this.currentAd != null && this.currentAd.isLoaded())
            {
                showInterstitial();
            }
            else
            {
                prefetchAd(activity, placement);
                this.pendingShow = true;
            }
        }
        else if (!this.config.isInterstitialAdsEnabled())
        {
            prefetchAd(activity, placement);
        }
    }


    /**
     * Only the "dfp" network type yields an ad. For other types, a null network or disabled ads,
     * currentAd is left as it was. Each successful call replaces currentAd with a fresh ad that
     * starts loading at once.
     */
    public void prefetchAd(Activity activity, String contentUrl)
    {
        if (!this.config.isInterstitialAdsEnabled())
            return;

        Advertising.AdNetwork network = AdNetworkProvider.getAdNetwork();
        if (network == null)
            return;

        String type = network.type;

        final InterstitialEventHandler listener = new InterstitialEventHandler();
        if (StringUtils.equals(type, "dfp"))
        {
            this.currentAd = new DfpInterstitialAd(contentUrl);
            this.currentAd.initialize(this.context, listener, this.config.getAdTarget(), network);
            this.currentAd.loadAd(activity);
        }
    }


    public void prepareInterstitialAds(Activity activity, String placement)
    {
        this.placement = placement;

        // An existing ad that has not loaded is asked to load again, which it skips while already
        // loading. With no ad, or one already loaded, a new ad is prefetched in its place.
        if (this.currentAd != null && !this.currentAd.isLoaded())
        {
            this.currentAd.loadAd(activity);
        }
        else
        {
            prefetchAd(activity, this.placement);
        }
    }


    interface DisplayListener
    {
        void onAdDisplayed();
        void onAdFailedToLoad();
    }

    private class InterstitialEventHandler
        implements InterstitialListener
    {
        @Override
        public void onAdClosed()
        {
            // A null activity is passed here; DfpInterstitialAd.loadAd does not use it.
            prefetchAd(null, InterstitialManager.this.placement);
        }

        @Override
        public void onAdFailed()
        {
            if (listener != null)
            {
                listener.onAdFailedToLoad();
            }

            InterstitialManager.this.pendingShow = false;
        }

        @Override
        public void onAdLeftApplication()
        {
            AnalyticsTracker.instance.trackAdvertisementOpen("interstitial");
        }

        @Override
        public void onAdLoaded()
        {
            if (InterstitialManager.this.pendingShow)
            {
                showInterstitial();
            }

            InterstitialManager.this.pendingShow = false;
        }
    }
}
