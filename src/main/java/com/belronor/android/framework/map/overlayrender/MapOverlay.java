/*
 * Base for map overlays that registers itself with an OverlayHost as an overlay and camera-change
 * listener while started or resumed, and unregisters while stopped or paused. Lifecycle callbacks
 * route through activate and deactivate, which toggle the active flag, so repeated start/resume or
 * stop/pause calls register or unregister only once. Visibility and z-index live in fields and are
 * saved to and restored from a Bundle under keys built from the class name. The host must be
 * supplied through onCreate or onMapAttached before onStart or onResume, because attach uses it
 * without a null check.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

abstract class MapOverlay implements CameraChangeListener, TileOverlayLayer, OverlayLayer {

    /**
     * Must stay above visibleKey and zIndexKey: Java runs field initializers in textual order, and
     * moving it below them would make both keys start with "null".
     */
    final String simpleName = this.getClass().getSimpleName();
    /**
     * active starts true and stays true while the overlay is not registered with the host;
     * activate flips it to false after attaching.
     */
    private boolean active = true;
    private final String visibleKey = this.simpleName + "_visible";
    private final String zIndexKey = this.simpleName + "_z_index";
    private boolean visible = true;

    /**
     * Holds the last camera position delivered by onCameraChanged.
     */
    MapCameraPosition listener;

    private void activate() {
        if (this.active) {
            this.attach();
            this.active = false;
        }
    }

    private void deactivate() {
        if (!this.active) {
            this.detachFromHost();
            this.active = true;
        }
    }

    void markDetached() {
        // attached only reflects onAttach and onDetach and is independent of active.
        this.attached = false;
    }

    void attach() {
        this.overlayHost.addOverlay(this);
        this.overlayHost.addCameraChangeListener(this);
    }

    void detachFromHost() {
        // After onDestroy overlayHost is null, so a later detach does nothing.
        if (this.overlayHost != null) {
            this.overlayHost.removeOverlay(this);
            this.overlayHost.removeCameraChangeListener(this);
        }
    }

    void markAttached() {
        this.attached = true;
    }

    @Override
    public void onMapAttached(OverlayHost overlayHost) {
        this.overlayHost = overlayHost;
    }

    /**
     * Creating an overlay attaches it to the host's map.
     */
    @Override
    public void onCreate(OverlayHost host) {
        this.onMapAttached(host);
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void enableLayer() {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void setLayerState(LayerState state) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onVisibilityChanged(boolean visibility) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void onAttach() {
        this.markAttached();
    }

    @Override
    public void onActivationChanged(boolean isActive) {

    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Missing keys fall back to visible and a z-index of 0, matching the field defaults.
            this.visible = bundle.getBoolean(visibleKey, true);
            this.zIndex = bundle.getFloat(zIndexKey, 0f);
        }
    }

    @Override
    public void onDestroy() {
        this.overlayHost = null;
    }

    @Override
    public void onCameraChanged(MapCameraPosition position) {
        this.listener = position;
    }

    @Override
    public LatLng getLocation() {
        return null;
    }

    /**
     * Overlays without a marker have no position.
     */
    public LatLng getPosition() {
        return null;
    }

    @Override
    public void onPause() {
        this.deactivate();
    }

    @Override
    public void onResume() {
        this.activate();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Keys depend only on the class name, so two overlays of the same class saved into one
            // Bundle share them.
            bundle.putBoolean(this.visibleKey, this.visible);
            bundle.putFloat(this.zIndexKey, this.zIndex);
        }
    }

    @Override
    public void onStart() {
        this.activate();
    }

    @Override
    public void onStop() {
        this.deactivate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return this.zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onDetach() {
        this.markDetached();
    }

    boolean attached;
    int width;
    int height;

    final Context context;
    OverlayHost overlayHost;

    private float zIndex;

    MapOverlay(Context context) {
        this.context = context;
    }
}
