package com.sydania.news.ads.interstitial;

/**
 * Callbacks an InterstitialAd uses to report its load and display events.
 */
public interface InterstitialListener
{
    void onAdClosed();
    void onAdFailed();
    void onAdLeftApplication();
    void onAdLoaded();
}
