/*
 * Contract for a push provider: setup from config params with a readiness listener, enable flags,
 * a registration id, and optional inbox unread counts and category filters. The supports queries
 * tell callers which of these optional features a provider offers.
 */
package com.sydania.news.push;

import android.content.Context;

import java.util.Map;
import java.util.Set;

public interface PushServiceProvider {

    String getId();

    /**
     * Starts the provider with its params from the config; the listener hears when it is ready.
     */
    void init(Context context, Map<String, String> params, String providerId, InitializedListener listener);

    void addInboxListener(UnreadCountListener listener);

    void removeInboxListener(UnreadCountListener listener);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean supportsInbox();

    boolean supportsQuietTime();

    boolean supportsCategoryFilter();

    /**
     * SevereWeatherPushHelper adds and removes filters of the form "F" plus a postal code through
     * these calls.
     */
    void addCategoryFilter(String category);

    void removeCategoryFilter(String category);

    void setCategoryFilter(Set<String> categories);

    Set<String> getCategoryFilter();

    void enablePush(boolean enabled);

    String getPushRegistrationId();

    int getInboxUnreadCount();

    interface InitializedListener {
        void onInitialized();
    }
}
