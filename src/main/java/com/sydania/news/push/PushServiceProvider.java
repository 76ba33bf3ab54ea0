package com.sydania.news.push;

import java.util.Set;

/**
 * Common surface of the push backends that PushManager drives.
 */
public interface PushServiceProvider {

    String getId();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean supportsInbox();

    boolean supportsQuietTime();

    boolean supportsCategoryFilter();

    void addCategoryFilter(String category);

    void removeCategoryFilter(String category);

    void setCategoryFilter(Set<String> categories);

    Set<String> getCategoryFilter();

    void enablePush(boolean enabled);

    String getPushRegistrationId();

    int getInboxUnreadCount();

    /**
     * Called once a provider finishes initializing.
     */
    interface InitializedListener {
        void onInitialized();
    }
}
