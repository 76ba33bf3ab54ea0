/*
 * Stand-in for the Urban Airship SDK's UALocationManager (no Urban Airship artifact is served
 * here): whether location updates feed location-based pushes. Nothing on this machine reads
 * locations for pushes, so only the setting is kept.
 */
package com.urbanairship.location;

public class UALocationManager {
    private boolean locationUpdatesEnabled;

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }
}
