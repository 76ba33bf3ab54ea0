package com.sydania.news.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sydania.news.App;

/**
 * The state of the device's active network connection.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager =
                (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service reads as no network, so both checks below then answer
        // false.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo network = getActiveNetwork();
        // A network that is still connecting counts as not connected.
        return network != null && network.isConnected();
    }

    /**
     * Wi-Fi and ethernet count as broadband, so high-bitrate media is picked there and the lower
     * bitrate on mobile data.
     */
    public static boolean isBroadband() {
        NetworkInfo network = getActiveNetwork();
        if (network == null || !network.isConnected()) {
            return false;
        }
        int type = network.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET;
    }
}
