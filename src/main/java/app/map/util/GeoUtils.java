/*
 * Converts between distances in meters and map coordinates or screen pixels. It offsets a point by
 * meters on a spherical Earth and measures great-circle distance with the haversine formula.
 */
package app.map.util;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public  class GeoUtils {

    public static LatLngBounds boundsAround(LatLng latLng, float radiusX, float radiusY) {
        // Radii are in miles and become whole meters, rounded by Units.milesToMeters.
        int radiusMetersX = Units.milesToMeters(radiusX);
        int radiusMetersY = Units.milesToMeters(radiusY);
        // Negative offsets move south and west, so the first corner is the southwest one that
        // LatLngBounds expects.
        LatLng southwest = offsetLatLng(latLng, -radiusMetersY, -radiusMetersX);
        LatLng northeast = offsetLatLng(latLng, radiusMetersY, radiusMetersX);
        return new LatLngBounds(southwest, northeast);
    }

    private static double distanceMeters(LatLng latLng1, LatLng latLng2) {
        double earthRadius = 6378137.0;
        double diffLatitude = Math.toRadians(latLng2.latitude - latLng1.latitude);
        double diffLongitude = Math.toRadians(latLng2.longitude - latLng1.longitude);
        // Haversine term: a is the squared half-chord between the points, and c below is the
        // central angle in radians.
        double a = Math.sin(diffLatitude / 2) * Math.sin(diffLatitude / 2) + Math.cos(Math.toRadians(latLng1.latitude)) * Math.cos(Math.toRadians(latLng2.latitude)) * Math.sin(diffLongitude / 2) * Math.sin(diffLongitude / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadius * c;
    }

    public static LatLng offsetLatLng(LatLng latLng, double offsetMetersLatitude, double offsetMetersLongitude) {
        double earthRadiusMeters = 6378137.0;

        // A meter of longitude spans more degrees as latitude grows, hence the division by
        // cos(latitude); near a pole the result grows without bound.
        double offsetLongitude = offsetMetersLongitude / (earthRadiusMeters * Math.cos(Math.toRadians(latLng.latitude)));

        double offsetLatitude = offsetMetersLatitude / earthRadiusMeters;

        // Example: 1000 m north gives 1000/6378137 ≈ 1.568e-4 rad ≈ 0.00898 degrees of latitude.
        double offsetLatitudeDegrees = Math.toDegrees(offsetLatitude);
        double offsetLongitudeDegrees = Math.toDegrees(offsetLongitude);

        double latitude = latLng.latitude + offsetLatitudeDegrees;
        double longitude = latLng.longitude + offsetLongitudeDegrees;

        return new LatLng(latitude, longitude);
    }

    /**
     * Measures a horizontal pixel span starting at latLng on the current projection and truncates
     * the result to whole meters.
     */
    public static int pixelsToMeters(int pixels, Projection projection, LatLng latLng) {
        Point point = projection.toScreenLocation(latLng);
        Point point2 = new Point(point.x + pixels, point.y);
        return (int) distanceMeters(latLng, projection.fromScreenLocation(point2));

    }

}
