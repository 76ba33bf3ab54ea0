/*
 * Keeps one process-wide helper that tracks the device location and answers listeners waiting for
 * a fix. connect stores the activity weakly and starts updates from each enabled provider;
 * initLocation queues a listener, then asks for permission, for the location settings, or simply
 * waits. The host activity has to pass its permission and activity results to
 * onRequestPermissionResult and onActivityResult, which resume the wait. Queued listeners are
 * called on a new fix, a refusal, a missing provider or a 15 second timeout.
 */
package com.sydania.news.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's location through the platform LocationManager, shared by the screens that follow
 * it. A started activity connects and disconnects it; initLocation asks for the permission or for
 * location to be switched on when needed, then tells its listener once a location is known, or
 * is known to be missing (getLocation is then null).
 */
public final class LocationHelper {

    public interface LocationInitListener {
        void onInit();
    }

    private static final int REQUEST_LOCATION_PERMISSION = 4101;
    private static final int REQUEST_LOCATION_SETTINGS = 4102;
    /**
     * 2 * 60 * 1000 = 120000 ms: a fix younger than two minutes counts as up to date.
     */
    private static final long UP_TO_DATE_MILLIS = 2 * 60 * 1000;
    /**
     * 15000 ms: how long awaitLocation waits for a fix before answering the listeners without one.
     */
    private static final long FIX_TIMEOUT_MILLIS = 15 * 1000;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static LocationHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationInitListener> waiting = new ArrayList<>();
    /**
     * Kept in one field because removeCallbacks matches by the Runnable object; a new method
     * reference each time would not cancel the posted timeout.
     */
    private final Runnable notifyWaiting = this::notifyWaiting;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            // Every fix is stored; notifyWaiting on an empty queue calls no one.
            location = newLocation;
            notifyWaiting();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private Context context;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private LocationManager locationManager;
    private Location location;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * True when either the fine or the coarse permission is granted; false before the first
     * connect, when there is no context to check against.
     */
    public static boolean locationPermissionGranted() {
        Context context = getInstance().context;
        if (context == null) {
            return false;
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void connect(Activity activity) {
        this.activity = new WeakReference<>(activity);
        context = activity.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startUpdates();
    }

    /**
     * Only the activity that connected last stops the updates, so a screen that is stopping after
     * the next one started leaves them running.
     */
    public void disconnect(Activity activity) {
        if (this.activity.get() == activity && locationManager != null) {
            locationManager.removeUpdates(updates);
            this.activity = new WeakReference<>(null);
        }
    }

    public void initLocation(LocationInitListener listener) {
        // Queued first, so every branch below ends by calling it: through a permission or settings
        // result, a fix, the timeout, or at once.
        waiting.add(listener);
        Activity current = activity.get();
        // With no connected activity nothing is asked of the user, so this falls to awaitLocation,
        // which answers at once when permission or providers are missing.
        if (current != null && !locationPermissionGranted()) {
            ActivityCompat.requestPermissions(current, PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        } else if (current != null && !locationEnabled()) {
            current.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
        } else {
            awaitLocation();
        }
    }

    public Location getLocation() {
        Location lastKnown = lastKnownLocation();
        // Keeps the later of the stored and cached fixes by time: stored at 1000 and cached at
        // 2000 takes the cached one; equal times keep the stored one.
        if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
            location = lastKnown;
        }
        return location;
    }

    public boolean isLocationUpToDate() {
        // Checks the stored fix only, not the cached ones getLocation reads; a fix 90 s old
        // passes, one 120 s old does not.
        return location != null && System.currentTimeMillis() - location.getTime() < UP_TO_DATE_MILLIS;
    }

    /**
     * Returns true when the result answers this helper's request to switch location on.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_SETTINGS) {
            return false;
        }
        // The result code is not checked: if location is still off, awaitLocation answers the
        // listeners at once.
        startUpdates();
        awaitLocation();
        return true;
    }

    /**
     * Returns true when the result answers this helper's permission request; a refusal tells the
     * waiting listeners at once, with no location.
     */
    public boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return false;
        }
        if (locationPermissionGranted()) {
            startUpdates();
            awaitLocation();
        } else {
            notifyWaiting();
        }
        return true;
    }

    private void awaitLocation() {
        if (getLocation() != null || !locationPermissionGranted() || !locationEnabled()) {
            notifyWaiting();
        } else {
            // Cancelling before posting restarts the 15 s wait instead of stacking timeouts.
            handler.removeCallbacks(notifyWaiting);
            handler.postDelayed(notifyWaiting, FIX_TIMEOUT_MILLIS);
        }
    }

    private void notifyWaiting() {
        handler.removeCallbacks(notifyWaiting);
        // Copied and cleared before the calls, so a listener that calls initLocation from onInit
        // is queued for the next round instead of changing the list being walked.
        List<LocationInitListener> listeners = new ArrayList<>(waiting);
        waiting.clear();
        for (LocationInitListener listener : listeners) {
            listener.onInit();
        }
    }

    private boolean locationEnabled() {
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @SuppressLint("MissingPermission")
    private void startUpdates() {
        // A connected activity also means connect has set locationManager.
        if (activity.get() == null || !locationPermissionGranted()) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            // Asks each enabled provider for updates at most every 60 s and after 100 m of
            // movement, delivered on the main looper.
            locationManager.requestLocationUpdates(provider, 60 * 1000, 100, updates, Looper.getMainLooper());
        }
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        if (locationManager == null || !locationPermissionGranted()) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location candidate = locationManager.getLastKnownLocation(provider);
            if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                best = candidate;
            }
        }
        return best;
    }
}
