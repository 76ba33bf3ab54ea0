/*
 * Handles the outcome of a closings push subscription. On success it stores the closing push
 * preference as enabled and adds each checked organization id as a category filter on the
 * listener's provider, then reports the subscription to analytics. onError changes nothing.
 */
package com.sydania.news.activity;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.push.ClosingPushHelper;
import com.sydania.news.ui.PrefUtils;

class ClosingSubscribeCallback implements ClosingPushHelper.ClosingPushCallback {
    final NotificationPreferenceListener listener;

    ClosingSubscribeCallback(final NotificationPreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        PrefUtils.setPref("closing_push_notification_enabled", true);

        // The ids come from the listener that created this callback, so they are the ones split
        // from the checked_organization pref when the settings screen was built.
        for (String checkedOrganizationId : listener.checkedOrganizationIds) {
            listener.provider.addCategoryFilter(checkedOrganizationId);
        }

        final boolean subscribe = true;
        AnalyticsTracker.instance.trackClosingNotificationsSubscribe(subscribe);
    }

    @Override
    public void onError() {

    }
}
