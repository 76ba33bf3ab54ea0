/*
 * Converts between latitude/longitude and pixel positions inside a viewport using spherical
 * Mercator, scaled so the viewport's longitude span fills the given width. setViewport derives
 * pixelsPerRadian, worldSize (one full circumference in pixels) and the world pixels of the
 * viewport corners. toScreenPoint projects into world pixels and subtracts minCorner; toLatLng
 * adds it back and inverts. Instances and scratch points come from static pools; release returns
 * an instance whose recycle resets it, so setViewport must run again before reuse.
 */
package com.belronor.android.framework.map.overlayrender;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileGrid;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

class MercatorProjection implements ViewportProjection {

    static final ObjectPool<MercatorProjection> projectionPool = ObjectPools.createPool(10, new MercatorProjectionPool());
    static final ObjectPool<PointD> pointPool = ObjectPools.createPool(50, new PointDPool());

    /**
     * World pixel of the viewport's west-north corner; maxCorner holds the east-south corner.
     */
    final PointD minCorner;
    final PointD maxCorner;
    double pixelsPerRadian;
    /**
     * Pixel width of the full 360 degrees, equal to 2π times pixelsPerRadian.
     */
    double worldSize;
    /**
     * True when the viewport crosses the 180th meridian, detected by the northeast longitude lying
     * below the southwest one.
     */
    private boolean wrapsDateline;
    private LatLngBounds bounds;

    MercatorProjection() {

        super();
        getClass().getSimpleName();
        this.minCorner = new PointD();
        this.maxCorner = new PointD();
    }

    private static double clampSin(final double value) {

        return Math.min(Math.max(Math.sin(value), -1), 1);
    }

    private double projectX(final double longitude) {

        return Math.toRadians(longitude) * pixelsPerRadian;
    }

    /**
     * Equator example: sin is 0, the log term is 0, so y is 2π/4π of worldSize, that is
     * worldSize/2; northern latitudes give smaller y.
     */
    double projectY(final double latitude) {

        final double sin = clampSin(Math.toRadians(latitude));
        return (2 * Math.PI - Math.log((1 + sin) / (1 - sin))) / (4 * Math.PI) * worldSize;
    }

    /**
     * Example: 1024 pixels over a 90 degree span is 1024/(π/2), about 651.9 pixels per radian; for
     * southwest 170 and northeast -170 the raw span is 340 degrees, which wrapping turns into 20.
     */
    private double computePixelsPerRadian(final int width) {

        double lngSpan = Math.abs(Math.toRadians(bounds.northeast.longitude) - Math.toRadians(bounds.southwest.longitude));
        if (wrapsDateline) {
            lngSpan = 2 * Math.PI - lngSpan;
        }
        return width / lngSpan;
    }

    private double unprojectX(final double x) {

        return Math.toDegrees(x / pixelsPerRadian);
    }

    /**
     * Inverse of projectY: y equal to worldSize/2 gives sinh(0), hence latitude 0.
     */
    private double unprojectY(final double y) {

        return Math.toDegrees(Math.atan(Math.sinh((1 - y * 2 / worldSize) * Math.PI)));
    }

    private void projectInto(final LatLng pos, final PointD target) {

        target.x = projectX(pos.longitude);
        target.y = projectY(pos.latitude);
    }

    @Override
    public boolean hasBounds() {

        return null != bounds;
    }

    /**
     * Uses a pooled scratch point and narrows the result to floats; null arguments are rejected
     * before anything is taken from the pool.
     */
    @Override
    public final void toScreenPoint(final LatLng pos, final PointF result) throws IllegalArgumentException {

        if (pos == null) {
            throw new IllegalArgumentException("GEO point that should be projected is not set");
        } else if (result == null) {
            throw new IllegalArgumentException("Resulting on screen point which should hold projection results is not set");
        }
        final PointD temp = pointPool.getInstance();
        projectInto(pos, temp);
        toScreenOffset(temp, pos.longitude, temp);
        result.x = (float) temp.x;
        result.y = (float) temp.y;
        pointPool.freeInstance(temp);
    }

    @Override
    public final double getWorldSize() {

        return this.worldSize;
    }

