/*
 * Stand-in for one map of the Google Maps renderer (Google Play services' IGoogleMapDelegate): it
 * keeps what is added (markers, circles, polygons, ground and tile overlays), the camera and the
 * listeners; projects with Web Mercator (256 dp tiles) for the size of its view; asks each tile
 * overlay's provider for the tiles in view after every camera change; turns a tap on its view into
 * a marker or map click. It draws nothing, base map included.
 */
package stubs.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzw;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.ILocationSourceDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.internal.zzaf;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzax;
import com.google.android.gms.maps.internal.zzaz;
import com.google.android.gms.maps.internal.zzbb;
import com.google.android.gms.maps.internal.zzbd;
import com.google.android.gms.maps.internal.zzbf;
import com.google.android.gms.maps.internal.zzbs;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.internal.zzl;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzr;
import com.google.android.gms.maps.internal.zzv;
import com.google.android.gms.maps.internal.zzx;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInMap implements IGoogleMapDelegate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Half the side of the square around a marker's point that a tap hits, in dp. */
    private static final int MARKER_HIT_DP = 24;

    final View view;
    final float density;
    CameraPosition camera;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Providers may take their time over a tile: several are asked at once. */
    private final ExecutorService tileLoader = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "stand-in map tiles");
        thread.setDaemon(true);
        return thread;
    });
    /** What is added, in the order it was added. */
    final List<Shapes.Shape> shapes = new CopyOnWriteArrayList<>();
    private final Shapes.UiFlags uiSettings = new Shapes.UiFlags();
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int nextId;

    private com.google.android.gms.maps.internal.zzt cameraMoveStartedListener;
    private zzr cameraMoveListener;
    private zzn cameraIdleListener;
    private zzaj mapClickListener;
    private zzar markerClickListener;

    StandInMap(Context context, CameraPosition initial) {
        density = context.getResources().getDisplayMetrics().density;
        camera = initial != null ? initial : CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
        view = new Surface(context);
    }

    /** The shapes of one kind that are on the map, in the order they were added. */
    public <T extends Shapes.Shape> List<T> shapes(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (Shapes.Shape shape : shapes) {
            if (kind.isInstance(shape)) {
                result.add(kind.cast(shape));
            }
        }
        return result;
    }

    public View getView() {
        return view;
    }

    String newId(String prefix) {
        return prefix + nextId++;
    }

    // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.

    static double worldX(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    static double worldY(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static LatLng latLng(double x, double y, double world) {
        double n = Math.PI - 2 * Math.PI * y / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / world * 360 - 180);
    }

    double worldSize(float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** The projection of a camera onto a view of the given size. */
    Projector projector(CameraPosition position, int width, int height) {
        return new Projector(position, width, height);
    }

    CameraPosition cameraAt(LatLng target, float zoom) {
        return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
    }

    /** The camera that shows the bounds, with the padding, in a view of the given size. */
    CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double world0 = worldSize(0);
        double east = bounds.northeast.longitude;
        if (east < bounds.southwest.longitude) {
            east += 360;
        }
        double spanX = worldX(east, world0) - worldX(bounds.southwest.longitude, world0);
        double spanY = worldY(bounds.southwest.latitude, world0) - worldY(bounds.northeast.latitude, world0);
        double zoomX = Math.log((width - 2.0 * padding) / spanX) / Math.log(2);
        double zoomY = Math.log((height - 2.0 * padding) / spanY) / Math.log(2);
        float zoom = (float) Math.min(zoomX, zoomY);
        double centerX = (worldX(east, world0) + worldX(bounds.southwest.longitude, world0)) / 2;
        double centerY = (worldY(bounds.southwest.latitude, world0) + worldY(bounds.northeast.latitude, world0)) / 2;
        return cameraAt(latLng(centerX, centerY, world0), zoom);
    }

    private void setCamera(CameraPosition position, final int reason) {
        // Only the target and zoom of the new position are kept, while tilt and bearing stay those
        // of the current camera, so an update's tilt or bearing is dropped; the Google Maps
        // renderer applies them.
        camera = cameraAt(position.target, position.zoom);
        // The camera jumps at once, so each move reports move started, move and idle just once,
        // with none of the repeated move calls that an animated move on the real map gives.
        main.post(() -> {
            try {
                if (cameraMoveStartedListener != null) {
                    cameraMoveStartedListener.onCameraMoveStarted(reason);
                }
                if (cameraMoveListener != null) {
                    cameraMoveListener.onCameraMove();
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
        requestTiles();
    }

    /** Asks the provider of every visible tile overlay for the tiles in view it hasn't given yet. */
    void requestTiles() {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int zoom = (int) Math.floor(camera.zoom);
        LatLngBounds region = projector(camera, view.getWidth(), view.getHeight()).getVisibleRegion().latLngBounds;
        double tiles = Math.pow(2, zoom);
        int left = (int) Math.floor(worldX(region.southwest.longitude, tiles));
        int right = (int) Math.floor(worldX(region.northeast.longitude, tiles));
        int top = Math.max(0, (int) Math.floor(worldY(region.northeast.latitude, tiles)));
        int bottom = Math.min((int) tiles - 1, (int) Math.floor(worldY(region.southwest.latitude, tiles)));
        for (final Shapes.TileOverlayShape overlay : shapes(Shapes.TileOverlayShape.class)) {
            if (!overlay.isVisible()) {
                continue;
            }
            for (int x = left; x <= right; x++) {
                for (int y = top; y <= bottom; y++) {
                    final String key = Shapes.TileOverlayShape.key(Math.floorMod(x, (int) tiles), y, zoom);
                    if (overlay.requested.add(key)) {
                        final int tileX = Math.floorMod(x, (int) tiles), tileY = y, tileZoom = zoom;
                        tileLoader.execute(() -> {
                            Tile tile = overlay.provider.getTile(tileX, tileY, tileZoom);
                            if (tile == null) {
                                // Not ready yet: asked again at the next camera change.
                                overlay.requested.remove(key);
                            } else if (tile != TileProvider.NO_TILE) {
                                overlay.tiles.put(key, tile);
                            }
                        });
                    }
                }
            }
        }
    }

    /** A tap at a point of the view: the topmost visible marker there, else the map. */
    void click(float x, float y) throws RemoteException {
        Projector projector = projector(camera, view.getWidth(), view.getHeight());
        Shapes.MarkerShape hit = null;
        for (Shapes.MarkerShape marker : shapes(Shapes.MarkerShape.class)) {
            Point p = projector.toPoint(marker.position);
            if (marker.isVisible() && Math.abs(p.x - x) <= MARKER_HIT_DP * density
                    && Math.abs(p.y - y) <= MARKER_HIT_DP * density
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            // When no listener consumes the click, the camera only centres on the marker; the real
            // map also opens the marker's info window.
            if (markerClickListener == null || !markerClickListener.zza(hit)) {
                setCamera(cameraAt(hit.position, camera.zoom), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projector.toLatLng(x, y));
        }
    }

    /** A snapshot of the projection of a camera onto a view size, as the renderer hands it out. */
    final class Projector implements IProjectionDelegate {
        private final double world;
        private final double left;
        private final double top;
        private final int width;
        private final int height;

        /**
         * The camera's tilt and bearing are ignored here, unlike the real projection, which
         * accounts for a tilted or rotated map.
         */
        Projector(CameraPosition position, int width, int height) {
            world = worldSize(position.zoom);
            left = worldX(position.target.longitude, world) - width / 2.0;
            top = worldY(position.target.latitude, world) - height / 2.0;
            this.width = width;
            this.height = height;
        }

        Point toPoint(LatLng latLng) {
            double x = worldX(latLng.longitude, world) - left;
            // The nearer copy of the world, across the antimeridian.
            x -= Math.round((x - width / 2.0) / world) * world;
            return new Point((int) Math.round(x), (int) Math.round(worldY(latLng.latitude, world) - top));
        }

        LatLng toLatLng(double x, double y) {
            return latLng(left + x, top + y, world);
        }

        @Override
        public LatLng fromScreenLocation(IObjectWrapper point) {
            Point p = (Point) ObjectWrapper.unwrap(point);
            return toLatLng(p.x, p.y);
        }

        @Override
        public IObjectWrapper toScreenLocation(LatLng latLng) {
            return ObjectWrapper.wrap(toPoint(latLng));
        }

        @Override
        public VisibleRegion getVisibleRegion() {
            LatLng farLeft = toLatLng(0, 0);
            LatLng farRight = toLatLng(width, 0);
            LatLng nearLeft = toLatLng(0, height);
            LatLng nearRight = toLatLng(width, height);
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** The map's view: it draws nothing, tells the map its size and turns taps into clicks. */
    private final class Surface extends View {
        private float downX;
        private float downY;

        Surface(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            setCamera(camera, GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    try {
                        click(event.getX(), event.getY());
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }

    // IGoogleMapDelegate

    @Override
    public CameraPosition getCameraPosition() {
        return camera;
    }

    @Override
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    @Override
    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    @Override
    public void moveCamera(IObjectWrapper update) {
        setCamera(((MapRenderer.CameraMove) ObjectWrapper.unwrap(update)).apply(this),
                GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    @Override
    public void animateCamera(IObjectWrapper update) {
        // Jumps to the new camera with no animation, where the real map animates.
        moveCamera(update);
    }

    @Override
    public void animateCameraWithCallback(IObjectWrapper update, final zzc callback) {
        // The callback is posted right after the instant jump, not at the end of an animation as
        // on the real map.
        moveCamera(update);
        if (callback != null) {
            main.post(() -> {
                try {
                    callback.onFinish();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Override
    public void animateCameraWithDurationAndCallback(IObjectWrapper update, int duration, zzc callback) {
        // The duration is ignored.
        animateCameraWithCallback(update, callback);
    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public zzz addPolyline(PolylineOptions options) {
        // Gives null and keeps no polyline, where the real renderer adds one and returns its
        // handle.
        return null;
    }

    @Override
    public zzw addPolygon(PolygonOptions options) {
        return new Shapes.PolygonShape(this, options);
    }

    @Override
    public zzt addMarker(MarkerOptions options) {
        return new Shapes.MarkerShape(this, options);
    }

    @Override
    public zzk addGroundOverlay(GroundOverlayOptions options) {
        return new Shapes.GroundOverlayShape(this, options);
    }

    @Override
    public zzac addTileOverlay(TileOverlayOptions options) {
        Shapes.TileOverlayShape overlay = new Shapes.TileOverlayShape(this, options);
        requestTiles();
        return overlay;
    }

    @Override
    public zzh addCircle(CircleOptions options) {
        return new Shapes.CircleShape(this, options);
    }

    @Override
    public void clear() {
        shapes.clear();
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    @Override
    public void setMapType(int type) {
        mapType = type;
    }

    @Override
    public boolean isTrafficEnabled() {
        // Stays false even after setTrafficEnabled(true), which is ignored here; the real map
        // shows and reports the traffic layer.
        return false;
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
    }

    @Override
    public boolean isIndoorEnabled() {
        return false;
    }

    @Override
    public boolean setIndoorEnabled(boolean enabled) {
        return false;
    }

    @Override
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    @Override
    public Location getMyLocation() {
        // Gives no location even with my-location enabled, unlike the real map.
        return null;
    }

    @Override
    public void setLocationSource(ILocationSourceDelegate source) {
    }

    @Override
    public IUiSettingsDelegate getUiSettings() {
        return uiSettings;
    }

    @Override
    public IProjectionDelegate getProjection() {
        return projector(camera, view.getWidth(), view.getHeight());
    }

    @Override
    public void setOnCameraChangeListener(zzl listener) {
    }

    @Override
    public void setOnMapClickListener(zzaj listener) {
        mapClickListener = listener;
    }

    @Override
    public void setOnMapLongClickListener(zzan listener) {
    }

    @Override
    public void setOnMarkerClickListener(zzar listener) {
        markerClickListener = listener;
    }

    @Override
    public void setOnMarkerDragListener(zzat listener) {
    }

    @Override
    public void setOnInfoWindowClickListener(zzab listener) {
    }

    @Override
    public void setInfoWindowAdapter(com.google.android.gms.maps.internal.zzh adapter) {
    }

    @Override
    public void setOnMyLocationChangeListener(zzax listener) {
    }

    @Override
    public void setOnMyLocationButtonClickListener(zzav listener) {
    }

    @Override
    public void snapshot(zzbs callback, IObjectWrapper bitmap) {
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    }

    @Override
    public boolean isBuildingsEnabled() {
        return false;
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
    }

    @Override
    public void setOnMapLoadedCallback(zzal callback) {
    }

    @Override
    public com.google.android.gms.internal.maps.zzn getFocusedBuilding() {
        return null;
    }

    @Override
    public void setOnIndoorStateChangeListener(com.google.android.gms.maps.internal.zzz listener) {
    }

    @Override
    public void setWatermarkEnabled(boolean enabled) {
    }

    @Override
    public void getMapAsync(zzap callback) {
    }

    @Override
    public void onCreate(Bundle state) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public boolean useViewLifecycleWhenInFragment() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void setContentDescription(String description) {
    }

    @Override
    public void snapshotForTest(zzbs callback) {
    }

    @Override
    public void setOnPoiClickListener(zzbb listener) {
    }

    @Override
    public void onEnterAmbient(Bundle state) {
    }

    @Override
    public void onExitAmbient() {
    }

    @Override
    public void setOnGroundOverlayClickListener(zzx listener) {
    }

    @Override
    public void setOnInfoWindowLongClickListener(zzaf listener) {
    }

    @Override
    public void setOnPolygonClickListener(zzbd listener) {
    }

    @Override
    public void setOnInfoWindowCloseListener(zzad listener) {
    }

    @Override
    public void setOnPolylineClickListener(zzbf listener) {
    }

    @Override
    public void setOnCircleClickListener(zzv listener) {
    }

    @Override
    public void setMinZoomPreference(float zoom) {
    }

    @Override
    public void setMaxZoomPreference(float zoom) {
    }

    @Override
    public void resetMinMaxZoomPreference() {
    }

    @Override
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
    }

    @Override
    public void setOnCameraMoveStartedListener(com.google.android.gms.maps.internal.zzt listener) {
        cameraMoveStartedListener = listener;
    }

    @Override
    public void setOnCameraMoveListener(zzr listener) {
        cameraMoveListener = listener;
    }

    @Override
    public void setOnCameraMoveCanceledListener(zzp listener) {
    }

    @Override
    public void setOnCameraIdleListener(zzn listener) {
        cameraIdleListener = listener;
    }

    @Override
    public boolean setMapStyle(MapStyleOptions style) {
        // Always false and no style is applied; the real map returns true for a style it can
        // parse.
        return false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setOnMyLocationClickListener(zzaz listener) {
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
