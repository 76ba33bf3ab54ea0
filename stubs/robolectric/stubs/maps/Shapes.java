/*
 * Stand-in for what the Google Maps renderer keeps of the objects added to a map (the delegates
 * behind Marker, Circle, Polygon, GroundOverlay, TileOverlay and UiSettings): each keeps its
 * options and what is set on it later; StandInMap holds them until they are removed.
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

    /** What every added object has: an id, a z-index, visibility, clickability and a tag. */
    public abstract static class Shape {
        final StandInMap map;
        private final String id;
        private float zIndex;
        private boolean visible;
        private boolean clickable;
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

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public boolean isClickable() {
            return clickable;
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
        private boolean draggable;
        private boolean flat;
        private float rotation;
        private float alpha;
        private float anchorU;
        private float anchorV;
        private Object icon;
        private boolean infoWindowShown;

        MarkerShape(StandInMap map, MarkerOptions options) {
            super(map, "m", options.getZIndex(), options.isVisible());
            position = options.getPosition();
            title = options.getTitle();
            snippet = options.getSnippet();
            draggable = options.isDraggable();
            flat = options.isFlat();
            rotation = options.getRotation();
            alpha = options.getAlpha();
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
            icon = options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zzb());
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

        @Override
        public void setDraggable(boolean draggable) {
            this.draggable = draggable;
        }

        @Override
        public boolean isDraggable() {
            return draggable;
        }

        @Override
        public void showInfoWindow() {
            for (MarkerShape other : map.shapes(MarkerShape.class)) {
                other.infoWindowShown = false;
            }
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

        @Override
        public void zzg(IObjectWrapper icon) {
            this.icon = ObjectWrapper.unwrap(icon);
        }

        @Override
        public void setAnchor(float u, float v) {
            anchorU = u;
            anchorV = v;
        }

        @Override
        public void setFlat(boolean flat) {
            this.flat = flat;
        }

        @Override
        public boolean isFlat() {
            return flat;
        }

        @Override
        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        @Override
        public float getRotation() {
            return rotation;
        }

        @Override
        public void setInfoWindowAnchor(float u, float v) {
        }

        @Override
        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        @Override
        public float getAlpha() {
            return alpha;
        }
    }

    public static final class CircleShape extends Shape implements zzh {
        private LatLng center;
        private double radius;
        private float strokeWidth;
        private int strokeColor;
        private int fillColor;
        private List<PatternItem> strokePattern;

        CircleShape(StandInMap map, CircleOptions options) {
            super(map, "c", options.getZIndex(), options.isVisible());
            center = options.getCenter();
            radius = options.getRadius();
            strokeWidth = options.getStrokeWidth();
            strokeColor = options.getStrokeColor();
            fillColor = options.getFillColor();
            strokePattern = options.getStrokePattern();
            setClickable(options.isClickable());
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

        @Override
        public void setStrokeWidth(float width) {
            strokeWidth = width;
        }

        @Override
        public float getStrokeWidth() {
            return strokeWidth;
        }

        @Override
        public void setStrokeColor(int color) {
            strokeColor = color;
        }

        @Override
        public int getStrokeColor() {
            return strokeColor;
        }

        @Override
        public void setFillColor(int color) {
            fillColor = color;
        }

        @Override
        public int getFillColor() {
            return fillColor;
        }

        @Override
        public boolean zzb(zzh other) {
            return other == this;
        }

        @Override
        public void setStrokePattern(List<PatternItem> pattern) {
            strokePattern = pattern;
        }

        @Override
        public List<PatternItem> getStrokePattern() {
            return strokePattern;
        }
    }

    public static final class PolygonShape extends Shape implements zzw {
        private List<LatLng> points;
        private List holes;
        private float strokeWidth;
        private int strokeColor;
        private int fillColor;
        private boolean geodesic;
        private int strokeJointType;
        private List<PatternItem> strokePattern;

        PolygonShape(StandInMap map, PolygonOptions options) {
            super(map, "pg", options.getZIndex(), options.isVisible());
            points = options.getPoints();
            holes = options.getHoles();
            strokeWidth = options.getStrokeWidth();
            strokeColor = options.getStrokeColor();
            fillColor = options.getFillColor();
            geodesic = options.isGeodesic();
            strokeJointType = options.getStrokeJointType();
            strokePattern = options.getStrokePattern();
            setClickable(options.isClickable());
        }

        @Override
        public void setPoints(List<LatLng> points) {
            this.points = points;
        }

        @Override
        public List<LatLng> getPoints() {
            return points;
        }

        @Override
        public void setHoles(List holes) {
            this.holes = holes;
        }

        @Override
        public List getHoles() {
            return holes;
        }

        @Override
        public void setStrokeWidth(float width) {
            strokeWidth = width;
        }

        @Override
        public float getStrokeWidth() {
            return strokeWidth;
        }

        @Override
        public void setStrokeColor(int color) {
            strokeColor = color;
        }

        @Override
        public int getStrokeColor() {
            return strokeColor;
        }

        @Override
        public void setFillColor(int color) {
            fillColor = color;
        }

        @Override
        public int getFillColor() {
            return fillColor;
        }

        @Override
        public void setGeodesic(boolean geodesic) {
            this.geodesic = geodesic;
        }

        @Override
        public boolean isGeodesic() {
            return geodesic;
        }

        @Override
        public boolean zzb(zzw other) {
            return other == this;
        }

        @Override
        public void setStrokeJointType(int type) {
            strokeJointType = type;
        }

        @Override
        public int getStrokeJointType() {
            return strokeJointType;
        }

        @Override
        public void setStrokePattern(List<PatternItem> pattern) {
            strokePattern = pattern;
        }

        @Override
        public List<PatternItem> getStrokePattern() {
            return strokePattern;
        }
    }

    public static final class GroundOverlayShape extends Shape implements zzk {
        private Object image;
        private LatLng position;
        private float width;
        private float height;
        private LatLngBounds bounds;
        private float bearing;
        private float transparency;

        GroundOverlayShape(StandInMap map, GroundOverlayOptions options) {
            super(map, "go", options.getZIndex(), options.isVisible());
            image = ObjectWrapper.unwrap(options.getImage().zzb());
            position = options.getLocation();
            width = options.getWidth();
            height = options.getHeight();
            bounds = options.getBounds();
            bearing = options.getBearing();
            transparency = options.getTransparency();
            setClickable(options.isClickable());
        }

        @Override
        public void setPosition(LatLng position) {
            this.position = position;
            bounds = null;
        }

        @Override
        public LatLng getPosition() {
            return position != null ? position : bounds.getCenter();
        }

        @Override
        public void setDimensions(float width) {
            this.width = width;
        }

        @Override
        public void zza(float width, float height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public float getWidth() {
            return width;
        }

        @Override
        public float getHeight() {
            return height;
        }

        @Override
        public void setPositionFromBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            position = null;
        }

        @Override
        public LatLngBounds getBounds() {
            return bounds;
        }

        @Override
        public void setBearing(float bearing) {
            this.bearing = bearing;
        }

        @Override
        public float getBearing() {
            return bearing;
        }

        @Override
        public void setTransparency(float transparency) {
            this.transparency = transparency;
        }

        @Override
        public float getTransparency() {
            return transparency;
        }

        @Override
        public boolean zzb(zzk other) {
            return other == this;
        }

        @Override
        public void zzf(IObjectWrapper image) {
            this.image = ObjectWrapper.unwrap(image);
        }
    }

    public static final class TileOverlayShape extends Shape implements zzac {
        final TileProvider provider;
        /** The tiles the provider has given, by "zoom/x/y". */
        final Map<String, Tile> tiles = new ConcurrentHashMap<>();
        /** The tiles asked for and not given up on. */
        final Set<String> requested = ConcurrentHashMap.newKeySet();
        private boolean fadeIn;
        private float transparency;

        TileOverlayShape(StandInMap map, TileOverlayOptions options) {
            super(map, "to", options.getZIndex(), options.isVisible());
            provider = options.getTileProvider();
            fadeIn = options.getFadeIn();
            transparency = options.getTransparency();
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

        @Override
        public void setFadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
        }

        @Override
        public boolean getFadeIn() {
            return fadeIn;
        }

        @Override
        public void setTransparency(float transparency) {
            this.transparency = transparency;
        }

        @Override
        public float getTransparency() {
            return transparency;
        }
    }

    /** The UI settings: each switch as it was last set. */
    static final class UiFlags implements IUiSettingsDelegate {
        private final Map<String, Boolean> flags = new ConcurrentHashMap<>();

        private void set(String name, boolean value) {
            flags.put(name, value);
        }

        private boolean get(String name, boolean byDefault) {
            Boolean value = flags.get(name);
            return value == null ? byDefault : value;
        }

        @Override
        public void setZoomControlsEnabled(boolean enabled) {
            set("zoomControls", enabled);
        }

        @Override
        public void setCompassEnabled(boolean enabled) {
            set("compass", enabled);
        }

        @Override
        public void setMyLocationButtonEnabled(boolean enabled) {
            set("myLocationButton", enabled);
        }

        @Override
        public void setScrollGesturesEnabled(boolean enabled) {
            set("scrollGestures", enabled);
        }

        @Override
        public void setZoomGesturesEnabled(boolean enabled) {
            set("zoomGestures", enabled);
        }

        @Override
        public void setTiltGesturesEnabled(boolean enabled) {
            set("tiltGestures", enabled);
        }

        @Override
        public void setRotateGesturesEnabled(boolean enabled) {
            set("rotateGestures", enabled);
        }

        @Override
        public void setAllGesturesEnabled(boolean enabled) {
            setScrollGesturesEnabled(enabled);
            setZoomGesturesEnabled(enabled);
            setTiltGesturesEnabled(enabled);
            setRotateGesturesEnabled(enabled);
        }

        @Override
        public boolean isZoomControlsEnabled() {
            return get("zoomControls", false);
        }

        @Override
        public boolean isCompassEnabled() {
            return get("compass", true);
        }

        @Override
        public boolean isMyLocationButtonEnabled() {
            return get("myLocationButton", true);
        }

        @Override
        public boolean isScrollGesturesEnabled() {
            return get("scrollGestures", true);
        }

        @Override
        public boolean isZoomGesturesEnabled() {
            return get("zoomGestures", true);
        }

        @Override
        public boolean isTiltGesturesEnabled() {
            return get("tiltGestures", true);
        }

        @Override
        public boolean isRotateGesturesEnabled() {
            return get("rotateGestures", true);
        }

        @Override
        public void setIndoorLevelPickerEnabled(boolean enabled) {
            set("indoorLevelPicker", enabled);
        }

        @Override
        public boolean isIndoorLevelPickerEnabled() {
            return get("indoorLevelPicker", true);
        }

        @Override
        public void setMapToolbarEnabled(boolean enabled) {
            set("mapToolbar", enabled);
        }

        @Override
        public boolean isMapToolbarEnabled() {
            return get("mapToolbar", true);
        }

        @Override
        public void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) {
            set("scrollDuringRotateOrZoom", enabled);
        }

        @Override
        public boolean isScrollGesturesEnabledDuringRotateOrZoom() {
            return get("scrollDuringRotateOrZoom", true);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
