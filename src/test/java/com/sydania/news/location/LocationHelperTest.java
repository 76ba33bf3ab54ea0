/*
 * Tests the LocationHelper singleton's first-location flow. connect binds it to an activity before
 * each test and disconnect releases it after. initLocation then either hands on a last known GPS
 * fix at once or asks for permission first. The listener only increments told[0], so each test
 * counts how often the helper reported back.
 */
package com.sydania.news.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The device location the weather and traffic screens wait for (initLocation, then getLocation). */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private Activity activity;
    /**
     * An array lets the lambda listener increment a counter that the tests read.
     */
    private final int[] told = {0};
    private final LocationHelper.LocationInitListener listener = () -> told[0]++;

    @Before
    public void connect() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // connect has to come before initLocation, whose permission request shows up on this
        // activity's shadow.
        LocationHelper.getInstance().connect(activity);
    }

    @After
    public void disconnect() {
        LocationHelper.getInstance().disconnect(activity);
    }

    /**
     * Builds a GPS-provider fix with the given coordinates and a time in epoch milliseconds.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void withPermissionTheKnownLocationIsHandedOnAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix is stamped with the current time, so isLocationUpToDate holds.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(33.75, -84.39, System.currentTimeMillis()));

        LocationHelper.getInstance().initLocation(listener);

        // Exactly one callback, made before initLocation returned.
        assertEquals(1, told[0]);
        assertEquals(33.75, LocationHelper.getInstance().getLocation().getLatitude(), 0);
        assertTrue(LocationHelper.getInstance().isLocationUpToDate());
        assertTrue(LocationHelper.locationPermissionGranted());
    }

    @Test
    public void withoutPermissionItAsksAndARefusalStillTellsTheListener() {
        LocationHelper.getInstance().initLocation(listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No callback yet; the helper waits for the permission result.
        assertEquals(0, told[0]);

        // A result for a different request code is not handled: the call returns false and the
        // listener is left untouched.
        assertFalse(LocationHelper.getInstance().onRequestPermissionResult(request.requestCode + 1, request.requestedPermissions, new int[]{}));
        assertTrue(LocationHelper.getInstance().onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));

        assertEquals(1, told[0]);
        // An activity result with the same request code is not handled by the helper.
        assertFalse(LocationHelper.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, null));
    }
}
