/*
 * Single-method callback that is handed a MapCameraPosition through onCameraChanged.
 */
package com.belronor.android.framework.map.overlayrender;

public interface CameraChangeListener {

    void onCameraChanged(final MapCameraPosition cameraPosition);

}
