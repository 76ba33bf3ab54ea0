/*
 * Stand-in for the Urban Airship SDK's PushMessage (no Urban Airship artifact is served here): a
 * push as the bundle of its extras.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    /** Extra naming the rich-push inbox message a push announces. */
    public static final String EXTRA_RICH_PUSH_ID = "com.urbanairship.push.RICH_PUSH_ID";
    /** Extra holding the text to show. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    /** Extra holding the actions to run when the push is opened, a JSON object of name to value. */
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getRichPushMessageId() {
        return pushBundle.getString(EXTRA_RICH_PUSH_ID);
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }
}
