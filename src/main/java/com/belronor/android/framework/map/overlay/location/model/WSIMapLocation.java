/*
 * Holds a location's coordinates and pinned flag, compares and hashes instances by both fields,
 * and carries them through a Parcel as two doubles followed by an int.
 */
package com.belronor.android.framework.map.overlay.location.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * The location the map shows: its coordinates and whether the user pinned it (rather than it being
 * the device's current location).
 */
public final class WSIMapLocation implements Parcelable {

    private final LatLng geoCoordinates;
    private final boolean pinned;

    public WSIMapLocation(LatLng geoCoordinates, boolean pinned) {
        this.geoCoordinates = geoCoordinates;
        this.pinned = pinned;
    }

    public LatLng getGeoCoordinates() {
        return geoCoordinates;
    }

    public boolean isPinned() {
        return pinned;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WSIMapLocation)) {
            return false;
        }
        WSIMapLocation other = (WSIMapLocation) obj;
        // Locations are equal only when both flags match and both coordinates match; two null
        // coordinates also count as a match.
        return pinned == other.pinned
                && (geoCoordinates == null ? other.geoCoordinates == null : geoCoordinates.equals(other.geoCoordinates));
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, so equal locations hash alike; for example, null
        // coordinates with pinned set give 0 * 31 + 1 = 1.
        return (geoCoordinates == null ? 0 : geoCoordinates.hashCode()) * 31 + (pinned ? 1 : 0);
    }

    @Override
    public String toString() {
        return "WSIMapLocation [" + geoCoordinates + ", pinned=" + pinned + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (latitude, longitude, then the flag as 1 or 0) must stay the same as the
        // read order in createFromParcel.
        dest.writeDouble(geoCoordinates.latitude);
        dest.writeDouble(geoCoordinates.longitude);
        dest.writeInt(pinned ? 1 : 0);
    }

    public static final Creator<WSIMapLocation> CREATOR = new Creator<WSIMapLocation>() {
        @Override
        public WSIMapLocation createFromParcel(Parcel source) {
            // Java evaluates these arguments left to right, so the reads follow the write order:
            // latitude, longitude, then the flag.
            return new WSIMapLocation(new LatLng(source.readDouble(), source.readDouble()), source.readInt() != 0);
        }

        @Override
        public WSIMapLocation[] newArray(int size) {
            return new WSIMapLocation[size];
        }
    };
}
