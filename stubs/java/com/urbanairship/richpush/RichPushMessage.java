/*
 * Stand-in for the Urban Airship SDK's RichPushMessage (no Urban Airship artifact is served here):
 * one delivered inbox message, taken from the push that announced it.
 */
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

public class RichPushMessage {
    private final String messageId;
    private final String title;
    private final long sentDateMS;
    private final Bundle extras;
    boolean read;

    RichPushMessage(String messageId, String title, long sentDateMS, Bundle extras) {
        this.messageId = messageId;
        this.title = title;
        this.sentDateMS = sentDateMS;
        this.extras = extras;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public long getSentDateMS() {
        return sentDateMS;
    }

    public Date getSentDate() {
        return new Date(sentDateMS);
    }

    public Bundle getExtras() {
        return extras;
    }
}
