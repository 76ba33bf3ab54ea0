package com.belronor.android.framework.map.overlayrender;

import android.os.Bundle;

/**
 * An overlay as its host drives it: created with the host (which attaches the map), then started,
 * resumed, paused, stopped and destroyed with the map view, told its size, camera and activation.
 * onAttach suspends its rendering and onDetach resumes it.
 */
public interface TileOverlayLayer extends OverlayLayer {

    /**
     * The host is handed over first here, then again with onMapAttached once the map is there.
     */
    void onCreate(OverlayHost host);

    void onMapAttached(OverlayHost host);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onWindowFocusChanged(boolean hasFocus);

    void onLowMemory();

    void onSizeChanged(int width, int height);

    /**
     * Rendering stays suspended until onDetach.
     */
    void onAttach();

    void onDetach();

    void onActivationChanged(boolean active);

    void onVisibilityChanged(boolean visible);

    void setVisible(boolean visible);

    void setZIndex(float zIndex);

    void clear();
}
