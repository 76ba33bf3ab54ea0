package com.sydania.news.sitesettings;

import android.util.Log;

import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.network.retrofit.ServiceClients;

import j.g0;

import l.a.a.b.c_2;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class for accessing information and settings from a customer's site.
 */
public class SiteConfig {
    private final static String TAG = "a";

    private static Boolean abrStreamingEnabled;

    private static String fetchSiteConfig(String customerName) {
        FranklyApiInterface franklyApiService = ServiceClients.getClient(
                "dynamic", false).create(FranklyApiInterface.class);

        Call<g0> siteConfigCall = franklyApiService.getAsset(null, buildConfigUrl(customerName));
        String siteConfig = null;

        try {
            final Response<g0> response = siteConfigCall.execute();
            if (response != null && response.body() != null) {
                siteConfig = c_2.o(c_2.j(new l.a.a.b.d.a(response.body().byteStream())), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error downloading site config", e);

            siteConfig = null;
        }

        return siteConfig;
    }

    private static String buildConfigUrl(String customerName) {
        return "https://CUSTOMERNAME.images.newsplatform.example/interface/js/wnaffiliateconfig.js".replace("CUSTOMERNAME", customerName);
    }

    public static boolean isAbrStreamingEnabled(String customerName) {
        if (abrStreamingEnabled != null) {
            return abrStreamingEnabled;
        }

        String siteConfig = fetchSiteConfig(customerName);

        if (siteConfig != null) {
            abrStreamingEnabled = siteConfig.contains("('wn.video.site.enableabrstreaming',true)");
        } else {
            // return a default value
            return false;
        }

        return abrStreamingEnabled;
    }
}
