/*
 * Draws dry lines. Each token's point run gets an arc around baseCoord of radius r, on the side of
 * coordPlus90, and is drawn as a stroked outline rather than filled. Processors come from a static
 * pool created with size 24, whose recycle step calls reset. The parcel creator returns the one
 * shared instance.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.List;

class DryLineWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
{
    static final GeoOverlayItemDrawer instance = new DryLineWeatherFrontGeoOverlayItemDrawerImpl();

    private static class DryLineDrawingPoolFactory implements PoolObjectFactory<DryLineDrawingTokenProcessor>
    {
        @Override
        public String getPoolName()
        {
            return "DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
        }

        @Override
        public DryLineDrawingTokenProcessor create()
        {
            return new DryLineDrawingTokenProcessor();
        }

        @Override
        public void recycle(DryLineDrawingTokenProcessor object)
        {
            object.reset();
        }
    }

    private static final ObjectPool<DryLineDrawingTokenProcessor> pool = ObjectPools.createPool(24, new DryLineDrawingPoolFactory());

    @Override
    protected void releaseProcessor(PolylineTokenDrawing.Processor p)
    {
        // The cast means only processors taken from this class's pool may be released here.
        pool.freeInstance((DryLineDrawingTokenProcessor) p);
    }

    @Override
    protected DrawingTokenProcessor acquireProcessor()
    {
        return pool.getInstance();
    }

    private static class DryLineDrawingTokenProcessor extends DrawingTokenProcessor
    {
        /**
         * Overrides the default fill, so the token's point run and its arc are drawn as a line,
         * with the item's width and color.
         */
        @Override
        protected Paint.Style strokeStyle(int index)
        {
            return Paint.Style.STROKE;
        }

        /**
         * The arc starts at the run's last point and ends on its first point, closing the outline.
         */
        @Override
        protected void decorate(int index, List<PointF> points, PointF baseCoord, PointF coordMinus90, PointF coordPlus90, float r, Path path)
        {
            appendArc(path, points, baseCoord, coordPlus90, r);
        }
    }

    /**
     * Reads nothing from the parcel and hands back the shared instance.
     */
    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>()
    {
        @Override
        public GeoOverlayItemDrawer createFromParcel(Parcel in)
        {
            return instance;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(int size)
        {
            return new GeoOverlayItemDrawer[size];
        }
    };
}
