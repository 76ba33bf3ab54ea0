package com.belronor.android.framework.map.overlayrender;

import com.google.android.gms.maps.model.LatLng;

/**
 * The layer side of an overlay: its state, enabling and refreshing.
 */
public interface OverlayLayer {

    LatLng getLocation();

    void setEnabled(boolean enabled);

    void enableLayer();

    void onEnabledChanged(boolean enabled);

    void setLayerState(LayerState state);

    void refresh();

    void onRefresh();

    void onReset();
}
