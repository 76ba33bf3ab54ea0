package app.map.sdk.core.util;

import android.content.Context;

import java.util.UUID;

/**
 * Keeps the id this installation identifies itself with.
 */
public final class DeviceIdProvider {
    private static String id;

    private DeviceIdProvider() {
    }

    /**
     * Makes a new random id when renew is true or none was made yet.
     */
    public static synchronized void initialize(Context context, boolean renew) {
        // The id is kept only in memory, so every new process makes a fresh id on its first
        // initialize.
        if (renew || id == null) {
            id = UUID.randomUUID().toString();
        }
    }

    /**
     * @return the current id, or null before initialize
     */
    public static synchronized String getId() {
        return id;
    }
}
