/*
 * Stand-in for the Urban Airship SDK's UAirship (no Urban Airship artifact is served here). One
 * instance lives from takeOff to land and holds the options it took off with, the push manager, the
 * rich-push inbox, the action registry and the location manager, each keeping its state in memory.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Intent;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;

import java.util.UUID;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final AirshipConfigOptions airshipConfigOptions;
    private final PushManager pushManager;
    private final RichPushInbox inbox = new RichPushInbox();
    private final ActionRegistry actionRegistry = new ActionRegistry();
    private final UALocationManager locationManager = new UALocationManager();

    private UAirship(AirshipConfigOptions options, String channelId) {
        airshipConfigOptions = options;
        pushManager = new PushManager(channelId);
    }

    /**
     * Creates the shared instance with a new channel id, tells the app's receivers about the
     * channel and calls back ready. A second takeOff without land keeps the instance in place.
     */
    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        UAirship airship;
        synchronized (UAirship.class) {
            if (sharedAirship == null) {
                sharedAirship = new UAirship(options, UUID.randomUUID().toString());
                application.sendBroadcast(new Intent(AirshipReceiver.ACTION_CHANNEL_CREATED)
                        .setPackage(application.getPackageName())
                        .putExtra(AirshipReceiver.EXTRA_CHANNEL_ID, sharedAirship.pushManager.getChannelId()));
            }
            airship = sharedAirship;
        }
        if (callback != null) {
            callback.onAirshipReady(airship);
        }
    }

    /** Drops the shared instance and all it holds. */
    public static synchronized void land() {
        sharedAirship = null;
    }

    public static synchronized boolean isFlying() {
        return sharedAirship != null;
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("takeOff must be called before shared()");
        }
        return sharedAirship;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return airshipConfigOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushInbox getInbox() {
        return inbox;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}
