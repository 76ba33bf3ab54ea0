package com.belronor.android.framework.map.overlay.location.model;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The location the map shows, set by the map's owner and told to the listeners.
 */
public class LocationModel {

    /**
     * Copy-on-write lets a listener add or remove listeners while being notified: iteration sees a
     * snapshot. Adding the same listener twice keeps one entry.
     */
    private final Set<LocationModelListener> listeners = new CopyOnWriteArraySet<LocationModelListener>();

    private volatile WSIMapLocation location;

    public void addListener(LocationModelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the location, or null while none is set
     */
    public WSIMapLocation getLocation() {
        return location;
    }

    /**
     * Tells the listeners the location, once one is set.
     */
    public void requestUpdate() {
        // The volatile field is read once, so the null check and the notification see the same
        // location even if setLocation runs meanwhile.
        final WSIMapLocation current = location;
        if (current != null) {
            for (LocationModelListener listener : listeners) {
                listener.onLocationChanged(current);
            }
        }
    }

    /**
     * Setting null notifies nobody, so listeners keep the last location they were told.
     */
    public void setLocation(WSIMapLocation location) {
        this.location = location;
        requestUpdate();
    }
}
