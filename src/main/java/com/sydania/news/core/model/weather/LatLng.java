/*
 * Holds an immutable latitude and longitude pair that can be passed in a Parcel and compared by
 * value.
 */
package com.sydania.news.core.model.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the map in degrees; two points are equal when both coordinates are, so a point can
 * key a map.
 */
public final class LatLng implements Parcelable {

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the first double read becomes the
            // latitude, matching the order writeToParcel writes them.
            return new LatLng(in.readDouble(), in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatLng)) {
            return false;
        }
        LatLng point = (LatLng) other;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0.
        // Double.hashCode draws the same lines, so equal points always hash alike.
        return Double.compare(latitude, point.latitude) == 0 && Double.compare(longitude, point.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        // Example: a point at 40.5 and -74.0 prints as 40.5,-74.0.
        return latitude + "," + longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }
}
