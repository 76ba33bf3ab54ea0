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
import com.urbanairship.h0;
import com.urbanairship.o0.d_2;
import com.urbanairship.push.PushMessage;

import java.util.Collections;

/**
 * Handles Airship broadcasts only while Airship is the selected push provider.
 */
public class UAirshipPushIntentReceiver extends AirshipReceiver {
    @Override
    protected void h(Context context, AirshipReceiver.c_2 notificationInfo) {
        super.h(context, notificationInfo);
    }

    @Override
    protected boolean i(Context context, AirshipReceiver.c_2 notificationInfo) {
        PushMessage message = notificationInfo.a();
        if (h0.E()) {
            com.urbanairship.o0.c_2 inbox = h0.I().q();
            // Marks the matching inbox message read so the unread count drops once the
            // notification is opened.
            d_2 richPushMessage = inbox.w(message.u1());
            if (richPushMessage != null) {
                inbox.B(Collections.singleton(richPushMessage.h()));
            }

            boolean onForeground = CommonUtils.AppForegrounded();
            AnalyticsTracker.instance.trackPushNotificationsOpen(onForeground);

            // Only when the push carries no Airship actions is the launcher started here;
            // otherwise the actions handle navigation.
            if (TextUtils.isEmpty(message.o1().getString("com.urbanairship.actions"))) {
                Intent launchIntent = LauncherActivity
                        .newIntent(App.getContext(), true, 3,
                                "push_type_rich", null, null)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtras(message.o1());

                context.startActivity(launchIntent);
            }
        }
        return true;
    }

    @Override
    protected void l(Context context, PushMessage pushMessage, boolean notificationPosted) {
        super.l(context, pushMessage, notificationPosted);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops every broadcast when another provider is the default, so both providers never
        // react to one push.
        if ("urbanAirship".equals(PushManager.getInstance(context).getDefaultProviderName())) {
            super.onReceive(context, intent);
        }
    }

    @Override
    protected void e(Context context, String channelId) {
    }

    @Override
    protected void f(Context context) {}
}
