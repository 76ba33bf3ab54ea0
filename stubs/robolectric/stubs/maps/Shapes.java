/*
 * Stand-in for what the Google Maps renderer keeps of the objects added to a map (the delegates
 * behind Marker, Circle, Polygon, GroundOverlay, TileOverlay and UiSettings): each keeps what the
 * app and its tests read back (id, z-index, visibility, tag, a marker's place and texts and whether
 * its info window is shown, a circle's centre and radius, a tile overlay's tiles); StandInMap holds
 * them until they are removed. What no caller reads back is taken and dropped.
 */
package stubs.maps;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzw;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Shapes {

    private Shapes() {
    }

    /** What every added object has: an id, a z-index, visibility and a tag. */
    public abstract static class Shape {
        final StandInMap map;
        private final String id;
        private float zIndex;
        private boolean visible;
        private Object tag;

        Shape(StandInMap map, String prefix, float zIndex, boolean visible) {
            this.map = map;
            this.id = map.newId(prefix);
            this.zIndex = zIndex;
            this.visible = visible;
            map.shapes.add(this);
        }

        public void remove() {
            map.shapes.remove(this);
        }

        public String getId() {
            return id;
        }

        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
        }

        public float getZIndex() {
            return zIndex;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * Clickability is dropped and isClickable reads false, whereas the library's shapes report
         * the value last set.
         */
        public void setClickable(boolean clickable) {
        }

        public boolean isClickable() {
            return false;
        }

        public void zze(IObjectWrapper tag) {
            this.tag = ObjectWrapper.unwrap(tag);
        }

        public IObjectWrapper zzk() {
            return ObjectWrapper.wrap(tag);
        }

        public int zzj() {
            return id.hashCode();
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public static final class MarkerShape extends Shape implements zzt {
        LatLng position;
        private String title;
        private String snippet;
        private boolean infoWindowShown;

        MarkerShape(StandInMap map, MarkerOptions options) {
            super(map, "m", options.getZIndex(), options.isVisible());
            position = options.getPosition();
            title = options.getTitle();
            snippet = options.getSnippet();
        }

        @Override
        public void setPosition(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setSnippet(String snippet) {
            this.snippet = snippet;
        }

        @Override
        public String getSnippet() {
            return snippet;
        }

        /**
         * Dragging is not kept: isDraggable reads false even after setDraggable(true), unlike
         * Marker, which reports the value set.
         */
        @Override
        public void setDraggable(boolean draggable) {
        }

        @Override
        public boolean isDraggable() {
            return false;
        }

        @Override
        public void showInfoWindow() {
            infoWindowShown = true;
        }

        @Override
        public void hideInfoWindow() {
            infoWindowShown = false;
        }

        @Override
        public boolean isInfoWindowShown() {
            return infoWindowShown;
        }

        @Override
        public boolean zzj(zzt other) {
            return other == this;
        }

        /**
         * The icon, anchor, flatness, rotation and alpha are dropped; the getters give false, 0
         * and 1 whatever was set, where Marker gives back the set values.
         */
        @Override
        public void zzg(IObjectWrapper icon) {
        }

        @Override
        public void setAnchor(float u, float v) {
        }

        @Override
        public void setFlat(boolean flat) {
        }

        @Override
        public boolean isFlat() {
            return false;
        }

        @Override
        public void setRotation(float rotation) {
        }

        @Override
        public float getRotation() {
            return 0;
        }

        @Override
        public void setInfoWindowAnchor(float u, float v) {
        }

        @Override
        public void setAlpha(float alpha) {
        }

        @Override
        public float getAlpha() {
            return 1;
        }
    }

    public static final class CircleShape extends Shape implements zzh {
        private LatLng center;
        private double radius;

        CircleShape(StandInMap map, CircleOptions options) {
            super(map, "c", options.getZIndex(), options.isVisible());
            center = options.getCenter();
            radius = options.getRadius();
        }

        @Override
        public void setCenter(LatLng center) {
            this.center = center;
        }

        @Override
        public LatLng getCenter() {
            return center;
        }

        @Override
        public void setRadius(double radius) {
            this.radius = radius;
        }

        @Override
        public double getRadius() {
            return radius;
        }

        /**
         * Stroke width, stroke and fill colours and the stroke pattern are dropped and read back
         * as 0 or null, where Circle returns what was set.
         */
        @Override
        public void setStrokeWidth(float width) {
        }

        @Override
        public float getStrokeWidth() {
            return 0;
        }

        @Override
        public void setStrokeColor(int color) {
        }

        @Override
        public int getStrokeColor() {
            return 0;
        }

        @Override
        public void setFillColor(int color) {
        }

        @Override
        public int getFillColor() {
            return 0;
        }

        @Override
        public boolean zzb(zzh other) {
            return other == this;
        }

        @Override
        public void setStrokePattern(List<PatternItem> pattern) {
        }

        @Override
        public List<PatternItem> getStrokePattern() {
            return null;
        }
    }

    public static final class PolygonShape extends Shape implements zzw {

        /**
         * Only z-index and visibility are taken from the options; points, holes and styling read
         * back as null, 0 or false, while Polygon returns the values given.
         */
        PolygonShape(StandInMap map, PolygonOptions options) {
            super(map, "pg", options.getZIndex(), options.isVisible());
        }

        @Override
        public void setPoints(List<LatLng> points) {
        }

        @Override
        public List<LatLng> getPoints() {
            return null;
        }

        @Override
        public void setHoles(List holes) {
        }

        @Override
        public List getHoles() {
            return null;
        }

        @Override
        public void setStrokeWidth(float width) {
        }

        @Override
        public float getStrokeWidth() {
            return 0;
        }

        @Override
        public void setStrokeColor(int color) {
        }

        @Override
        public int getStrokeColor() {
            return 0;
        }

        @Override
        public void setFillColor(int color) {
        }

        @Override
        public int getFillColor() {
            return 0;
        }

        @Override
        public void setGeodesic(boolean geodesic) {
        }

        @Override
        public boolean isGeodesic() {
            return false;
        }

        @Override
        public boolean zzb(zzw other) {
            return other == this;
        }

        @Override
        public void setStrokeJointType(int type) {
        }

        @Override
        public int getStrokeJointType() {
            return 0;
        }

        @Override
        public void setStrokePattern(List<PatternItem> pattern) {
        }

        @Override
        public List<PatternItem> getStrokePattern() {
            return null;
        }
    }

    public static final class GroundOverlayShape extends Shape implements zzk {

        /**
         * The image, position, size, bounds, bearing and transparency are dropped, so the getters
         * read null or 0 here instead of the values GroundOverlay would give.
         */
        GroundOverlayShape(StandInMap map, GroundOverlayOptions options) {
            super(map, "go", options.getZIndex(), options.isVisible());
        }

        @Override
        public void setPosition(LatLng position) {
        }

        @Override
        public LatLng getPosition() {
            return null;
        }

        @Override
        public void setDimensions(float width) {
        }

        @Override
        public void zza(float width, float height) {
        }

        @Override
        public float getWidth() {
            return 0;
        }

        @Override
        public float getHeight() {
            return 0;
        }

        @Override
        public void setPositionFromBounds(LatLngBounds bounds) {
        }

        @Override
        public LatLngBounds getBounds() {
            return null;
        }

        @Override
        public void setBearing(float bearing) {
        }

        @Override
        public float getBearing() {
            return 0;
        }

        @Override
        public void setTransparency(float transparency) {
        }

        @Override
        public float getTransparency() {
            return 0;
        }

        @Override
        public boolean zzb(zzk other) {
            return other == this;
        }

        @Override
        public void zzf(IObjectWrapper image) {
        }
    }

    public static final class TileOverlayShape extends Shape implements zzac {
        final TileProvider provider;
        /** The tiles the provider has given, by "zoom/x/y". */
        final Map<String, Tile> tiles = new ConcurrentHashMap<>();
        /** The tiles asked for and not given up on. */
        final Set<String> requested = ConcurrentHashMap.newKeySet();

        TileOverlayShape(StandInMap map, TileOverlayOptions options) {
            super(map, "to", options.getZIndex(), options.isVisible());
            provider = options.getTileProvider();
        }

        static String key(int x, int y, int zoom) {
            return zoom + "/" + x + "/" + y;
        }

        /** The tile the provider gave for the place, or null. */
        public Tile getTile(int x, int y, int zoom) {
            return tiles.get(key(x, y, zoom));
        }

        @Override
        public void clearTileCache() {
            tiles.clear();
            requested.clear();
            map.requestTiles();
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            map.requestTiles();
        }

        @Override
        public boolean zza(zzac other) {
            return other == this;
        }

        /**
         * Fade-in and transparency are dropped; getFadeIn reads true and getTransparency 0
         * whatever was set, whereas TileOverlay reports the values set.
         */
        @Override
        public void setFadeIn(boolean fadeIn) {
        }

        @Override
        public boolean getFadeIn() {
            return true;
        }

        @Override
        public void setTransparency(float transparency) {
        }

        @Override
        public float getTransparency() {
            return 0;
        }
    }

    /** The UI settings: the app only switches them, and the stand-in has no controls or gestures. */
    static final class UiFlags implements IUiSettingsDelegate {

        /**
         * Every switch is dropped and every getter reads false, while UiSettings reports the value
         * set and starts with the compass and gestures enabled.
         */
        @Override
        public void setZoomControlsEnabled(boolean enabled) {
        }

        @Override
        public boolean isZoomControlsEnabled() {
            return false;
        }

        @Override
        public void setCompassEnabled(boolean enabled) {
        }

        @Override
        public boolean isCompassEnabled() {
            return false;
        }

        @Override
        public void setMyLocationButtonEnabled(boolean enabled) {
        }

        @Override
        public boolean isMyLocationButtonEnabled() {
            return false;
        }

        @Override
        public void setScrollGesturesEnabled(boolean enabled) {
        }

        @Override
        public boolean isScrollGesturesEnabled() {
            return false;
        }

        @Override
        public void setZoomGesturesEnabled(boolean enabled) {
        }

        @Override
        public boolean isZoomGesturesEnabled() {
            return false;
        }

        @Override
        public void setTiltGesturesEnabled(boolean enabled) {
        }

        @Override
        public boolean isTiltGesturesEnabled() {
            return false;
        }

        @Override
        public void setRotateGesturesEnabled(boolean enabled) {
        }

        @Override
        public boolean isRotateGesturesEnabled() {
            return false;
        }

        @Override
        public void setAllGesturesEnabled(boolean enabled) {
        }

        @Override
        public void setIndoorLevelPickerEnabled(boolean enabled) {
        }

        @Override
        public boolean isIndoorLevelPickerEnabled() {
            return false;
        }

        @Override
        public void setMapToolbarEnabled(boolean enabled) {
        }

        @Override
        public boolean isMapToolbarEnabled() {
            return false;
        }

        @Override
        public void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) {
        }

        @Override
        public boolean isScrollGesturesEnabledDuringRotateOrZoom() {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
