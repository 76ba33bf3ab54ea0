/*
 * Mutable snapshot of a map camera: bearing, target, tilt, three kinds of zoom and the visible
 * region. set overwrites every field in one call and clear resets them all; isValid requires both
 * a target and a visible region, which GroundOverlayLayer checks before drawing. equals and
 * hashCode cover all seven fields, comparing floats by bit pattern.
 */
package com.belronor.android.framework.map.overlayrender;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class MapCameraPosition {

    /**
     * Camera bearing.
     */
    private float bearing;

    /**
     * Location of the camera.
     */
    private LatLng target;

    /**
     * Camera tilt.
     */
    private float tilt;

    /**
     * Whole zoom level.
     */
    private int zoom;

    /**
     * Zoom level for tiles purposes.
     */
    private int tilesZoom;

    /**
     * Precise zoom of the map.
     */
    private float preciseZoom;

    /**
     * Visible region of the map.
     */
    private LatLngBounds visibleRegion;

    public float getPreciseZoom() {
        return preciseZoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public int getTilesZoom() {
        return tilesZoom;
    }

    public LatLngBounds getVisibleRegion() {
        return visibleRegion;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Requires the exact class, which for this final class matches instanceof apart from null.
        final Class<?> cls = obj.getClass();
        if (MapCameraPosition.class != cls)
            return false;

        final MapCameraPosition other = (MapCameraPosition) obj;

        // Floats compare by bit pattern, so NaN equals NaN but 0.0f differs from -0.0f, in step
        // with hashCode.
        if (Float.floatToIntBits(bearing) != Float.floatToIntBits(other.bearing))
            return false;
        if (Float.floatToIntBits(preciseZoom) != Float.floatToIntBits(other.preciseZoom))
            return false;

        if (target == null) {
            if (other.target != null)
                return false;
        } else if (!target.equals(other.target))
            return false;

        if (tilesZoom != other.tilesZoom)
            return false;

        if (Float.floatToIntBits(tilt) != Float.floatToIntBits(other.tilt))
            return false;

        if (visibleRegion == null) {
            if (other.visibleRegion != null)
                return false;
        } else if (!visibleRegion.equals(other.visibleRegion))
            return false;

        if (zoom != other.zoom)
            return false;

        return true;
    }

    /**
     * Overwrites all fields without checks; anyone holding this instance sees the new values.
     */
    public void set(final float bearing, final LatLng target, final float tilt, final int zoom,
            final int tilesZoom, final float preciseZoom,
            final LatLngBounds visibleRegion) {
        this.bearing = bearing;
        this.target = target;
        this.tilt = tilt;
        this.zoom = zoom;
        this.tilesZoom = tilesZoom;
        this.preciseZoom = preciseZoom;
        this.visibleRegion = visibleRegion;
    }

    /**
     * False after clear or when set got a null target or region; buildRequest and doInvalidate
     * refuse to draw then.
     */
    public boolean isValid() {
        return target != null && visibleRegion != null;
    }

    /**
     * Afterwards the instance equals a newly constructed one, since every field is back at its
     * default.
     */
    public void clear() {
        bearing = 0;
        target = null;
        tilt = 0;
        zoom = 0;
        tilesZoom = 0;
        preciseZoom = 0;
        visibleRegion = null;
    }

    /**
     * Uses the same seven fields and bit patterns as equals, so equal positions hash alike; a
     * later set changes the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(bearing);
        result = prime * result + Float.floatToIntBits(preciseZoom);
        result = prime * result + ((target == null) ? 0 : target.hashCode());
        result = prime * result + tilesZoom;
        result = prime * result + Float.floatToIntBits(tilt);
        result = prime * result + ((visibleRegion == null) ? 0 : visibleRegion.hashCode());
        result = prime * result + zoom;
        return result;
    }

    @Override
    public String toString() {
        return MapCameraPosition.class.getSimpleName() + " [mBearing=" + bearing + ", mTarget=" + target + ", mTilt="
                + tilt + ", mZoom=" + zoom + ", mTilesZoom=" + tilesZoom + ", mPreciseZoom=" + preciseZoom
                + ", mVisibleRegion=" + visibleRegion + "]";
    }

}
