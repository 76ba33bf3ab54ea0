/*
 * Reacts to a notification switch being toggled and picks one of three paths by comparing the
 * switch title with the closings and severe weather labels. Closings go through ClosingPushHelper,
 * and the local preference and filters change only later, in the success callbacks, which read
 * this listener's checkedOrganizationIds and provider fields. Severe weather updates its
 * preference, the weather push subscription and analytics at once. Any other title adds or removes
 * its own tag as a provider category filter.
 */
package com.sydania.news.activity;

import android.preference.Preference;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.push.ClosingPushHelper;
import com.sydania.news.push.PushServiceProvider;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.ui.PrefUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;

class NotificationPreferenceListener implements Preference.OnPreferenceChangeListener {
    final String title;
    final String closingsLabel;
    final String checkedOrganization;
    final String[] checkedOrganizationIds;
    final PushServiceProvider provider;
    final String severeWeatherLabel;
    final String tag;

    NotificationPreferenceListener(SettingsActivity.SettingsFragment settingsFragment, String title, String closingsLabel, String checkedOrganization, String[] checkedOrganizationIds, PushServiceProvider provider, String severeWeatherLabel, String tag) {
        this.title = title;
        this.closingsLabel = closingsLabel;
        this.checkedOrganization = checkedOrganization;
        this.checkedOrganizationIds = checkedOrganizationIds;
        this.provider = provider;
        this.severeWeatherLabel = severeWeatherLabel;
        this.tag = tag;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue comes from a SwitchPreference, so it is a Boolean; a value of any other type
        // would make this cast throw.
        boolean isChecked = (boolean) newValue;
        if (isChecked) {
            if (StringUtils.equals(title, closingsLabel)) {
                ClosingPushHelper.subscribeClosingPushInFrankly(Arrays.asList(checkedOrganizationIds), new ClosingSubscribeCallback(this));
            } else if (StringUtils.equals(title, severeWeatherLabel)) {
                PrefUtils.setPref("severe_weather_push_notification_enabled", true);
                SevereWeatherPushHelper.subscribeSevereWeatherPush();
                AnalyticsTracker.instance.trackSevereWeatherNotificationsSubscribe(true);
            } else {
                provider.addCategoryFilter(tag);
            }
        } else {
            if (StringUtils.equals(title, closingsLabel)) {
                // Unsubscribing takes no organization list; the callback later removes each
                // checked id from the filter.
                ClosingPushHelper.unSubscribeClosingPushInFrankly(new ClosingUnsubscribeCallback(this));
            } else if (StringUtils.equals(title, severeWeatherLabel)) {
                PrefUtils.setPref("severe_weather_push_notification_enabled", false);
                SevereWeatherPushHelper.unSubscribeSevereWeatherPush(true);
                AnalyticsTracker.instance.trackSevereWeatherNotificationsSubscribe(false);
            } else {
                provider.removeCategoryFilter(tag);
            }
        }
        // Returning true lets the switch keep its new state at once, even while the closings
        // request is still pending.
        return true;
    }
}
