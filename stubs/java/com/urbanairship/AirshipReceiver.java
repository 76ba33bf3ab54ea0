/*
 * Stand-in for the Urban Airship SDK's AirshipReceiver (no Urban Airship artifact is served here).
 * Turns this stand-in's broadcasts into callbacks: a received push goes into the inbox when it
 * carries a rich message id and is shown unless notifications are off or quiet time holds; an
 * opened notification runs the push's actions from the action registry.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_CHANNEL_CREATED = "com.urbanairship.push.CHANNEL_CREATED";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";

    /** Situation handed to actions run from an opened notification. */
    private static final int SITUATION_PUSH_OPENED = 2;

    public static class NotificationInfo {
        private final PushMessage message;

        NotificationInfo(PushMessage message) {
            this.message = message;
        }

        public PushMessage getMessage() {
            return message;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !UAirship.isFlying()) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_CHANNEL_CREATED.equals(action)) {
            onChannelCreated(context, extras.getString(EXTRA_CHANNEL_ID));
            return;
        }
        PushMessage message = new PushMessage(extras);
        UAirship airship = UAirship.shared();
        switch (action) {
            case ACTION_PUSH_RECEIVED:
                airship.getInbox().deliver(message);
                boolean posted = airship.getPushManager().postNotification(context, message);
                onPushReceived(context, message, posted);
                break;
            case ACTION_NOTIFICATION_OPENED:
                // The result is ignored here; in Urban Airship, false has the SDK start the app's
                // launch activity.
                onNotificationOpened(context, new NotificationInfo(message));
                runActions(airship.getActionRegistry(), message);
                break;
        }
    }

    /** Runs each action named in the push's actions JSON that is registered and accepts its value. */
    private static void runActions(ActionRegistry registry, PushMessage message) {
        String actions = message.getPushBundle().getString(PushMessage.EXTRA_ACTIONS);
        if (actions == null || actions.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(actions);
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                ActionRegistry.Entry entry = registry.getEntry(name);
                Action action = entry != null ? entry.getDefaultAction() : null;
                if (action == null) {
                    continue;
                }
                ActionArguments arguments = new ActionArguments(SITUATION_PUSH_OPENED, new ActionValue(json.opt(name)));
                if (action.acceptsArguments(arguments)) {
                    action.perform(arguments);
                }
            }
        } catch (JSONException ignored) {
            // Actions that aren't a JSON object run nothing.
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    /**
     * Never called here; Urban Airship calls it when channel registration fails.
     */
    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    /**
     * Never called here; Urban Airship calls it when a notification is dismissed.
     */
    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
