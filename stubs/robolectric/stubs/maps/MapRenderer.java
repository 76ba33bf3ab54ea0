/*
 * Stand-in for the Google Maps renderer of Google Play services (the ICreator that
 * play-services-maps loads, with its factories and map view): it makes StandInMap maps, which keep
 * what is added and the camera, project with Web Mercator and draw no base map. Every map made is
 * kept in MAPS, newest last.
 */
package stubs.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.IStreetViewPanoramaViewDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapRenderer implements zze {

    static final MapRenderer CREATOR = new MapRenderer();

    /** Every map made, newest last. */
    public static final List<StandInMap> MAPS = new CopyOnWriteArrayList<>();

    /** The newest map, or null. */
    public static StandInMap lastMap() {
        return MAPS.isEmpty() ? null : MAPS.get(MAPS.size() - 1);
    }

    /** A camera update: the camera it leads to from the map's present camera and size. */
    interface CameraMove {
        CameraPosition apply(StandInMap map);
    }

    private static IObjectWrapper move(CameraMove move) {
        return ObjectWrapper.wrap(move);
    }

    /**
     * No map fragment delegate is made and null is returned, where the Google Play services
     * renderer returns one for MapFragment and SupportMapFragment.
     */
    @Override
    public IMapFragmentDelegate zzc(IObjectWrapper activity) {
        return null;
    }

    @Override
    public IMapViewDelegate zza(IObjectWrapper context, GoogleMapOptions options) {
        return new MapHost((Context) ObjectWrapper.unwrap(context), options);
    }

    @Override
    public ICameraUpdateFactoryDelegate zze() {
        return new CameraUpdates();
    }

    @Override
    public com.google.android.gms.internal.maps.zze zzf() {
        return new Bitmaps();
    }

    @Override
    public void zza(IObjectWrapper resources, int version) {
    }

    /**
     * Street View panoramas get null here too, where the renderer returns a delegate for each.
     */
    @Override
    public IStreetViewPanoramaViewDelegate zza(IObjectWrapper context, StreetViewPanoramaOptions options) {
        return null;
    }

    @Override
    public IStreetViewPanoramaFragmentDelegate zzd(IObjectWrapper activity) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /** The map view: one map, shown by a view that draws nothing. */
    static final class MapHost implements IMapViewDelegate {
        private final StandInMap map;

        MapHost(Context context, GoogleMapOptions options) {
            map = new StandInMap(context, options == null ? null : options.getCamera());
            MAPS.add(map);
        }

        @Override
        public IGoogleMapDelegate getMap() {
            return map;
        }

        @Override
        public IObjectWrapper getView() {
            return ObjectWrapper.wrap(map.view);
        }

        @Override
        public void getMapAsync(final zzap callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    callback.zza(map);
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        /**
         * The lifecycle calls do nothing in this stub, while the renderer uses them to start,
         * pause and release drawing and to save map state in the bundle.
         */
        @Override
        public void onCreate(Bundle state) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onEnterAmbient(Bundle state) {
        }

        @Override
        public void onExitAmbient() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * CameraUpdateFactory's updates that the app makes, each worked out against the map it is
     * applied to; the others are not made.
     */
    static final class CameraUpdates implements ICameraUpdateFactoryDelegate {

        @Override
        public IObjectWrapper zoomIn() {
            return zoomBy(1);
        }

        @Override
        public IObjectWrapper zoomOut() {
            return zoomBy(-1);
        }

        @Override
        public IObjectWrapper scrollBy(final float x, final float y) {
            return null;
        }

        @Override
        public IObjectWrapper zoomTo(final float zoom) {
            return null;
        }

        @Override
        public IObjectWrapper zoomBy(final float amount) {
            return move(map -> map.cameraAt(map.camera.target, map.camera.zoom + amount));
        }

        @Override
        public IObjectWrapper zoomByWithFocus(final float amount, final int x, final int y) {
            return null;
        }

        @Override
        public IObjectWrapper newCameraPosition(final CameraPosition position) {
            return null;
        }

        @Override
        public IObjectWrapper newLatLng(final LatLng target) {
            return move(map -> map.cameraAt(target, map.camera.zoom));
        }

        @Override
        public IObjectWrapper newLatLngZoom(final LatLng target, final float zoom) {
            return move(map -> map.cameraAt(target, zoom));
        }

        @Override
        public IObjectWrapper newLatLngBounds(final LatLngBounds bounds, final int padding) {
            return move(map -> {
                if (map.view.getWidth() == 0 || map.view.getHeight() == 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                return map.fit(bounds, map.view.getWidth(), map.view.getHeight(), padding);
            });
        }

        @Override
        public IObjectWrapper newLatLngBoundsWithSize(final LatLngBounds bounds, final int width, final int height,
                final int padding) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** BitmapDescriptorFactory's descriptors that the app makes: each keeps what the image is made from. */
    static final class Bitmaps implements com.google.android.gms.internal.maps.zze {

        @Override
        public IObjectWrapper zza(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }

        /**
         * Asset, file, path, hue and default-marker descriptors come back null here, where
         * BitmapDescriptorFactory returns a descriptor for each.
         */
        @Override
        public IObjectWrapper zza(String assetName) {
            return null;
        }

        @Override
        public IObjectWrapper zzb(String fileName) {
            return null;
        }

        @Override
        public IObjectWrapper zzi() {
            return null;
        }

        @Override
        public IObjectWrapper zza(float hue) {
            return null;
        }

        @Override
        public IObjectWrapper zza(Bitmap bitmap) {
            return ObjectWrapper.wrap(bitmap);
        }

        @Override
        public IObjectWrapper zzc(String path) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
