/*
 * Receives Airship push broadcasts and handles notification taps. onReceive passes intents to the
 * Airship base receiver only when urbanAirship is the configured default provider. On a tap, if
 * Airship is ready, it marks the matching inbox message read and reports the open with the
 * foreground state. It then opens the launcher with the push bundle, unless the push carries
 * Airship actions.
 */
package com.sydania.news.push.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydania.news.App;
import com.sydania.news.activity.LauncherActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.push.PushManager;
import com.sydania.news.ui.CommonUtils;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.push.PushMessage;

import java.util.Collections;

public class UAirshipPushIntentReceiver extends AirshipReceiver {
    @Override
    protected void onNotificationDismissed(Context context, AirshipReceiver.NotificationInfo notificationInfo) {
        super.onNotificationDismissed(context, notificationInfo);
    }

    @Override
    protected boolean onNotificationOpened(Context context, AirshipReceiver.NotificationInfo notificationInfo) {
        PushMessage message = notificationInfo.getMessage();
        if (UAirship.isFlying()) {
            RichPushInbox inbox = UAirship.shared().getInbox();
            // Only a message found in the inbox is marked read.
            RichPushMessage richPushMessage = inbox.getMessage(message.getRichPushMessageId());
            if (richPushMessage != null) {
                inbox.markMessagesRead(Collections.singleton(richPushMessage.getMessageId()));
            }

            boolean onForeground = CommonUtils.AppForegrounded();
            AnalyticsTracker.instance.trackPushNotificationsOpen(onForeground);

            // Pushes that carry Airship actions are left to those actions, such as the deep-link
            // action UrbanAirshipProvider registers, instead of opening the launcher here.
            if (TextUtils.isEmpty(message.getPushBundle().getString("com.urbanairship.actions"))) {
                // The full push bundle is copied into the intent extras, so the launcher receives
                // every key of the payload.
                Intent launchIntent = LauncherActivity
                        .newIntent(App.getContext(), true, 3,
                                "push_type_rich", null, null)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtras(message.getPushBundle());

                context.startActivity(launchIntent);
            }
        }
        // Returning true tells Airship the open is handled, so it does not start the app itself,
        // even when nothing above ran.
        return true;
    }

    @Override
    protected void onPushReceived(Context context, PushMessage pushMessage, boolean notificationPosted) {
        super.onPushReceived(context, pushMessage, notificationPosted);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are dropped unless PushManager's default provider is named urbanAirship, so
        // the Airship callbacks above fire only for that provider.
        if ("urbanAirship".equals(PushManager.getInstance(context).getDefaultProviderName())) {
            super.onReceive(context, intent);
        }
    }

    @Override
    protected void onChannelCreated(Context context, String channelId) {
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {}
}
