/*
 * Shows a radar web page in a WebView with JavaScript enabled, centred on a location. The location
 * comes either from the newInstance arguments, read in onActivityCreated, or from a later loadMap
 * call. Both paths build the same page address, with latitude and longitude joined by a comma in
 * the latlong query parameter.
 */
package com.sydania.news.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.sydania.news.core.model.weather.LatLng;

public class RainRadarMapFragment extends Fragment {
    private WebView webView;

    public static RainRadarMapFragment newInstance(LatLng location) {
        RainRadarMapFragment fragment = new RainRadarMapFragment();
        Bundle args = new Bundle();
        // Read back in onActivityCreated under the same key.
        args.putParcelable("location", location);
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.frn_fragment_rain_radar_map, container, false);

        webView = (WebView) view.findViewById(ViewIds.frn_web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so webView is already set. Missing arguments or a missing
        // location leave the WebView empty.
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        LatLng location = arguments.getParcelable("location");
        if (location == null) {
            return;
        }

        String url = String.format("https://radar-content.example/platform-files/mobile/radar.html?latlong=%s,%s", location.latitude, location.longitude);
        webView.loadUrl(url);
    }

    /**
     * Recentres a map that is already shown. onCreateView must have run first, so that webView
     * exists.
     */
    public void loadMap(LatLng location) {
        String url = String.format("https://radar-content.example/platform-files/mobile/radar.html?latlong=%s,%s", location.latitude, location.longitude);
        webView.loadUrl(url);
    }
}
