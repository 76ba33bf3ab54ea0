/*
 * Stand-in for the Google Maps renderer of Google Play services (the ICreator that
 * play-services-maps loads, with its factories and map views): it makes StandInMap maps, which keep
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
import android.view.LayoutInflater;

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

    @Override
    public IMapFragmentDelegate zzc(IObjectWrapper activity) {
        return new MapHost(null);
    }

    @Override
    public IMapViewDelegate zza(IObjectWrapper context, GoogleMapOptions options) {
        MapHost host = new MapHost(options);
        host.createMap((Context) ObjectWrapper.unwrap(context));
        return host;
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

    /** The map view and map fragment: one map each, shown by a view that draws nothing. */
    static final class MapHost implements IMapViewDelegate, IMapFragmentDelegate {
        private final GoogleMapOptions options;
        /** What asked for the map before a fragment's view made it. */
        private final List<zzap> waiting = new java.util.ArrayList<>();
        private StandInMap map;

        MapHost(GoogleMapOptions options) {
            this.options = options;
        }

        void createMap(Context context) {
            if (map == null) {
                CameraPosition camera = options == null ? null : options.getCamera();
                map = new StandInMap(context, camera);
                MAPS.add(map);
                for (zzap callback : waiting) {
                    getMapAsync(callback);
                }
                waiting.clear();
            }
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
            if (map == null) {
                waiting.add(callback);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    callback.zza(map);
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        @Override
        public void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle state) {
        }

        @Override
        public IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle state) {
            createMap(((LayoutInflater) ObjectWrapper.unwrap(inflater)).getContext());
            return getView();
        }

        @Override
        public boolean isReady() {
            return map != null;
        }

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
        public void onDestroyView() {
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

    /** CameraUpdateFactory's updates, each worked out against the map it is applied to. */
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
            return move(map -> map.cameraAt(map.fromScreen(map.view.getWidth() / 2f + x,
                    map.view.getHeight() / 2f + y), map.camera.zoom));
        }

        @Override
        public IObjectWrapper zoomTo(final float zoom) {
            return move(map -> map.cameraAt(map.camera.target, zoom));
        }

        @Override
        public IObjectWrapper zoomBy(final float amount) {
            return move(map -> map.cameraAt(map.camera.target, map.camera.zoom + amount));
        }

        @Override
        public IObjectWrapper zoomByWithFocus(final float amount, final int x, final int y) {
            // The focus point stays where it is on the screen.
            return move(map -> map.cameraKeeping(map.fromScreen(x, y), x, y, map.camera.zoom + amount));
        }

        @Override
        public IObjectWrapper newCameraPosition(final CameraPosition position) {
            return move(map -> position);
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
            return move(map -> map.fit(bounds, width, height, padding));
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** BitmapDescriptorFactory's descriptors: each keeps what the image is made from. */
    static final class Bitmaps implements com.google.android.gms.internal.maps.zze {

        @Override
        public IObjectWrapper zza(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }

        @Override
        public IObjectWrapper zza(String assetName) {
            return ObjectWrapper.wrap(assetName);
        }

        @Override
        public IObjectWrapper zzb(String fileName) {
            return ObjectWrapper.wrap(fileName);
        }

        @Override
        public IObjectWrapper zzi() {
            return ObjectWrapper.wrap(0f);
        }

        @Override
        public IObjectWrapper zza(float hue) {
            return ObjectWrapper.wrap(hue);
        }

        @Override
        public IObjectWrapper zza(Bitmap bitmap) {
            return ObjectWrapper.wrap(bitmap);
        }

        @Override
        public IObjectWrapper zzc(String path) {
            return ObjectWrapper.wrap(path);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
