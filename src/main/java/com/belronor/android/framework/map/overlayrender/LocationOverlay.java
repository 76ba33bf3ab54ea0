/*
 * Shows a marker at the location a LocationModel reports, draws location-based rings through an
 * LboOverlay renderer and moves the map camera to the location when it changes. attach binds to
 * the distance unit, tile settings, location model and host; later updates arrive through
 * onLocationChanged, which re-places the marker, rebuilds the renderer and, for a new location,
 * moves the camera. Camera moves wait in cameraPending until the view has a size, and the renderer
 * is re-added when the whole zoom, the distance unit or the feature settings change. The location
 * is kept across saved instance state.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belronor.android.framework.map.MapWrapper;
import com.belronor.android.framework.map.overlay.location.model.LocationModel;
import com.belronor.android.framework.map.overlay.location.model.LocationModelListener;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.belronor.android.framework.map.overlayrender.lbo.LboFeature;
import com.belronor.android.framework.map.lbo.LboOverlay;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.util.control.LayerControl;
import com.belronor.android.framework.map.util.control.TileListener;
import com.belronor.android.framework.map.util.units.DistanceUnit;
import com.belronor.android.framework.map.util.units.LayerVisitor;
import com.belronor.android.framework.map.util.units.NoOpLayerVisitor;
import com.belronor.android.framework.map.util.units.Visitable;

import app.calrelin.res.Drawables;

class LocationOverlay extends MapOverlay implements OverlayLayerListener, LocationModelListener, TileListener {

    private final LocationModel locationModel;

    private final LayerManager mapComponents;

    private final LayerControl locationFeatureModel;

    private final Visitable distanceUnitModel;

    /**
     * Starts as the NOTHING overlay and is put back to it in onDestroy, so setVisible and
     * setZIndex always have an overlay to forward to.
     */
    private LboOverlay renderer;

    /**
     * Advanced by refreshFeature and replaced by the result of apply on each accepted click.
     */
    private LboFeature feature = LboFeature.RINGS;

    /**
     * Null until the first visitDistanceUnit; refreshFeature does nothing before then.
     */
    private DistanceUnit distanceUnit;

    /**
     * Whole zoom seen on the last camera change; -1 lies below any map zoom, so the first change
     * re-adds the renderer.
     */
    private int lastTilesZoom = -1;

    private WSIMapLocation location;

    private Marker marker = null;

    /**
     * True while a camera move waits for the view to get a size; onSizeChanged replays it.
     */
    private boolean cameraPending = false;

    private boolean centerPending;

    /**
     * Zoom passed to the last setZoomAndAnimate, kept for that replay.
     */
    private int zoomLevel = 1;

    /**
     * The layer settings and the distance unit source are looked up in the manager by class; the
     * renderer draws nothing until onMapAttached or refreshFeature picks one.
     */
    LocationOverlay(final Context context, final LocationModel model, final LayerManager manager) {
        super(context);

        locationModel = model;
        mapComponents = manager;
        locationFeatureModel = manager.getSetting(LayerControl.class);
        distanceUnitModel = manager.getSetting(Visitable.class);
        renderer = LboFeature.NOTHING.createOverlay();
    }

    /**
     * Only re-places the marker at the location; the camera is not moved here.
     */
    private void centerOnLocation() {
        if (location == null)
            return;
        addLocationMarker(location.getGeoCoordinates());
    }

    /**
     * Removes any previous marker first, so at most one exists, and adds a new one only while the
     * host is activated; without a host nothing changes.
     */
    private void addLocationMarker(LatLng cameraPos) {
        if (overlayHost != null) {
            GoogleMap map = overlayHost.getMap();
            removeMarker();
            if (overlayHost.isActivated()) {
                final int iconId = getMarkerIcon();
                final MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).position(cameraPos)
                        .icon(BitmapDescriptorFactory.fromResource(iconId));
                marker = map.addMarker(options);
                marker.setTag("pin");
            }
        }
    }

    /**
     * Refuses a missing location or one at (0,0). With the wrapper's my-location enabled it
     * centers at the wrapper's zoom; otherwise it fits bounds 0.47 degrees of latitude and 1.08 of
     * longitude either side, so a target at (40.0, -75.0) shows (39.53, -76.08) to (40.47, -73.92)
     * with no padding.
     */
    private void animateCameraToLocation(final int zoom) {
        if (location == null || !isValidLatLng(location.getGeoCoordinates())) {
            MapLog.error(simpleName,
                    "animateMapCameraToCurrentLocationGeoCoordinates :: won't move map camera, location is not set");
            return;
        }

        MapLog.debug(simpleName,
                "animateMapCameraToCurrentLocationGeoCoordinatesIfNecessary :: mLocation = " + location
                + location.getGeoCoordinates());

        try {
            final LatLng target = location.getGeoCoordinates();
            MapWrapper wrapper = (MapWrapper) overlayHost;

            if (wrapper.isMyLocationEnabled()) {
                overlayHost.getMap().moveCamera(
                        CameraUpdateFactory.newLatLngZoom(location.getGeoCoordinates(), wrapper.getZoom()));
            } else
                overlayHost.getMap().moveCamera(
                        CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder()
                                .include(new LatLng(target.latitude - 0.47, target.longitude - 1.08))
                                .include(new LatLng(target.latitude + 0.47, target.longitude + 1.08)).build(), 0));
        } catch (RuntimeException e) {
            // Failures such as the cast to MapWrapper are logged instead of thrown.
            MapLog.errorWithCause(simpleName,
                    "animateMapCameraToCurrentLocationGeoCoordinates :: error while trying to move map camera position",
                    e);
        }
    }

    /**
     * Binds all four listeners, then either asks the model for a location, answered through
     * onLocationChanged, or syncs with the model's current one.
     */
    @Override
    protected void attach() {
        super.attach();

        /* Bind listeners */
        distanceUnitModel.addVisitor(distanceUnitListener);
        locationFeatureModel.addTileListener(this);
        locationModel.addListener(this);
        overlayHost.addOverlayLayerListener(this);

        /* Initial Updates */
        if (location == null)
            locationModel.requestUpdate();
        else {
            boolean locationChanged = false;
            WSIMapLocation newLocation = locationModel.getLocation();

            // A null from the model clears location; the marker, renderer and camera steps below
            // then return early or log.
            if (!location.equals(newLocation)) {
                location = newLocation;
                locationChanged = true;
            }

            centerOnLocation();
            refreshFeature();

            /* If location has changed, animate */
            if (locationChanged) {
                setZoomAndAnimate(1);
            }
        }
    }

    @Override
    public void onActivationChanged(boolean isActive) {
        // The host's activation must be set before centerOnLocation, because addLocationMarker
        // adds a marker only while the host is activated.
        overlayHost.setActivated(isActive);
        if (isActive)
            centerOnLocation();
        else
            removeMarker();
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        super.onSizeChanged(width, height);

        // Replays a camera move that setZoomAndAnimate deferred for lack of size.
        if (cameraPending)
            setZoomAndAnimate(zoomLevel);
    }

    @Override
    public void onCameraChanged(final MapCameraPosition cameraPosition) {
        super.onCameraChanged(cameraPosition);

        if (location != null && renderer != null) {
            // Only a change of whole zoom re-adds the renderer, while every camera change
            // invalidates it: from zoom 7 to 7 it is only invalidated, from 7 to 8 it is removed,
            // added and invalidated.
            if (cameraPosition.getZoom() != lastTilesZoom) {
                renderer.removeFromMap();
                renderer.addToMap(context, distanceUnit, overlayHost.getMap(), location.getGeoCoordinates(),
                        mapComponents, getZIndex(), isVisible());
            }

            renderer.invalidate();

            if (centerPending) {
                if (location != null && cameraPosition.getTarget().equals(location.getGeoCoordinates())) {
                    centerPending = false;
                    setZoomAndAnimate(1);
                }
            }

        }

        // Updated even without a location, so after one arrives a camera change at the same zoom
        // only invalidates the renderer refreshFeature added.
        lastTilesZoom = cameraPosition.getZoom();
    }

    /**
     * Answers requestUpdate and later location changes: the marker and the rings move to the
     * location, and the camera too when the location is new.
     */
    @Override
    public void onLocationChanged(final WSIMapLocation newLocation) {
        // equals is called on newLocation, so a null update would throw; an equal location
        // re-places marker and renderer without moving the camera.
        final boolean locationChanged = !newLocation.equals(location);
        location = newLocation;
        centerOnLocation();
        refreshFeature();
        if (locationChanged)
            setZoomAndAnimate(1);
    }

    @Override
    public LatLng getPosition() {
        // Null while no marker is shown, as when the host is not activated or no location is
        // known.
        return null != marker ? marker.getPosition() : null;
    }

    @Override
    public void onTilesChanged(LboFeature locationFeature) {
        MapLog.debug(simpleName, "onWSIMapLocationBasedOverlayFeatureChanged :: feature = " + locationFeature);
        // Rebuilds the renderer from the current layer settings.
        refreshFeature();
    }

    @Override
    public boolean onMapClick(final LatLng point, final LatLngBounds region) {
        MapLog.debug(simpleName, "onMapClick :: point = " + point + "; region = " + region);

        // A click counts only when the tap region holds the location and its marker is shown: a tap
        // on the marker, which the host hands on.
        if (null != region && null != location && region.contains(location.getGeoCoordinates()) && null != marker) {
            // selectFeature starts from RINGS or the feature after it, depending on whether the
            // layer is shown, and apply then yields the stored feature; returning true consumes
            // the click.
            selectFeature();
            feature = feature.apply(locationFeatureModel, location.isPinned());
            return true;
        }

        return false;
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the field is restored; marker and renderer follow on the next attach or location
        // update.
        location = savedInstanceState.getParcelable(LOCATION_KEY);
    }

    @Override
    public void onDestroy() {
        // The old renderer leaves the map before being replaced with the NOTHING overlay.
        renderer.removeFromMap();
        renderer = LboFeature.NOTHING.createOverlay();
        removeMarker();
        location = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stored under LOCATION_KEY; a null location is stored as null.
        outState.putParcelable(LOCATION_KEY, location);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setVisible(final boolean isVisible) {
        super.setVisible(isVisible);
        if (null != marker)
            marker.setVisible(isVisible);
        // The renderer follows visibility even when no marker exists.
        renderer.onLboVisibilityChanged(isVisible);
    }

    @Override
    public void setZIndex(final float zIndex) {
        super.setZIndex(zIndex);
        renderer.onLboZIndexChanged(zIndex);
    }

    @Override
    public void onMapAttached(final OverlayHost overlayHost) {
        /* Start with the rings renderer when the feature is visible and active */
        if (locationFeatureModel.isVisible() && locationFeatureModel.isActive())
            renderer = LboFeature.RINGS.createOverlay();

        super.onMapAttached(overlayHost);
    }

    /**
     * Distance unit change listener.
     */
    private final LayerVisitor distanceUnitListener = new NoOpLayerVisitor() {
        @Override
        public void visitDistanceUnit(final DistanceUnit distanceUnit) {
            super.visitDistanceUnit(distanceUnit);
            MapLog.debug(simpleName, "onDistanceUnitChanged :: distanceUnit = " + distanceUnit);
            // Stores the unit and re-adds the current renderer with it when a location is known;
            // the renderer type is not re-chosen here.
            LocationOverlay.this.distanceUnit = distanceUnit;

            if (null != location && null != renderer) {
                renderer.removeFromMap();
                renderer.addToMap(context, LocationOverlay.this.distanceUnit, overlayHost.getMap(),
                        location.getGeoCoordinates(), mapComponents, getZIndex(), isVisible());
            }
        }
    };

    /**
     * RINGS when the feature layer is hidden, otherwise the feature after RINGS.
     */
    private void selectFeature() {
        if (!locationFeatureModel.isVisible())
            feature = LboFeature.RINGS;
        else if (locationFeatureModel.isVisible())
            feature = LboFeature.RINGS.next();
    }

    private static boolean isValidLatLng(LatLng latLng) {
        // (0,0) counts as unset: (0, 5) is valid, (0, 0) is not.
        return latLng != null && (latLng.latitude != 0 || latLng.longitude != 0);
    }

    private int getMarkerIcon() {
        // Needs a non-null location; addLocationMarker reaches it only through centerOnLocation,
        // which checks.
        return location.isPinned() ? Drawables.pinhead : Drawables.currently_selected_location;
    }

    private void removeMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private void setZoomAndAnimate(final int zoom) {
        /* Move the camera only once the view has a size, otherwise defer it to onSizeChanged */
        zoomLevel = zoom;
        if (height > 0 && width > 0) {
            cameraPending = false;
            animateCameraToLocation(zoom);
        } else
            cameraPending = true;
    }

    private void setRenderer(LboOverlay renderer) {
        // Needs a location and a host map; refreshFeature, its only caller, checks location first.
        if (this.renderer != null)
            this.renderer.removeFromMap();
        this.renderer = renderer;
        renderer.addToMap(context, distanceUnit, overlayHost.getMap(), location.getGeoCoordinates(), mapComponents,
                getZIndex(), isVisible());
    }

    private void refreshFeature() {
        // Waits for both a location and a distance unit. Visible and active settings select the
        // rings renderer, otherwise NOTHING, and feature then moves one step past the chosen one,
        // so RINGS becomes RINGS.next().
        if (null == location || null == distanceUnit)
            return;

        if (locationFeatureModel.isVisible() && locationFeatureModel.isActive()) {
            setRenderer(LboFeature.RINGS.createOverlay());
            feature = LboFeature.RINGS;
        } else {
            setRenderer(LboFeature.NOTHING.createOverlay());
            feature = LboFeature.NOTHING;
        }

        feature = feature.next();
    }

    @Override
    protected void detachFromHost() {
        // Unbinds the host listener, the distance unit visitor and the location model listener.
        super.detachFromHost();
        overlayHost.removeOverlayLayerListener(this);

        distanceUnitModel.removeVisitor(distanceUnitListener);
        locationFeatureModel.setTileListener(this);
        locationModel.removeListener(this);
    }

    /**
     * Bundle key, "LocationOverlay_location".
     */
    private static final String LOCATION_KEY = LocationOverlay.class.getSimpleName() + "_location";
}
