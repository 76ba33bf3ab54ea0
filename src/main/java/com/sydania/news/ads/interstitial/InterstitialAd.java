package com.sydania.news.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.sydania.news.model.config.Advertising;

/**
 * Full-screen ad contract: initialize wires listener and network, loadAd fetches, and show
 * displays once isLoaded is true.
 */
public interface InterstitialAd
{
    void initialize(Context context, InterstitialListener listener, Advertising.AdTarget adTarget, Advertising.AdNetwork adNetwork);
    boolean isLoaded();
    void loadAd(Activity activity);
    void show();
}
