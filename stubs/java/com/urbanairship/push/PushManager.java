/*
 * Stand-in for the Urban Airship SDK's PushManager (no Urban Airship artifact is served here). Keeps
 * the channel id given at takeOff, whether notifications are shown, the tags and quiet time, and
 * shows a received push through the notification factory when notifications are on and quiet time
 * doesn't hold.
 */
package com.urbanairship.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PushManager {
    public static final String NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private final String channelId;
    private boolean userNotificationsEnabled;
    private Set<String> tags = new HashSet<>();
    private NotificationFactory notificationFactory;
    private boolean quietTimeEnabled;
    private Date quietTimeStart;
    private Date quietTimeEnd;
    private int lastNotificationId;

    public PushManager(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    /** There's no push transport on this machine, so no device token is ever issued. */
    public String getRegistrationToken() {
        return null;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }

    /** A copy: changing it changes nothing until it is handed back to setTags. */
    public Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public void setQuietTimeEnabled(boolean enabled) {
        quietTimeEnabled = enabled;
    }

    public boolean isQuietTimeEnabled() {
        return quietTimeEnabled;
    }

    /** Only the time of day of each date counts; an end before the start runs past midnight. */
    public void setQuietTimeInterval(Date start, Date end) {
        quietTimeStart = start;
        quietTimeEnd = end;
    }

    /** The start and end set last, or null before any. */
    public Date[] getQuietTimeInterval() {
        return quietTimeStart == null ? null : new Date[] {quietTimeStart, quietTimeEnd};
    }

    boolean isInQuietTime(Calendar now) {
        if (!quietTimeEnabled || quietTimeStart == null || quietTimeEnd == null) {
            return false;
        }
        int start = minuteOfDay(quietTimeStart);
        int end = minuteOfDay(quietTimeEnd);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /** Shows the push and tells whether it was shown. */
    public boolean postNotification(Context context, PushMessage message) {
        if (!userNotificationsEnabled || notificationFactory == null || isInQuietTime(Calendar.getInstance())) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++lastNotificationId;
        manager.notify(id, notificationFactory.createNotification(message, id));
        return true;
    }
}
