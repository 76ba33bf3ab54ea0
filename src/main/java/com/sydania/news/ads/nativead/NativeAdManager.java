/*
 * Keeps two queues of preloaded native ads, content and app-install, and hands them out at random
 * in the configured ratio. initialize must run first: it stores the config and ad unit id and
 * starts a background HandlerThread. getNativeAd takes the head of the chosen queue and posts a
 * refill Runnable to that thread. Each refill issues five ad requests. The pending counters rise
 * per request and fall on each result or failure, which stops a second batch while one is
 * outstanding. Clicks and impressions are reported to analytics as native ad events.
 */
package com.sydania.news.ads.nativead;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.model.config.Advertising;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdManager
{
    /**
     * Each queue holds NativeCustomTemplateAd or UnifiedNativeAd objects in arrival order;
     * getNativeAd removes from the front.
     */
    private final List<Object> contentAds = new ArrayList<>();
    private final List<Object> installAds = new ArrayList<>();
    /**
     * Number of content requests sent but not yet answered. Every request adds one, and either the
     * ad callback or onAdFailedToLoad takes one away.
     */
    private volatile AtomicInteger pendingContentLoads = new AtomicInteger();
    private volatile AtomicInteger pendingInstallLoads = new AtomicInteger();

    private final ContentAdLoader contentLoader;
    private final InstallAdLoader installLoader;
    /**
     * One correlator is shared by every AdLoader built here.
     */
    private final Correlator correlator;
    private final Random random;

    private Advertising.NativeAd config;
    private String adUnitId;
    private Handler handler;
    /**
     * Set only by initialize; until then getNativeAd returns null, and handler, config and
     * adUnitId are unset.
     */
    private boolean initialized = false;



    private NativeAdManager()
    {
        this.contentLoader = new ContentAdLoader();
        this.installLoader = new InstallAdLoader();
        this.correlator = new Correlator();
        this.random = new Random();
    }


    /**
     * A batch is posted only when the queue has at most five ads and no content request is
     * outstanding. With five ads queued a batch still runs, so the queue can reach ten.
     */
    private void scheduleContentLoad()
    {
        if (contentAds.size() > 5 || pendingContentLoads.get() > 0)
        {
            return;
        }

        handler.post(contentLoader);
    }


    private void scheduleInstallLoad()
    {
        if (installAds.size() > 5 || pendingInstallLoads.get() > 0)
        {
            return;
        }

        handler.post(installLoader);
    }


    private static final NativeAdManager instance = new NativeAdManager();
    public static NativeAdManager getInstance()
    {
        return instance;
    }


    private class ContentAdLoader
        implements Runnable
    {

        @Override
        public void run()
        {
            loadContentAds();
        }
    }


    private class InstallAdLoader
        implements Runnable
    {

        @Override
        public void run()
        {
            loadInstallAds();
        }
    }


    private void loadContentAds()
    {
        // At 100 percent getNativeAd never picks the content queue, so no content requests are
        // made.
        if (this.config.appInstallAdsPercentage == 100)
        {
            Log.i("NativeAdManager", "No need to load content ads.");
            return;
        }

        Log.i("NativeAdManager", "Loading content ads...");

        // Sends five independent requests per batch. Each builder accepts either the custom
        // template with this id or a unified native ad, and whichever arrives is queued.
        for (int i = 0; i < 5; i++)
        {
            pendingContentLoads.incrementAndGet();

            AdLoader.Builder builder = new AdLoader.Builder(App.getContext(), adUnitId)
                    .withCorrelator(correlator);


            builder.forCustomTemplateAd("11747892", (NativeCustomTemplateAd customTemplateAd) ->
            {
                contentAds.add(customTemplateAd);
                pendingContentLoads.decrementAndGet();
                Log.i("NativeAdManager", "Received CustomTemplateAd. Loaded content ads = " + contentAds.size());
            }, null).forUnifiedNativeAd((UnifiedNativeAd unifiedAd) ->
            {
                contentAds.add(unifiedAd);
                pendingContentLoads.decrementAndGet();
                Log.i("NativeAdManager", "Received UnifiedAd. Loaded content ads = " + contentAds.size());
            });


            builder.withAdListener(new AdListener()
            {
                @Override
                public void onAdClicked()
                {
                    AnalyticsTracker.instance.trackAdvertisementOpen("native");
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    pendingContentLoads.decrementAndGet();
                    Log.e("NativeAdManager", "The content native ad request failed. ErrorCode = " + errorCode);
                }

                @Override
                public void onAdImpression()
                {
                    super.onAdImpression();
                    AnalyticsTracker.instance.trackAdvertisementView("native");
                }
            }).build().loadAd(new PublisherAdRequest.Builder().build());
        }
    }


    private void loadInstallAds()
    {
        // At 0 percent the install queue is never picked, so no install requests are made.
        if (this.config.appInstallAdsPercentage == 0)
        {
            Log.i("NativeAdManager", "No need to load install ads.");
            return;
        }

        Log.i("NativeAdManager", "Loading install ads...");

        for (int i = 0; i < 5; i++)
        {
            pendingInstallLoads.incrementAndGet();

            AdLoader.Builder builder = new AdLoader.Builder(App.getContext(), adUnitId)
                    .withCorrelator(correlator);


            builder.forCustomTemplateAd("10104991", (NativeCustomTemplateAd customTemplateAd) ->
            {
                installAds.add(customTemplateAd);
                pendingInstallLoads.decrementAndGet();
                Log.i("NativeAdManager", "Received CustomTemplateAd. Loaded install ads = " + installAds.size());
            }, null).forUnifiedNativeAd((UnifiedNativeAd unifiedAd) ->
            {
                installAds.add(unifiedAd);
                pendingInstallLoads.decrementAndGet();
                Log.i("NativeAdManager", "Received UnifiedAd. Loaded install ads = " + installAds.size());
            });


            builder.withAdListener(new AdListener()
            {
                @Override
                public void onAdClicked()
                {
                    AnalyticsTracker.instance.trackAdvertisementOpen("native");
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    pendingInstallLoads.decrementAndGet();
                    Log.e("NativeAdManager", "The install native ad request failed. ErrorCode = " + errorCode);
                }

                @Override
                public void onAdImpression()
                {
                    super.onAdImpression();
                    AnalyticsTracker.instance.trackAdvertisementView("native");
                }
            }).build().loadAd(new PublisherAdRequest.Builder().build());
        }
    }


    /**
     * The queue is chosen before it is checked, so an empty chosen queue returns null even when
     * the other queue has ads. A refill is scheduled either way.
     */
    public Object getNativeAd()
    {
        if (!initialized)
        {
            return null;
        }

        Object ad = null;

        // nextInt(100) gives 0 to 99, so with percentage 30 values 0 to 29 pick install ads, 30 of
        // 100; with 0 the install queue is never picked.
        if (random.nextInt(100) < this.config.appInstallAdsPercentage)
        {
            if (!installAds.isEmpty())
            {
                ad = installAds.remove(0);
                Log.i("NativeAdManager", "Serving install ad " + ad);
            }

            scheduleInstallLoad();
        }
        else
        {
            if (!contentAds.isEmpty())
            {
                ad = contentAds.remove(0);
                Log.i("NativeAdManager", "Serving content ad " + ad);
            }

            scheduleContentLoad();
        }

        return ad;
    }


    public boolean isContentAd(NativeCustomTemplateAd ad)
    {
        // Matches the template id that loadContentAds requests, so a custom ad from the install
        // batch returns false.
        return ad.getCustomTemplateId().equals("11747892");
    }


    public boolean isContentAd(UnifiedNativeAd ad)
    {
        // A unified ad with no store value is treated as content; one naming a store is an install
        // ad.
        return ad.getStore() == null;
    }


    /**
     * Creates a new HandlerThread on each call; refill Runnables run on its looper, off the
     * caller's thread.
     */
    public NativeAdManager initialize(Advertising.NativeAd config, String adUnitId)
    {
        MobileAds.initialize(App.getContext());
        this.config = config;
        this.adUnitId = adUnitId;

        HandlerThread handlerThread = new HandlerThread("NativeAdManager");
        handlerThread.start();

        this.handler = new Handler(handlerThread.getLooper());

        this.initialized = true;

        return this;
    }


    /**
     * Starts one batch of each kind directly on the calling thread rather than through the
     * handler. initialize must have run so that config and adUnitId are set.
     */
    public void loadAds()
    {
        loadContentAds();
        loadInstallAds();
    }
}
