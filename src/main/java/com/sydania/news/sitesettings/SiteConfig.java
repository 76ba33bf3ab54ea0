/*
 * Downloads a customer's site configuration script and reads one flag from it: whether ABR
 * streaming is enabled. isAbrStreamingEnabled builds the URL, fetches the script synchronously
 * through fetchSiteConfig and caches the answer in a static field.
 */
package com.sydania.news.sitesettings;

import android.util.Log;

import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.network.retrofit.ServiceClients;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class for accessing information and settings from a customer's site.
 */
public class SiteConfig {
    private final static String TAG = "a";

    /**
     * null means not yet known. Once set, the value is returned for every later call, whatever
     * customerName is passed.
     */
    private static Boolean abrStreamingEnabled;

    private static String fetchSiteConfig(String customerName) {
        FranklyApiInterface franklyApiService = ServiceClients.getClient(
                "dynamic", false).create(FranklyApiInterface.class);

        Call<ResponseBody> siteConfigCall = franklyApiService.getAsset(null, buildConfigUrl(customerName));
        String siteConfig = null;

        try {
            // execute blocks the calling thread. Any exception, including a failed body read, is
            // logged and yields null.
            final Response<ResponseBody> response = siteConfigCall.execute();
            if (response != null && response.body() != null) {
                siteConfig = IOUtils.toString(IOUtils.toByteArray(new AutoCloseInputStream(response.body().byteStream())), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error downloading site config", e);

            siteConfig = null;
        }

        return siteConfig;
    }

    private static String buildConfigUrl(String customerName) {
        // The customer name replaces the placeholder in the host, so a name such as "acme" becomes
        // the first host label.
        return "https://CUSTOMERNAME.images.newsplatform.example/interface/js/wnaffiliateconfig.js".replace("CUSTOMERNAME", customerName);
    }

    public static boolean isAbrStreamingEnabled(String customerName) {
        if (abrStreamingEnabled != null) {
            return abrStreamingEnabled;
        }

        String siteConfig = fetchSiteConfig(customerName);

        // A failed download is not cached, so the next call tries the fetch again.
        if (siteConfig != null) {
            // This is an exact substring test: any other spelling or spacing of the setting counts
            // as false, and that false is cached.
            abrStreamingEnabled = siteConfig.contains("('wn.video.site.enableabrstreaming',true)");
        } else {
            // return a default value
            return false;
        }

        return abrStreamingEnabled;
    }
}
