/*
 * Stands in for the Google Maps renderer by building a real GoogleMap over a dynamic-proxy
 * delegate. The delegate appends each circle, ground overlay and tile overlay to a public list
 * that tests read afterwards. It reports a fixed camera and a Web Mercator projection sized for
 * that zoom. All proxies come from one helper that turns a method name and its arguments into a
 * result. The helper fills in zero or false where a primitive return would otherwise get null.
 */
package com.belronor.android.framework.map;

import android.graphics.Point;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test double of the map renderer: a GoogleMap whose delegate records the circles, ground overlays
 * and tile overlays added and projects with Web Mercator at a fixed camera.
 */
public final class MapDouble {
    /**
     * Entries stay in the order the code under test adds them, so tests can index them by
     * position.
     */
    public final List<CircleOptions> circles = new ArrayList<>();
    public final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
    public final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    public final GoogleMap map;
    /**
     * Together with zoom, fixed at construction; every camera and projection answer is derived
     * from these two.
     */
    private final LatLng target;
    private final float zoom;

    public MapDouble(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        // The factory's delegate answers a one-argument zza call by wrapping that argument, so
        // bitmap descriptors can be created without a running maps service.
        BitmapDescriptorFactory.zza(proxy(zze.class, (name, args) ->
                "zza".equals(name) && args.length == 1 ? ObjectWrapper.wrap(args[0]) : null));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (name, args) -> {
            switch (name) {
                case "addCircle":
                    circles.add((CircleOptions) args[0]);
                    // Each add returns a proxy of the type the GoogleMap wrapper expects, with
                    // every method answering null, zero or false.
                    return proxy(zzh.class, (n, a) -> null);
                case "addGroundOverlay":
                    synchronized (groundOverlays) {
                        groundOverlays.add((GroundOverlayOptions) args[0]);
                    }
                    return proxy(zzk.class, (n, a) -> null);
                case "addTileOverlay":
                    tileOverlays.add((TileOverlayOptions) args[0]);
                    return proxy(zzac.class, (n, a) -> null);
                case "addMarker":
                    // A marker reports back the position from its options, so code that places a
                    // marker and reads it back sees the same place.
                    return proxy(zzt.class, (n, a) -> "getPosition".equals(n) ? ((MarkerOptions) args[0]).getPosition() : null);
                case "getCameraPosition":
                    // Every camera query returns the same target and zoom, whatever the code under
                    // test has done to the map.
                    return CameraPosition.fromLatLngZoom(this.target, this.zoom);
                case "getProjection":
                    return projection();
                default:
                    return null;
            }
        }));
    }

    private IProjectionDelegate projection() {
        // World width in pixels at this zoom: 256 × 2^10 = 262144 at zoom 10 and 8192 at zoom 5.
        final double world = 256 * Math.pow(2, zoom);
        return proxy(IProjectionDelegate.class, (name, args) -> {
            if ("toScreenLocation".equals(name)) {
                LatLng l = (LatLng) args[0];
                double sin = Math.sin(Math.toRadians(l.latitude));
                double x = (l.longitude + 180) / 360 * world;
                // The Mercator y coordinate, with y growing southward; latitude 0 gives sin 0 and
                // y = world/2, and longitude 0 likewise gives x = world/2.
                double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
                // Rounding to whole pixels means that a round trip through fromScreenLocation can
                // shift a position by up to half a pixel.
                return ObjectWrapper.wrap(new Point((int) Math.round(x), (int) Math.round(y)));
            }
            if ("fromScreenLocation".equals(name)) {
                Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                // Inverse of the y formula above: y = world/2 gives n = 0 and latitude atan(sinh
                // 0) = 0.
                double n = Math.PI - 2 * Math.PI * p.y / world;
                return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), p.x / world * 360 - 180);
            }
            return null;
        });
    }

    interface Answer {
        /**
         * Receives a non-null argument array, empty when the method takes none, so answers can
         * test its length.
         */
        Object answer(String method, Object[] args);
    }

    /** Answers the named methods; primitive results default to zero or false. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Object result = answer.answer(method.getName(), args == null ? new Object[0] : args);
            Class<?> r = method.getReturnType();
            // Non-null results, object return types and void pass through unchanged; a null for a
            // primitive return type would make the proxy call throw.
            if (result != null || !r.isPrimitive() || r == void.class) {
                return result;
            }
            // Any other primitive return type gets an Integer zero.
            return r == boolean.class ? (Object) Boolean.FALSE : r == float.class ? (Object) 0f : r == double.class ? (Object) 0d : (Object) 0;
        });
    }
}