    @Override
    public RasterTileGrid getTileProvider() {

        throw new UnsupportedOperationException();
    }

    @Override
    public final LatLngBounds getBounds() {

        return bounds;
    }

    /**
     * Shifts the screen point back into world pixels by adding minCorner, then inverts both axes.
     */
    @Override
    public final LatLng toLatLng(final PointF result) throws IllegalArgumentException {

        if (result == null) {
            throw new IllegalArgumentException("On scren point that should be project is not set");
        }
        final PointD temp = pointPool.getInstance();
        temp.x = result.x + minCorner.x;
        temp.y = result.y + minCorner.y;
        final LatLng latLng = unprojectPoint(temp);
        pointPool.freeInstance(temp);
        return latLng;
    }

    /**
     * A null bounds only clears the bounds, leaving the other fields as they were; minCorner takes
     * the northern latitude because y grows southward.
     */
    @Override
    public void setViewport(final int sizeInPixels, final LatLngBounds bounds) {

        this.bounds = bounds;
        if (bounds != null) {

            this.wrapsDateline = bounds.northeast.longitude < bounds.southwest.longitude;
            this.pixelsPerRadian = computePixelsPerRadian(sizeInPixels);
            this.worldSize = 2 * Math.PI * pixelsPerRadian;
            this.minCorner.x = projectX(bounds.southwest.longitude);
            this.minCorner.y = projectY(bounds.northeast.latitude);
            this.maxCorner.x = projectX(bounds.northeast.longitude);
            this.maxCorner.y = projectY(bounds.southwest.latitude);
        }
    }

    /**
     * A projection given back to the pool is reset, which clears its bounds.
     */
    @Override
    public boolean isReleased() {

        return bounds == null;
    }

    LatLng unprojectPoint(final PointD point) {

        return new LatLng(unprojectY(point.y), unprojectX(point.x));
    }

    /**
     * On viewports crossing the 180th meridian, points with negative longitude are moved one
     * worldSize east so they follow the eastern edge, e.g. -175 lands beyond 170.
     */
    void toScreenOffset(final PointD geo, final double lng, final PointD target) {

        double x = geo.x;
        if (wrapsDateline && lng < 0) {
            x += worldSize;
        }
        target.x = x - minCorner.x;
        target.y = geo.y - minCorner.y;
    }

    /**
     * The pool's recycle calls reset, so the instance must not be used after this call.
     */
    @Override
    public void release() {

        projectionPool.freeInstance(this);
    }

    void reset() {

        this.worldSize = 0;
        this.bounds = null;
        this.wrapsDateline = false;
        this.pixelsPerRadian = 0;
        this.minCorner.x = 0;
        this.minCorner.y = 0;
        this.maxCorner.x = 0;
        this.maxCorner.y = 0;
    }

    /**
     * Mutable scratch pair; equals compares bit patterns, so NaN equals NaN and 0.0 differs from
     * -0.0.
     */
    protected static class PointD {

        double x;

        double y;

        PointD() {

            super();
        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            Class<?> cls = obj.getClass();
            if (PointD.class != cls) {
                return false;
            }
            final PointD other = (PointD) obj;
            if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x)) {
                return false;
            }
            if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {

            final int prime = 31;
            int result = 1;
            long temp;
            temp = Double.doubleToLongBits(x);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(y);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            builder.append("PointD [x=");
            builder.append(x);
            builder.append(", y=");
            builder.append(y);
            builder.append("]");
            return builder.toString();
        }
    }

    private static class MercatorProjectionPool implements PoolObjectFactory<MercatorProjection> {

        @Override
        public String getPoolName() {

            return "MercatorWSIMapProjectionInstancesPool";
        }

        @Override
        public MercatorProjection create() {

            return new MercatorProjection();
        }

        @Override
        public void recycle(final MercatorProjection instance) {

            instance.reset();
        }
    }

    private static class PointDPool implements PoolObjectFactory<PointD> {

        @Override
        public String getPoolName() {

            return "PointDInstancesPool";
        }

        @Override
        public PointD create() {

            return new PointD();
        }

        @Override
        public void recycle(final PointD instance) {

            instance.x = 0;
            instance.y = 0;
        }
    }
}
