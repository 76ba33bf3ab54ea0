/*
 * Declares the map operations the map screens call. Camera types and callbacks come from the
 * Google Maps API, so callers build CameraUpdate values and read CameraPosition values as that
 * library defines them. The lifecycle methods bear the names of a host's callbacks. Settings lists
 * are built as MapOption rows, and layer and timestamp changes come back through the two listener
 * interfaces.
 */
package com.sydania.news.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.sydania.news.core.model.weather.LatLng;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

/**
 * A map as the map screens use it: its view and lifecycle, the camera, the layers, overlays and map
 * types offered in the map settings, and the radar loop with its timestamps.
 */
public interface MapProvider {

    void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback cancelableCallback);

    CameraPosition getCameraPosition();

    /**
     * @return the analytics value of the layer with the title
     */
    String getLayerValueOf(String title, int pos);

    List<MapOption> getMapTypeOptions(String selectedType);

    ViewGroup getMapView(Context context);

    int getMapViewWidth();

    List<MapOption> getOverlayOptions(List<String> selectedValues, int type);

    /**
     * @return the analytics values of the overlays
     */
    List<String> getOverlayValuesOf(List<String> values, int type);

    List<MapOption> getRadarLayerOptions(String selectedTitle);

    List<MapOption> getTrafficLayerOptions(String selectedTitle);

    boolean isPlayingLayerData();

    boolean isProviderInfoValid();

    boolean isReady();

    void moveToLocation(LatLng latLng, int newZoom);

    /**
     * Declares a checked exception, so every caller must catch
     * GooglePlayServicesNotAvailableException or pass it on.
     */
    void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException;

    void onDestroy();

    void onDestroyView();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void playLayerData();

    /**
     * The outcome arrives through the listener instead of a return value, carrying the layer
     * value, its legend and whether it can be played.
     */
    void setActiveLayer(String layerName, LayerChangeListener listener);

    void setAllGesturesEnabled(boolean enabled);

    void setMapType(String type);

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener onCameraMoveListener);

    void setOnMapReadyCallback(OnMapReadyCallback callback);

    void setOverlayLocations(LatLng location);

    void setOverlays(List<String> layer);

    void setScrollGesturesEnabled(boolean enabled);

    /**
     * Only one listener is taken, so a later call is the one that receives timestamp updates.
     */
    void setTimestampUpdateListener(TimestampListener listener);

    void setZoomGesturesEnabled(boolean enabled);

    void showLocationIndicator();

    void stopLayerData();

    boolean supportMultiOverlays();

    /**
     * One row of the map settings: a header (type 0), a layer (1), an overlay (2) or a map type (3).
     */
    final class MapOption {
        private final String title;
        private final String value;
        private final int type;
        /**
         * The only mutable field: a row's selection can change in place through setSelected or
         * toggleSelected while title, value and type stay fixed.
         */
        private boolean selected;

        public MapOption(String title, String value, int type, boolean selected) {
            this.title = title;
            this.value = value;
            this.type = type;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public int getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void toggleSelected() {
            // Flips the flag, so a tap can switch a row without reading its state first.
            selected = !selected;
        }
    }

    interface LayerChangeListener {
        void onLayerChanged(String layerValue, Drawable legend, boolean isPlayable);
    }

    interface TimestampListener {
        void onTimestampUpdate(long timestamp);
    }
}
