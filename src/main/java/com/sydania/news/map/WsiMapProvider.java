/*
 * Adapts a WSIMapView to the MapProvider interface. The view is built lazily from the "wsi"
 * conditions provider config, receives the host's lifecycle calls, and turns camera, gesture,
 * layer and overlay requests into calls on its WSIMap wrapper. Menu option lists come either from
 * parallel string-array resources, where a title and its value share an index, or from the
 * wrapper's layer infos. getMapView must run first, because it stores the Context and creates the
 * view that most other methods use without a null check; after onDestroyView the view stays null
 * until getMapView runs again. Playback switches the wrapper's loop mode and installs a
 * TimestampDelegate that forwards frame time codes.
 */
package com.sydania.news.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.resources.StringArrays;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.conditions.ConditionsProvider;
import com.sydania.news.model.config.conditions.MapConfig;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.MapLayerInfo;
import com.belronor.android.framework.map.LayerLoopMode;
import com.belronor.android.framework.map.TimeDirection;
import com.belronor.android.framework.map.MapWrapper;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.MapType;
import com.belronor.android.framework.map.MapMarker;
import com.belronor.android.framework.map.WSIMapViewDelegate;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WsiMapProvider implements MapProvider {

	/**
	 * Context from the latest getMapView call; every resource lookup in this class reads through
	 * it, so those methods need getMapView to have run first.
	 */
	private Context context;
	/**
	 * Created at most once per view lifecycle, left null when no "wsi" provider config exists, and
	 * reset to null by onDestroyView.
	 */
	private WSIMapView mapView;
	/**
	 * Read by TimestampDelegate at each frame rather than captured, so it can be set before or
	 * after playLayerData and a null value simply silences updates.
	 */
	private TimestampListener timestampListener;
	/**
	 * Cache from layer name to analytics token, filled by populateLayerValues and never cleared,
	 * so it keeps the names seen first even after the view is rebuilt.
	 */
	private HashMap<String, String> layerAnalyticsValues = new HashMap<>();

	@Override
	public void animateCamera(CameraUpdate update, final GoogleMap.CancelableCallback cancelableCallback) {
		mapView.getWSIMap().animateCamera(update, cancelableCallback);
	}

	@Override
	public CameraPosition getCameraPosition() {
		return mapView.getWSIMap().getCameraPosition();
	}

	@Override
	public String getLayerValueOf(String title, int pos) {
		// A radar title is looked up under the radar-precipitation name, matching how
		// getRadarLayerOptions marks the selection.
		if (title.equalsIgnoreCase(MapConfig.getMapLayerRadar())) {
			title = MapConfig.getMapLayerRadarPrecipitation();
		}

		if (TextUtils.isEmpty(title)) {
			return "none";
		}

		final Resources resources = context.getResources();
		// With pos 1, names and values are parallel resource arrays; for example, a title at index
		// 2 of frn_layer_values returns entry 2 of frn_layer_analytics_values. Any other pos reads
		// the cache, whose keySet and values come from the same unmodified HashMap and so iterate
		// in matching order.
		final List<String> names = pos == 1 ? Arrays.asList(resources.getStringArray(StringArrays.frn_layer_values)) : new ArrayList<>(layerAnalyticsValues.keySet());
		final List<String> values = pos == 1 ? Arrays.asList(resources.getStringArray(StringArrays.frn_layer_analytics_values)) : new ArrayList<>(layerAnalyticsValues.values());

		// A title missing from the names list gives "unknown", while an empty title has already
		// returned "none".
		final int index = names.indexOf(title);
		if (index != -1)
			return values.get(index);
		else
			return "unknown";
	}

	@Override
	public List<MapOption> getMapTypeOptions(String selectedType) {
		final Resources resources = context.getResources();
		final String[] types = resources.getStringArray(StringArrays.frn_map_types);
		final String[] typeValues = resources.getStringArray(StringArrays.frn_map_type_values);
		final int typeCount = types.length;

		// Each map type option gets type position 3 and is selected only when its value equals
		// selectedType exactly.
		final List<MapOption> mapOptions = new ArrayList<>(typeCount);
		for (int i = 0; i < typeCount; i++) {
			final String title = types[i];
			final String value = typeValues[i];
			final boolean isSelected = value.equals(selectedType);
			final int typePosition = 3;
			mapOptions.add(new MapOption(title, value, typePosition, isSelected));
		}
		return mapOptions;
	}

	@Override
	public ViewGroup getMapView(Context context) {
		this.context = context;

		// A second call returns the existing view even when it passes a different Context, though
		// the context field is still replaced; with no "wsi" config the method returns null.
		if (mapView == null) {
			ConditionsProvider info = AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi");
			if (info != null) {
				mapView = new WSIMapView(context, info.sdkKey);
			} else {
				mapView = null;
			}

		}
		return mapView;
	}

	@Override
	public int getMapViewWidth() {
		// Reports the width as laid out, so it is 0 before the view has been measured.
		return mapView.getWidth();
	}

	@Override
	public List<MapOption> getOverlayOptions(List<String> selectedValues, int type) {
		final Resources resources = context.getResources();
		// Type 1 selects the traffic arrays and any other type selects the radar arrays. Each
		// option gets position 2 and is selected when its value appears in selectedValues.
		final String[] titles = resources.getStringArray(type == 1 ? StringArrays.frn_overlays_traffic : StringArrays.frn_overlays_radar);
		final String[] values = resources.getStringArray(type == 1 ? StringArrays.frn_overlay_traffic_values : StringArrays.frn_overlay_radar_values);
		final int overlayCount = titles.length;

		final List<MapOption> mapOptions = new ArrayList<>(overlayCount);
		for (int i = 0; i < overlayCount; i++) {
			final String title = titles[i];
			final String value = values[i];
			final boolean isSelected = selectedValues.contains(value);
			mapOptions.add(new MapOption(title, value, 2, isSelected));
		}
		return mapOptions;
	}

	@Override
	public List<String> getOverlayValuesOf(List<String> values, int type) {
		final int overlayCount = values.size();
		final List<String> overlayValues = new ArrayList<>(overlayCount);
		// An empty input gives the one-entry list ["none"] rather than an empty list. Values
		// missing from the resource array are dropped, so ["a", "zz"] with "a" at index 0 returns
		// only names[0].
		if (overlayCount == 0) {
			overlayValues.add("none");
		} else {
			final Resources resources = context.getResources();
			final List<String> map = Arrays.asList(resources.getStringArray(type == 1 ? StringArrays.frn_overlay_traffic_values : StringArrays.frn_overlay_radar_values));
			final String[] names = resources.getStringArray(type == 1 ? StringArrays.frn_overlays_traffic : StringArrays.frn_overlays_radar);

			for (int i = 0; i < overlayCount; i++) {
				final int index = map.indexOf(values.get(i));
				if (index != -1)
					overlayValues.add(names[index]);
			}
		}
		return overlayValues;
	}

	@Override
	public List<MapOption> getRadarLayerOptions(String selectedTitle) {
		MapWrapper map = mapView.getWSIMap();
		final List<MapLayerInfo> layers = map.getLayerInfos();
		final int layerCount = layers.size();
		final List<MapOption> mapOptions = new ArrayList<>(layerCount);
		// Layers whose lowercased name contains the traffic layer name are skipped. The value of
		// each option is its title, with position 1, and selection uses case-sensitive equality
		// after the radar alias is applied.
		for (MapLayerInfo layer : layers) {
			final String title = layer.getName();
			if (title.toLowerCase().contains(MapConfig.getMapLayerTraffic()))
				continue;
			if (selectedTitle.equalsIgnoreCase(MapConfig.getMapLayerRadar())) {
				selectedTitle = MapConfig.getMapLayerRadarPrecipitation();
			}
			final boolean isSelected = title.equals(selectedTitle);
			mapOptions.add(new MapOption(title, title, 1, isSelected));
		}
		return mapOptions;
	}

	@Override
	public List<MapOption> getTrafficLayerOptions(String selectedTitle) {
		final Resources resources = context.getResources();
		final String[] titles = resources.getStringArray(StringArrays.frn_layers);
		final String[] values = resources.getStringArray(StringArrays.frn_layer_values);
		final int layerCount = titles.length;

		final List<MapOption> mapOptions = new ArrayList<>(layerCount);
		for (int i = 0; i < layerCount; i++) {
			final String title = titles[i];
			final String value = values[i];
			// The selected option is the one whose value, not its title, equals selectedTitle.
			final boolean isSelected = value.equals(selectedTitle);
			mapOptions.add(new MapOption(title, value, 1, isSelected));
		}
		return mapOptions;
	}

	@Override
	public boolean isPlayingLayerData() {
		MapWrapper map = mapView.getWSIMap();
		// True only while the wrapper is in LOOPING mode, which playLayerData sets and
		// stopLayerData replaces with STATIC.
		return (map.getCameraListener() == LayerLoopMode.LOOPING);
	}

	@Override
	public boolean isProviderInfoValid() {
		ConditionsProvider info = AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi");
		if (info != null) {
			String advertiserId = info.advertiserId;
			String radarDataProvider = info.radarDataProvider;
			// Valid only when the config exists and both IDs are non-empty, which are the same two
			// fields onCreate passes to setRadarIds.
			return (!TextUtils.isEmpty(advertiserId) && !TextUtils.isEmpty(radarDataProvider));
		}
		return false;
	}

	@Override
	public boolean isReady() {
		// Returns false instead of failing while the view is absent, both before getMapView and
		// after onDestroyView.
		return (mapView != null && mapView.isMapReady());
	}

	@Override
	public void moveToLocation(LatLng latLng, int newZoom) {
		com.google.android.gms.maps.model.LatLng latLng1 = new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
		// The place the map is centred on is the map's location, which its marker and rings show.
		mapView.getLocationModel().setLocation(new WSIMapLocation(latLng1, true));
		MapWrapper map = mapView.getWSIMap();
		// The camera jumps to the point without animation, using newZoom as the zoom level.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng1, newZoom));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
		final ConditionsProvider info = AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi");
		if (info != null) {
			String advertiserId = info.advertiserId;
			String radarDataProvider = info.radarDataProvider;
			// The radar IDs are set before the view's own onCreate; without a config neither call
			// is made.
			mapView.setRadarIds(advertiserId, radarDataProvider);
			mapView.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onDestroy() {
		// Delegating to onDestroyView gives both calls the same teardown, and any repeat does
		// nothing once mapView is null.
		onDestroyView();
	}

	@Override
	public void onDestroyView() {
		if (mapView != null) {
			// Clearing the delegate first stops timestamp callbacks from reaching a released view,
			// and nulling the field lets the next getMapView build a new view.
			mapView.setDelegate(null);
			mapView.onDestroy();
			mapView = null;
		}
	}

	@Override
	public void onLowMemory() {
		// Each lifecycle forwarder from here on does nothing while the view is absent.
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStart() {
		if (mapView != null) {
			mapView.onStart();
		}
	}

	@Override
	public void onStop() {
		if (mapView != null) {
			mapView.onStop();
		}
	}

	@Override
	public void playLayerData() {
		MapWrapper map = mapView.getWSIMap();
		map.setCameraListener(LayerLoopMode.LOOPING);
		// Each call installs a fresh TimestampDelegate, replacing any earlier one.
		mapView.setDelegate(new TimestampDelegate());
	}

	@Override
	public void setActiveLayer(String layerName, LayerChangeListener listener) {
		MapWrapper map = mapView.getWSIMap();
		List<MapLayerInfo> layers = map.getLayerInfos();
		for (MapLayerInfo info : layers) {
			// The first layer whose name matches exactly becomes current. If none matches, the
			// current layer stays as it was and the listener is not called.
			if (info.getName().equals(layerName)) {
				map.setCurrentLayerInfo(info);

				// The layer's numeric value is used as a drawable resource id, with -1 meaning no
				// drawable, so the listener then receives null.
				int layerDrawableResourceId = info.getNumericValue();
				Drawable layerDrawable = null;
				if (layerDrawableResourceId != -1) {
					layerDrawable = context.getResources().getDrawable(layerDrawableResourceId);
				}

				boolean isAnimated = info.matchesMode(LayerLoopMode.LOOPING);

				if (listener != null) {
					listener.onLayerChanged(info.getName(), layerDrawable, isAnimated);
				}
				break;
			}
		}

		// Runs whether or not a layer matched, so the analytics cache is filled by the first call
		// that finds any layer infos.
		populateLayerValues();
	}

	@Override
	public void setAllGesturesEnabled(boolean enabled) {
		mapView.getWSIMap().getUiSettings().setAllGesturesEnabled(enabled);
	}

	@Override
	public void setMapType(String type) {
		MapType mapType = MapType.fromName(type);
		mapView.getWSIMap().setMapType(mapType);
	}

	@Override
	public void setOnCameraMoveListener(final GoogleMap.OnCameraMoveListener onCameraMoveListener) {
		// The wrapper always receives a non-null listener; passing null here leaves it in place
		// but forwards nothing.
		mapView.getWSIMap().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				if (onCameraMoveListener != null) {
					onCameraMoveListener.onCameraMove();
				}
			}
		});
	}

	@Override
	public void setOnMapReadyCallback(OnMapReadyCallback callback) {
		mapView.setOnMapReadyCallback(callback);
	}

	@Override
	public void setOverlayLocations(LatLng location) {
		MapWrapper map = mapView.getWSIMap();
		for (MapMarker gd : map.getMarkers()) {
			if (gd.isReady()) {
				com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(location.latitude, location.longitude);
				// Only overlays whose isReady() is true are repositioned; each gets the same location
				// with a fixed 50.0 argument.
				gd.updateLocation(latLng, 50.0);
			}
		}
	}

	@Override
	public void setOverlays(List<String> layer) {
		final MapWrapper map = mapView.getWSIMap();
		final List<MapMarker> markers = map.getMarkers();
		final int markerCount = markers.size();
		for (int i = 0; i < markerCount; i++) {
			final MapMarker gd = markers.get(i);
			// Overlays named in the list get refresh() and every other overlay gets reload(), so the list
			// fully replaces the previous selection.
			if (layer.contains(gd.getName()))
				gd.refresh();
			else
				gd.reload();
		}
	}

	@Override
	public void setScrollGesturesEnabled(boolean enabled) {
		mapView.getWSIMap().getUiSettings().setScrollGesturesEnabled(enabled);
	}

	@Override
	public void setTimestampUpdateListener(TimestampListener listener) {
		// Only stored; TimestampDelegate reads it whenever a frame arrives.
		this.timestampListener = listener;
	}

	@Override
	public void setZoomGesturesEnabled(boolean enabled) {
		mapView.getWSIMap().getUiSettings().setZoomGesturesEnabled(enabled);
	}

	@Override
	public void showLocationIndicator() {
		MapWrapper map = mapView.getWSIMap();
		map.setMyLocationEnabled(true);
		// The location dot is shown while the built-in my-location button stays hidden.
		map.getUiSettings().setMyLocationButtonEnabled(false);
	}

	@Override
	public void stopLayerData() {
		// The static mode is set only when isMapReady() is true, while the delegate is always cleared, so
		// timestamps stop even if the map is not ready.
		if (mapView.isMapReady()) {
			MapWrapper map = mapView.getWSIMap();
			map.setCameraListener(LayerLoopMode.STATIC);
		}
		mapView.setDelegate(null);
	}

	@Override
	public boolean supportMultiOverlays() {
		// Returns true, which matches setOverlays taking a list of names.
		return true;
	}

	private void populateLayerValues() {
		final MapWrapper map = mapView.getWSIMap();
		// Returns early once the cache holds any entry; an empty layer list leaves it empty, so a
		// later call tries again.
		if (!layerAnalyticsValues.isEmpty() || map == null)
			return;

		for (MapLayerInfo layer : map.getLayerInfos()) {
			final String name = layer.getName();
			if (name.equals(MapConfig.getMapLayerSatelliteClouds()))
				layerAnalyticsValues.put(name, "satellite");
			else if (name.equals(MapConfig.getMapLayerRadarAndSatellite()))
				layerAnalyticsValues.put(name, "radar_over_satellite");
			else if (name.equals(MapConfig.getMapLayerRadarPrecipitation()))
				layerAnalyticsValues.put(name, "radar");
			else
				layerAnalyticsValues.put(name, name.toLowerCase().replace(" ", "_"));
		}
	}

	/**
	 * Forwards the time code of each animated raster layer frame to the timestamp listener
	 */
	private class TimestampDelegate implements WSIMapViewDelegate {

		@Override
		public void onActiveRasterLayerTilesFrameChanged(int downloadedModifiedTiles, int totalModifiedTiles, long timeCode) {
			// Only the time code is forwarded; the downloaded and total tile counts are ignored.
			if (timestampListener != null) {
				timestampListener.onTimestampUpdate(timeCode);
			}

		}

		@Override
		public void onActiveRasterLayerDataDisplayModeChanged(LayerLoopMode layerLoopMode) {

		}

		@Override
		public void onActiveRasterLayerTilesUpdateFailed() {

		}

		@Override
		public void onActiveRasterLayerTimeDisplayModeChanged(TimeDirection timeDisplayMode) {

		}

		@Override
		public boolean onShowCalloutView(View view, GeoDataType geoData) {
			// Returns false for every callout request, and the remaining callbacks have empty
			// bodies.
			return false;
		}

		@Override
		public void onDismissCalloutView() {

		}

		@Override
		public void onGeoOverlayUpdated(MapMarker marker) {

		}

		@Override
		public void onGeoOverlayUpdateFailed(MapMarker marker) {

		}
	}
}
