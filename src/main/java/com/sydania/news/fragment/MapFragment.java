/*
 * Hosts one map, traffic (type 1) or radar (type 2), whose view and behaviour come from a
 * MapProvider that the factory picks by map type. The fragment forwards its lifecycle calls to
 * that provider. The load methods store the config, center and radius first and then apply layer,
 * overlays, map type and camera. If the provider exists but is not ready yet, they set a pending
 * flag instead, and onMapReady replays it. A settings dialog edits a list of MapOption rows; on
 * dismiss it writes the selections back into the shared MapConfig, re-applies them, persists them
 * and reports them to analytics. The location button and camera moves share the awaitingLocation
 * and followCamera state, which decides whether the button shows the centered icon.
 */
package com.sydania.news.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sydania.news.R;

import com.sydania.news.App;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.location.LocationHelper.LocationInitListener;
import com.sydania.news.map.MapProvider;
import com.sydania.news.map.MapProvider.LayerChangeListener;
import com.sydania.news.map.MapProvider.MapOption;
import com.sydania.news.map.MapProvider.TimestampListener;
import com.sydania.news.map.MapProviderFactory;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.MapSettingsDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public final class MapFragment extends Fragment implements OnMapReadyCallback, TimestampListener {

    /**
     * Formats the millisecond timestamps that the provider reports, in the default locale's short
     * time style.
     */
    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    private MapProvider mapProvider;

    private ImageView legendImage;
    private TextView timestampView;
    private FloatingActionButton layersButton;
    private FloatingActionButton locationButton;

    /**
     * Last known map center, updated by load calls, by the location button and by every camera
     * move.
     */
    private LatLng center;
    /**
     * Target visible width handed to computeZoomLevel; the location button forces it to 5000.
     */
    private double radius;
    /**
     * 1 means traffic and 2 means radar; set from the fragment arguments and overwritten by each
     * load method.
     */
    private int mapType;
    private MapConfig config;
    private RelativeLayout container;
    private Drawable locationIcon;
    private Drawable centeredLocationIcon;

    /**
     * Three states: null means not following; true means a location animation just finished; false
     * means one camera move has happened since. The next move after false resets the icon.
     */
    private Boolean followCamera = null;
    /**
     * True from a location-button tap until the camera animation finishes or is cancelled.
     */
    private boolean awaitingLocation = false;
    /**
     * Stays false until a load method runs, so legend updates from applyLayer are ignored before
     * that.
     */
    private boolean mapLoaded = false;
    private boolean gesturesLocked = false;
    /**
     * True only between a successful provider onCreate and onMapReady; load calls defer only while
     * it is set.
     */
    private boolean mapCreated = false;

    /**
     * Pending flags record work requested before the provider was ready; onMapReady replays them.
     */
    private boolean trafficPending = false;
    private boolean radarPending = false;
    private boolean locatePending = false;
    private boolean trackPending = false;

    /**
     * Animates to center at a zoom derived from radius. A cancel restores the plain icon. A finish
     * hands over to followCamera so that later camera moves can revert the icon.
     */
    private void animateToLocation() {
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(center.latitude,
                center.longitude), computeZoomLevel());

        mapProvider.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (awaitingLocation) {
                    awaitingLocation = false;
                    locationButton.setImageDrawable(locationIcon);
                }
            }

            @Override
            public void onFinish() {
                if (awaitingLocation) {
                    awaitingLocation = false;
                    followCamera = true;
                }
            }
        });
    }

    private void setupLayersButton() {
        layersButton.setVisibility(View.VISIBLE);

        layersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-traffic maps may be playing radar frames, so playback stops before the
                // dialog opens.
                if (mapType == 1) {
                    showMapSettings();
                } else {
                    stopPlayback();
                    showMapSettings();
                }
            }
        });
    }

    private void setupLocationButton() {
        locationButton.setVisibility(View.VISIBLE);
        showLocationIndicator();

        locationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap does nothing until the location helper reports it is initialised, and
                // nothing at all if no location is available then.
                LocationHelper.getInstance().initLocation(new LocationInitListener() {
                    @Override
                    public void onInit() {
                        LocationHelper helper = LocationHelper.getInstance();

                        Location loc = helper.getLocation();
                        if (loc == null) {
                            return;
                        }

                        showLocationIndicator();

                        center = new LatLng(loc.getLatitude(), loc.getLongitude());

                        // The centered icon is used only for an up-to-date fix; a stale fix still
                        // recenters the map but keeps the plain icon.
                        if (helper.isLocationUpToDate()) {
                            locationButton.setImageDrawable(centeredLocationIcon);
                        }

                        awaitingLocation = true;
                        // A fixed 5000 means the zoom after a tap depends only on map width. For
                        // example, a 411 dp wide map gives zoom 15 in computeZoomLevel.
                        radius = 5000;
                        animateToLocation();
                    }
                });
            }
        });
    }

    private void setupTimestampButton() {
        timestampView.setVisibility(View.VISIBLE);

        timestampView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapProvider.isPlayingLayerData()) {
                    stopPlayback();
                } else {
                    startPlayback();
                }
            }
        });
    }

    /**
     * Takes the map width in dp (truncated to int) and multiplies it by 156542, then halves the
     * product until it is at most radius. Each halving raises the zoom by one. For example, width
     * 411 and radius 5000 start at 64,338,762; it takes 14 halvings to reach about 3927, so the
     * result is 15. A width of 0 returns 1.
     */
    private int computeZoomLevel() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = (int) (mapProvider.getMapViewWidth() / metrics.density);

        int i = 1;
        double widthMeters = 156542 * width;
        while (widthMeters > radius) {
            ++i;
            widthMeters /= 2;
        }
        return i;
    }

    /**
     * Shows the Play Services resolution dialog and finishes the host activity when it is
     * dismissed. SUCCESS or a detached fragment does nothing.
     */
    private void showPlayServicesError(int errorCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return;
        }

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, -1);

        errorDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });

        errorDialog.show();
    }

    /**
     * Before the provider is ready, only the request is recorded; onMapReady calls this again.
     */
    private void centerOnLocation() {
        if (!mapProvider.isReady()) {
            locatePending = true;
        } else {
            mapProvider.moveToLocation(center, computeZoomLevel());
        }
    }

    private void startPlayback() {
        mapProvider.playLayerData();
        timestampView.setBackgroundResource(R.drawable.frn_radar_timestamp_playing);
    }

    /**
     * Switches to config.defaultLayer. The callback shows or hides the legend and, for unlocked
     * radar maps only, shows the timestamp when the layer can be played.
     */
    private void applyLayer() {
        mapProvider.setActiveLayer(config.defaultLayer, new LayerChangeListener() {

            @Override
            public void onLayerChanged(String layerValue, Drawable legend, boolean isPlayable) {
                if (mapLoaded) {
                    legendImage.setImageDrawable(legend);
                    legendImage.setVisibility(legend != null ? View.VISIBLE : View.GONE);
                }

                if (mapType == 2 && !gesturesLocked) {
                    timestampView.setVisibility(isPlayable ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void applyMapType() {
        mapProvider.setMapType(config.mapType);
    }

    private void applyOverlays() {
        mapProvider.setOverlays(config.defaultOverlays);
    }

    private void applyOverlayLocations() {
        mapProvider.setOverlayLocations(center);
    }

    /**
     * Only enables the provider's indicator when coarse location is already granted; it never asks
     * for the permission.
     */
    private void showLocationIndicator() {
        final String permission = Manifest.permission.ACCESS_COARSE_LOCATION;

        boolean permissionGranted = (ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED);
        if (permissionGranted) {
            mapProvider.showLocationIndicator();
        }
    }

    /**
     * Builds three groups (layers, overlays, map type), each led by a header row that the item
     * view styles as a header. Traffic and radar get different layer options from the provider.
     */
    private void showMapSettings() {
        FrameLayout settingsLayout = (FrameLayout) View.inflate(getActivity(), R.layout.frn_view_map_settings, null);
        ListView list = (ListView) settingsLayout.findViewById(android.R.id.list);

        final ArrayList<MapOption> options = new ArrayList<>();

        // config layer
        options.add(new MapOption(getString(R.string.frn_layers_uppercase), null, 0, false));
        options.addAll((mapType == 1) ?
                mapProvider.getTrafficLayerOptions(config.defaultLayer) :
                mapProvider.getRadarLayerOptions(config.defaultLayer));

        // config overlay
        options.add(new MapOption(getString(R.string.frn_overlays_uppercase), null, 0, false));
        options.addAll(mapProvider.getOverlayOptions(config.defaultOverlays, mapType));

        // config map type
        options.add(new MapOption(getString(R.string.frn_map_type_uppercase), null, 0, false));
        options.addAll(mapProvider.getMapTypeOptions(config.mapType));

        final SettingsAdapter adapter = new SettingsAdapter(options);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MapOption mapOption = adapter.getItem(position);
                // Type 1 keeps exactly the tapped layer selected. Type 2 toggles when the provider
                // allows several overlays, and otherwise selects only the tapped one. Type 3
                // toggles the tapped map type and clears the others, so zero or one stays
                // selected. Header rows match no case.
                switch (mapOption.getType()) {
                    case 1:
                        for (MapOption option : options) {
                            if (option.getType() == 1) {
                                option.setSelected(option.equals(mapOption));
                            }
                        }
                        break;
                    case 2:
                        if (mapProvider.supportMultiOverlays()) {
                            mapOption.toggleSelected();
                        } else {
                            for (MapOption option : options) {
                                if (option.getType() == 2) {
                                    option.setSelected(option.equals(mapOption));
                                }
                            }
                        }
                        break;
                    case 3:
                        for (MapOption option : options) {
                            if (option.getType() == 3) {
                                if (option.equals(mapOption)) {
                                    mapOption.toggleSelected();
                                } else {
                                    option.setSelected(false);
                                }
                            }
                        }
                        break;
                }
                // The adapter reads the same options list, so refreshing it redraws the check
                // marks.
                adapter.notifyDataSetChanged();
            }
        });

        // On dismiss, the selected rows are copied into config. If no map type is selected,
        // "Normal" is used. The changes are applied to the provider, persisted and then tracked.
        // The overlay list is always replaced, even when it is empty.
        new MapSettingsDialog(getActivity(), settingsLayout, new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                List<String> selectedOverlays = new ArrayList<>();
                boolean hasSelectedMapType = false;
                for (MapOption mapOption : options) {
                    switch (mapOption.getType()) {
                        case 1:
                            if (mapOption.isSelected()) {
                                config.defaultLayer = mapOption.getValue();
                            }
                            break;
                        case 2:
                            if (mapOption.isSelected()) {
                                selectedOverlays.add(mapOption.getValue());
                            }
                            break;
                        case 3:
                            if (mapOption.isSelected()) {
                                config.mapType = mapOption.getValue();
                                hasSelectedMapType = true;
                            }
                            break;
                    }
                }

                if (!hasSelectedMapType) {
                    config.mapType = "Normal";
                }

                config.defaultOverlays = selectedOverlays;
                applyLayer();
                applyOverlays();
                applyMapType();
                config.persist(true);
                trackScreenView(config.defaultLayer, config.defaultOverlays, mapType);
            }
        }).show();

        // Logs the settings screen itself when the dialog opens, separately from the tracking done
        // on dismiss.
        if (mapType == 1) {
            AnalyticsTracker.instance.trackScreenViewTrafficMapSettings();
        } else {
            AnalyticsTracker.instance.trackScreenViewRadarMapSettings();
        }
    }

    /**
     * Also resets the timestamp label to the "now" text, because onTimestampUpdate may have left a
     * frame time there.
     */
    private void stopPlayback() {
        mapProvider.stopLayerData();
        timestampView.setBackgroundResource(R.drawable.frn_radar_timestamp_default);
        timestampView.setText(R.string.frn_now);
    }

    /**
     * The map type travels in the arguments bundle and is read back in onCreate.
     */
    public static MapFragment newInstance(int mapType) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("map_type", mapType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads with the state stored by the last load call, including the gesture lock.
     */
    public void loadRadarMap() {
        loadRadarMap(config, center, radius, gesturesLocked);
    }

    public void loadTrafficMap() {
        loadTrafficMap(config, center, radius);
    }

    /**
     * Runs after onCreateView, so container is already set when the map view is added beneath the
     * overlay buttons at index 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapProvider = MapProviderFactory.createMapProvider(mapType);

        Drawable drawLocationIcon = getResources().getDrawable(R.drawable.frn_ic_gps_fixed);
        drawLocationIcon.setColorFilter(getResources().getColor(R.color.frn_my_location_button), PorterDuff.Mode.SRC_ATOP);
        locationIcon = drawLocationIcon;

        // The centered icon is copied from the plain one's constant state and mutated, so the two
        // tints stay separate.
        Drawable drawCenteredLocationIcon = drawLocationIcon.getConstantState().newDrawable().mutate();
        drawCenteredLocationIcon.setColorFilter(getResources().getColor(R.color.frn_my_location_button_centered), PorterDuff.Mode.SRC_ATOP);
        centeredLocationIcon = drawCenteredLocationIcon;

        if (mapProvider != null) {
            final ViewGroup mapView = mapProvider.getMapView(getContext());

            if (mapView != null) {
                container.addView(mapView, 0);

                mapCreated = false;

                // valid traffic/radar configuration checking
                if (!mapProvider.isProviderInfoValid()) {
                    mapProvider.onDestroy();
                    Toast.makeText(getActivity(), R.string.frn_toast_wsi_map_not_configured, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;
                }

                try {
                    // Centering needs a non-zero map width for computeZoomLevel. The listener
                    // waits for the first sized, visible layout and removes itself only then.
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (isHidden() || mapView.getHeight() <= 0 || mapView.getWidth() <= 0) return;
                            if (center != null) {
                                centerOnLocation();
                            }

                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });

                    // Listeners are set before onCreate so that no ready or timestamp event is
                    // missed. mapCreated turns true only when onCreate did not throw.
                    mapProvider.setTimestampUpdateListener(this);
                    mapProvider.setOnMapReadyCallback(this);
                    mapProvider.onCreate(savedInstanceState);
                    mapCreated = true;
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e(MapFragment.class.getSimpleName(), "Init map failed. Google play service is not available", e);
                    showPlayServicesError(e.errorCode);
                    mapProvider.onDestroy();
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.frn_toast_wsi_map_not_configured, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, mapType keeps its default of 0 until a load method sets it.
            mapType = args.getInt("map_type");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are cached here for use by onActivityCreated and the load methods.
        View rootView = inflater.inflate(R.layout.frn_fragment_map, container, false);

        this.container = (RelativeLayout) rootView.findViewById(R.id.container_layout);
        legendImage = (ImageView) rootView.findViewById(R.id.frn_image_legend);
        timestampView = (TextView) rootView.findViewById(R.id.frn_timestamp);
        layersButton = (FloatingActionButton) rootView.findViewById(R.id.frn_button_layers);
        locationButton = (FloatingActionButton) rootView.findViewById(R.id.frn_button_my_location);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapProvider != null) {
            mapProvider.onDestroyView();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapProvider != null) {
            mapProvider.onLowMemory();
        }
    }

    /**
     * Clears mapCreated so that later load calls apply at once. It then installs the camera
     * listener and replays whatever was requested while the map was not ready.
     */
    @Override
    public void onMapReady(GoogleMap controller) {
        mapCreated = false;

        mapProvider.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                CameraPosition cameraPosition = mapProvider.getCameraPosition();
                if (cameraPosition == null) {
                    return;
                }

                com.google.android.gms.maps.model.LatLng latLng = cameraPosition.target;
                // Every move, including user pans, becomes the new center, and the overlay
                // locations follow it.
                center = new LatLng(latLng.latitude, latLng.longitude);
                applyOverlayLocations();

                // After a location animation, the first move only turns true into false, and the
                // second resets the state and the icon. An untouched map keeps the centered icon.
                if (followCamera != null) {
                    if (followCamera) {
                        followCamera = false;
                    } else {
                        followCamera = null;
                        locationButton.setImageDrawable(locationIcon);
                    }
                }
            }
        });

        if (radarPending) {
            loadRadarMap();
        }

        if (trafficPending) {
            loadTrafficMap();
        }

        if (locatePending) {
            centerOnLocation();
        }

        // Tracking can only be replayed once a load method has supplied a config.
        if (trackPending && config != null) {
            trackScreenView(config.defaultLayer, config.defaultOverlays, mapType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapProvider != null) {
            mapProvider.onPause();
            // Stopping playback here also resets the timestamp label, so the map shows "now" after
            // resuming.
            stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapProvider != null) {
            mapProvider.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapProvider != null) {
            mapProvider.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapProvider != null) {
            mapProvider.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapProvider != null) {
            mapProvider.onStop();
        }
    }

    @Override
    public void onTimestampUpdate(long timestamp) {
        // DateFormat accepts a Number and treats it as epoch milliseconds.
        timestampView.setText(timeFormat.format(timestamp));
    }

    /**
     * Turns the stored layer and overlay keys into provider values and reports them as a radar
     * view (type 2) or a traffic view. Before the provider is ready, it only sets trackPending.
     */
    public void trackScreenView(String layer, List<String> overlays, int mapType) {
        if (mapProvider != null && mapProvider.isReady()) {
            trackPending = false;
            List<String> values = mapProvider.getOverlayValuesOf(overlays, mapType);
            layer = mapProvider.getLayerValueOf(layer, mapType);

            if (mapType == 2) {
                AnalyticsTracker.instance.trackScreenViewRadar(layer, values);
            } else {
                AnalyticsTracker.instance.trackScreenViewTraffic(layer, values);
            }
        } else {
            trackPending = true;
        }
    }

    /**
     * Unpacks a ConditionsLocation into its center point and radius.
     */
    public void loadRadarMap(MapConfig config, ConditionsLocation location, boolean locked) {
        loadRadarMap(config, location.centerPoint, location.radius, locked);
    }

    public void loadTrafficMap(MapConfig config, ConditionsLocation location) {
        loadTrafficMap(config, location.centerPoint, location.radius);
    }

    /**
     * The state is stored before the null and ready checks, so a deferred replay through
     * loadRadarMap() uses these values. A locked map has every gesture and the view disabled and
     * no buttons. An unlocked map gets the location, layers and timestamp buttons.
     */
    public void loadRadarMap(MapConfig config, LatLng center, double defaultRadius, boolean gesturesLocked) {
        this.config = config;
        mapType = 2;
        mapLoaded = true;
        this.gesturesLocked = gesturesLocked;
        this.center = center;
        radius = defaultRadius;

        if (mapProvider == null) {
            return;
        }

        if (!mapProvider.isReady() && mapCreated) {
            radarPending = true;
            return;
        }

        if (gesturesLocked) {
            mapProvider.setAllGesturesEnabled(false);
            mapProvider.setScrollGesturesEnabled(false);
            mapProvider.setZoomGesturesEnabled(false);

            ViewGroup mapView = mapProvider.getMapView(getContext());
            if (mapView != null) {
                mapView.setEnabled(false);
            }
        } else {
            setupLocationButton();
            setupLayersButton();
            setupTimestampButton();
        }

        centerOnLocation();
        applyLayer();
        applyOverlays();
        applyOverlayLocations();
        applyMapType();
    }

    /**
     * Works like the radar load but without a gesture lock or timestamp button, and clears
     * trafficPending once everything has been applied.
     */
    public void loadTrafficMap(MapConfig config, LatLng center, double defaultRadius) {
        this.config = config;
        mapType = 1;
        mapLoaded = true;
        this.center = center;
        radius = defaultRadius;

        if (mapProvider == null) {
            return;
        }

        if (!mapProvider.isReady() && mapCreated) {
            trafficPending = true;
            return;
        }

        setupLocationButton();
        setupLayersButton();
        centerOnLocation();
        applyLayer();
        applyOverlays();
        applyOverlayLocations();
        applyMapType();

        trafficPending = false;
    }

    /**
     * Draws one row of the settings list. The check icon is static, so it is loaded and tinted
     * once and then shared by all rows.
     */
    private static class TrafficSettingItemView extends RelativeLayout {

        private static Drawable checkIcon;

        private CustomTextView titleView;
        private ImageView selectedIcon;

        public TrafficSettingItemView(Context context) {
            super(context);
            inflate(context, R.layout.frn_list_item_traffic_map_setting, this);

            int checkIconColor;

            titleView = (CustomTextView) findViewById(R.id.frn_text_title);
            selectedIcon = (ImageView) findViewById(R.id.frn_image_selected);

            if (checkIcon == null) {
                checkIcon = getResources().getDrawable(R.drawable.frn_ic_check_black);
                checkIconColor = getResources().getColor(R.color.frn_traffic_map_setting_item);
                checkIcon.setColorFilter(checkIconColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        private void applyHeaderStyle() {
            int titleColor = getResources().getColor(R.color.frn_traffic_map_setting_header);

            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.frn_map_setting_header));

            selectedIcon.setImageDrawable(null);
        }

        private void applyItemStyle() {

            int titleColor = getResources().getColor(R.color.frn_traffic_map_setting_item);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.frn_map_setting_item));
        }

        /**
         * Rows are recycled, so each branch sets the check icon: header rows clear it, and option
         * rows set it from their selection.
         */
        public void setOption(MapOption mapOption) {
            titleView.setText(mapOption.getTitle());

            switch (mapOption.getType()) {
                case 0:
                    applyHeaderStyle();
                    break;
                case 1:
                case 2:
                case 3:
                    applyItemStyle();
                    selectedIcon.setImageDrawable(mapOption.isSelected() ? checkIcon : null);
                default:
                    break;
            }
        }
    }

    /**
     * Holds the same list the dialog edits, so selection changes appear after
     * notifyDataSetChanged.
     */
    private static class SettingsAdapter extends BaseAdapter {

        private List<MapOption> options;

        public SettingsAdapter(List<MapOption> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrafficSettingItemView itemView;
            // This adapter creates every row as a TrafficSettingItemView, so recycled views can be
            // cast back to it.
            if (convertView != null) {
                itemView = (TrafficSettingItemView) convertView;
            } else {
                itemView = new TrafficSettingItemView(parent.getContext());
            }
            itemView.setOption(getItem(position));
            return itemView;
        }

        @Override
        public MapOption getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the option list is never reordered while the dialog
            // is open.
            return position;
        }
    }
}
