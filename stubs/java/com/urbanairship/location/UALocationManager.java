/*
 * Stand-in for the Urban Airship SDK's UALocationManager (no Urban Airship artifact is served
 * here): whether location updates feed location-based pushes. Nothing on this machine reads
 * locations for pushes, so the setting is taken and not kept.
 */
package com.urbanairship.location;

public class UALocationManager {

    public void setLocationUpdatesEnabled(boolean enabled) {
    }
}
