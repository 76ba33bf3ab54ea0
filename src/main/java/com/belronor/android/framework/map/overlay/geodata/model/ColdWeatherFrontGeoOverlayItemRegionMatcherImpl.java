/*
 * Tests whether cold fronts cross a map region. Each token is checked through matchEdges against
 * the edges joining its ends to coordPlus90, while plain runs use the base class's segment
 * sampling. Processors come from a static pool created with size 24, whose recycle step calls
 * reset to clear any earlier match.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.List;

class ColdWeatherFrontGeoOverlayItemRegionMatcherImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
{
    /**
     * A single shared matcher, which the parcel creator also returns.
     */
    static final GeoOverlayItemRegionMatcher instance = new ColdWeatherFrontGeoOverlayItemRegionMatcherImpl();

    private static class ColdWeatherMatchingTokenProcessor extends RegionMatchingTokenProcessor
    {
        /**
         * Ignores the arc data and index, and tests only the two straight edges that meet at
         * coordPlus90.
         */
        @Override
        protected void processToken(int index, List<PointF> points, PointF baseCoord, PointF coordMinus90, PointF coordPlus90, float r)
        {
            matchEdges(points, coordPlus90);
        }
    }

    private static class ColdWeatherMatchingPoolFactory implements PoolObjectFactory<ColdWeatherMatchingTokenProcessor>
    {
        @Override
        public String getPoolName()
        {
            return "ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
        }

        @Override
        public ColdWeatherMatchingTokenProcessor create()
        {
            return new ColdWeatherMatchingTokenProcessor();
        }

        @Override
        public void recycle(ColdWeatherMatchingTokenProcessor object)
        {
            object.reset();
        }
    }

    private static final ObjectPool<ColdWeatherMatchingTokenProcessor> pool = ObjectPools.createPool(24, new ColdWeatherMatchingPoolFactory());

    @Override
    protected void releaseProcessor(RegionMatchable p)
    {
        // The cast means only processors taken from this class's pool may be released here.
        pool.freeInstance((ColdWeatherMatchingTokenProcessor) p);
    }

    @Override
    protected RegionMatchingTokenProcessor acquireProcessor()
    {
        return pool.getInstance();
    }

    /**
     * Reads nothing from the parcel and hands back the shared instance, so unparcelling keeps a
     * single matcher.
     */
    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>()
    {
        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(Parcel in)
        {
            return instance;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(int size)
        {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };
}
