/*
 * Stand-in for Google Analytics v4's GoogleAnalytics (play-services-analytics-impl, which no registry
 * here serves): only the members the app's AnalyticsTracker calls. It keeps every hit its trackers
 * are sent, in order, instead of sending them to the analytics service.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * New each run; Google Analytics instead keeps one client id on the device across launches.
     */
    private final String clientId = UUID.randomUUID().toString();
    private final List<Map<String, String>> localHits = new ArrayList<>();
    private final List<Map<String, String>> dispatchedHits = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public boolean isInitialized() {
        return true;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId, clientId);
    }

    /** Moves the hits kept on the device to the dispatched ones. */
    public synchronized void dispatchLocalHits() {
        dispatchedHits.addAll(localHits);
        localHits.clear();
    }

    synchronized void keep(Map<String, String> hit) {
        localHits.add(hit);
    }

    /** Every hit sent so far, dispatched or not, in the order it was sent. */
    public synchronized List<Map<String, String>> getHits() {
        List<Map<String, String>> hits = new ArrayList<>(dispatchedHits);
        hits.addAll(localHits);
        return Collections.unmodifiableList(hits);
    }
}
