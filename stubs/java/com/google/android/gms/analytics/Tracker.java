/*
 * Stand-in for Google Analytics v4's Tracker (play-services-analytics-impl is not served here): only
 * the members the app's AnalyticsTracker calls. A sent hit is the tracker's own fields (tracking id,
 * client id, screen name, content groups...) overlaid with the hit's, kept by GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId, String clientId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
        fields.put("&cid", clientId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("&ate", enabled ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enabled) {
        fields.put("&aat", enabled ? "1" : "0");
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        analytics.keep(hit);
    }
}
