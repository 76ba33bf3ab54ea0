/*
 * Draws cold fronts. Each token's point run is joined through coordPlus90 back to its first point,
 * and the resulting closed shape is filled with the default style. Processors come from a static
 * pool created with size 24 and a factory whose recycle step calls reset.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.List;

class ColdWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
{
    /**
     * A single shared drawer, which the parcel creator also returns.
     */
    static final GeoOverlayItemDrawer instance = new ColdWeatherFrontGeoOverlayItemDrawerImpl();

    private static class ColdWeatherDrawingPoolFactory implements PoolObjectFactory<ColdWeatherDrawingTokenProcessor>
    {
        @Override
        public String getPoolName()
        {
            return "ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
        }

        @Override
        public ColdWeatherDrawingTokenProcessor create()
        {
            return new ColdWeatherDrawingTokenProcessor();
        }

        @Override
        public void recycle(ColdWeatherDrawingTokenProcessor object)
        {
            object.reset();
        }
    }

    private static final ObjectPool<ColdWeatherDrawingTokenProcessor> pool = ObjectPools.createPool(24, new ColdWeatherDrawingPoolFactory());

    @Override
    protected void releaseProcessor(PolylineTokenDrawing.Processor p)
    {
        // The cast means only processors taken from this class's pool may be released here.
        pool.freeInstance((ColdWeatherDrawingTokenProcessor) p);
    }

    @Override
    protected DrawingTokenProcessor acquireProcessor()
    {
        return pool.getInstance();
    }

    private static class ColdWeatherDrawingTokenProcessor extends DrawingTokenProcessor
    {
        @Override
        protected void decorate(int index, List<PointF> points, PointF baseCoord, PointF coordMinus90, PointF coordPlus90, float r, Path path)
        {
            closeLoop(path, points, coordPlus90);
        }
    }

    /**
     * Reads nothing from the parcel and hands back the shared instance, so unparcelling never
     * creates another drawer.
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
