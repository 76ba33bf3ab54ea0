package com.belronor.android.framework.map.overlayrender;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The map view that hosts the overlays: it hands out the map, keeps the overlays and the listeners
 * they register while started, and shows the callout for tapped geo items.
 */
public interface OverlayHost {

    GoogleMap getMap();

    /**
     * The host drives an added overlay through its lifecycle, from onCreate to onDestroy.
     */
    void addOverlay(TileOverlayLayer overlay);

    void removeOverlay(TileOverlayLayer overlay);

    void addCameraChangeListener(CameraChangeListener listener);

    void removeCameraChangeListener(CameraChangeListener listener);

    /**
     * Registers a listener for map clicks, and for clicks on the marker at its position.
     */
    void addOverlayLayerListener(OverlayLayerListener listener);

    void removeOverlayLayerListener(OverlayLayerListener listener);

    /**
     * Whether the host's overlays are activated. Overlays hear changes through
     * onActivationChanged.
     */
    boolean isActivated();

    void setActivated(boolean activated);

    /**
     * Called by a looping layer once every frame of its loop has been shown.
     */
    void notifyLayerDone();

    /**
     * Opens the callout for the items found at the clicked point.
     */
    void showItemsInfo(List<GeoOverlayItem> items, LatLng point);
}
