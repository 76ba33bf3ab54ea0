/*
 * Tests whether dry lines cross a map region. Each token is checked through matchEdges against the
 * two straight edges joining its ends to coordPlus90, the same test the cold-front matcher uses.
 * Plain runs use the base class's segment sampling. Processors come from a static pool created
 * with size 24, whose recycle step calls reset.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.List;

class DryLineWeatherFrontGeoOverlayItemRegionMatcherImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
{
    /**
     * A single shared matcher, which the parcel creator also returns.
     */
    static final GeoOverlayItemRegionMatcher instance = new DryLineWeatherFrontGeoOverlayItemRegionMatcherImpl();

    private static class DryLineMatchingTokenProcessor extends RegionMatchingTokenProcessor
    {
        /**
         * baseCoord, coordMinus90 and r are not used. Only the first point, the last point and
         * coordPlus90 enter the test.
         */
        @Override
        protected void processToken(int index, List<PointF> points, PointF baseCoord, PointF coordMinus90, PointF coordPlus90, float r)
        {
            matchEdges(points, coordPlus90);
        }
    }

    private static class DryLineMatchingPoolFactory implements PoolObjectFactory<DryLineMatchingTokenProcessor>
    {
        @Override
        public String getPoolName()
        {
            return "DryLineWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
        }

        @Override
        public DryLineMatchingTokenProcessor create()
        {
            return new DryLineMatchingTokenProcessor();
        }

        @Override
        public void recycle(DryLineMatchingTokenProcessor object)
        {
            object.reset();
        }
    }

    private static final ObjectPool<DryLineMatchingTokenProcessor> pool = ObjectPools.createPool(24, new DryLineMatchingPoolFactory());

    @Override
    protected void releaseProcessor(RegionMatchable p)
    {
        // The cast means only processors taken from this class's pool may be released here.
        pool.freeInstance((DryLineMatchingTokenProcessor) p);
    }

    @Override
    protected RegionMatchingTokenProcessor acquireProcessor()
    {
        return pool.getInstance();
    }

    /**
     * Reads nothing from the parcel and hands back the shared instance.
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
