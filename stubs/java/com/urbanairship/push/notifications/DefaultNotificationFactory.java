/*
 * Stand-in for the Urban Airship SDK's DefaultNotificationFactory (no Urban Airship artifact is
 * served here): the push's alert as title and text; tapping it broadcasts the opened push to the
 * app's AirshipReceiver.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public class DefaultNotificationFactory extends NotificationFactory {

    public DefaultNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        Context context = getContext();
        Intent opened = new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(context.getPackageName())
                .putExtras(message.getPushBundle());
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, PushManager.NOTIFICATION_CHANNEL)
                : new Notification.Builder(context);
        return builder.setSmallIcon(getSmallIconId())
                .setColor(getColor())
                .setContentTitle(message.getAlert())
                .setContentText(message.getAlert())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, notificationId, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
