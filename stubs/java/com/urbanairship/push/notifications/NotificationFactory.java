/*
 * Stand-in for the Urban Airship SDK's NotificationFactory (no Urban Airship artifact is served
 * here): builds the notification shown for a push, with the small icon and colour set on it.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public abstract class NotificationFactory {
    private final Context context;
    private int smallIconId;
    private int color;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public NotificationFactory setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
        return this;
    }

    public NotificationFactory setColor(int color) {
        this.color = color;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    public int getColor() {
        return color;
    }

    public abstract Notification createNotification(PushMessage message, int notificationId);
}
