package app.map.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The square a location ring's ground overlay covers (GroundOverlayBuilder's bounds). */
@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

    @Test
    public void boundsAroundSpansTheRadiusInMilesOnEachSide() {
        LatLng center = new LatLng(60.0, 10.0);

        LatLngBounds bounds = GeoUtils.boundsAround(center, 20f, 20f);

        // The expected half-side is the arc length over the 6378137 m equatorial radius, turned
        // into degrees.
        double meters = Units.milesToMeters(20f);
        double latitudeDegrees = Math.toDegrees(meters / 6378137.0);
        // A degree of longitude at 60 degrees north is half as long as at the equator.
        double longitudeDegrees = Math.toDegrees(meters / (6378137.0 * 0.5));
        // The 1e-9 degree tolerance means the code must use this same radius and the cosine
        // scaling of longitude.
        assertEquals(60.0 - latitudeDegrees, bounds.southwest.latitude, 1e-9);
        assertEquals(60.0 + latitudeDegrees, bounds.northeast.latitude, 1e-9);
        assertEquals(10.0 - longitudeDegrees, bounds.southwest.longitude, 1e-9);
        assertEquals(10.0 + longitudeDegrees, bounds.northeast.longitude, 1e-9);
    }
}
