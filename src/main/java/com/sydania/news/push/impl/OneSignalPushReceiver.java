/*
 * Handles taps on OneSignal notifications. When the push has custom data, it sets a
 * NotificationOpened flag in default shared preferences and starts the launcher activity, passing
 * story_url and category as extras. If a route is given, it also passes a path rebuilt from that
 * route. Every open, with or without data, is then reported to analytics together with whether the
 * app is in the foreground. Received notifications are accepted but not acted on.
 */
package com.sydania.news.push.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sydania.news.App;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.ui.CommonUtils;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalPushReceiver implements OneSignal.OSNotificationOpenedHandler, OneSignal.OSRemoteNotificationReceivedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        // Custom key/value payload of the push; when it is null nothing is launched and only the
        // analytics call below runs.
        JSONObject data = result.getNotification().getAdditionalData();

        if (data != null) {
            // A missing story_url or category becomes the text "unknown" and is still forwarded as
            // an extra.
            String storyUrl = data.optString("story_url", "unknown");
            String category = data.optString("category", "unknown");

            //  It is to track Notification Open Action
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
            editor.putBoolean("NotificationOpened", true);
            editor.apply();

            String defaultDeepLinkText = "unknown";
            String deepLinkText = data.optString("route", defaultDeepLinkText);

            if (deepLinkText != defaultDeepLinkText) {
                // With no "/" in the route the whole route is the last segment.
                int startOfPath = deepLinkText.lastIndexOf("/");
                String deepLinkBaseUrl = deepLinkText.substring(0, Math.max(startOfPath, 0));
                Uri parsedDeepLinkBaseUrl = Uri.parse(deepLinkBaseUrl);
                String modifiedDeepLinkBaseUrl = parsedDeepLinkBaseUrl.getPath();

                //  path of the deep link without scheme and host, last segment appended again
                String pathForGlide = modifiedDeepLinkBaseUrl + "/" + deepLinkText.substring(startOfPath + 1);

                String pushType = "push_type_regular";

                Intent launchIntent = LauncherActivity.newIntent(App.getContext(),
                        true,
                        3,
                        pushType,
                        pathForGlide,
                        deepLinkText);
                // NEW_TASK is required because the start comes from the application context, not
                // an activity; SINGLE_TOP with CLEAR_TOP reuses a running launcher instead of
                // stacking another one.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                launchIntent.putExtra("story_url", storyUrl);
                launchIntent.putExtra("category", category);

                App.getContext().startActivity(launchIntent);
            } else {
                // Without a route the launcher opens with no push type or path, but story_url and
                // category are still attached.
                Intent intent = LauncherActivity
                        .newIntent(App.getContext(), true, 3)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("story_url", storyUrl);
                intent.putExtra("category", category);

                App.getContext().startActivity(intent);
            }
        }

        boolean onForeground = CommonUtils.AppForegrounded();

        //  Tracking that how much users open push notifications through oneSignal
        AnalyticsTracker.instance.trackPushNotificationsOpen(onForeground);
    }

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notification) {
    }
}
