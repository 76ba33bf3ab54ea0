/*
 * Handles the outcome of a closings push unsubscribe, mirroring the subscribe callback. On success
 * it stores the closing push preference as disabled, removes each checked organization id from the
 * provider's category filter, and reports the opt-out to analytics; onError leaves all state as it
 * was.
 */
package com.sydania.news.activity;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.push.ClosingPushHelper;
import com.sydania.news.ui.PrefUtils;

class ClosingUnsubscribeCallback implements ClosingPushHelper.ClosingPushCallback {
    final NotificationPreferenceListener listener;

    ClosingUnsubscribeCallback(final NotificationPreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        PrefUtils.setPref("closing_push_notification_enabled", false);

        for (String checkedOrganizationId : listener.checkedOrganizationIds) {
            listener.provider.removeCategoryFilter(checkedOrganizationId);
        }
        final boolean subscribe = false;
        AnalyticsTracker.instance.trackClosingNotificationsSubscribe(subscribe);
    }

    @Override
    public void onError() {

    }
}
