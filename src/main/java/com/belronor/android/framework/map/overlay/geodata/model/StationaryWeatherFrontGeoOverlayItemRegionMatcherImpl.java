/*
 * Matches regions against stationary weather fronts by giving the tokenized front matcher base
 * class processors taken from a static pool. The acquire and release hooks hand out and take back
 * pooled MatchingProcessor objects, reset by the factory on recycle. Each token passes the points
 * to matchEdges with an endpoint chosen by count parity, the same endpoints the stationary drawer
 * uses.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.List;

class StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl
	extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
{
	@NonNull
	static final GeoOverlayItemRegionMatcher INSTANCE = new StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl();
	@NonNull
	@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>()
	{
		@Override
		public GeoOverlayItemRegionMatcher createFromParcel(@NonNull final Parcel source)
		{
			return INSTANCE;
		}

		@Override
		public GeoOverlayItemRegionMatcher[] newArray(final int size)
		{
			return new GeoOverlayItemRegionMatcher[size];
		}
	};
	@NonNull
	private static final ObjectPool<MatchingProcessor> pool = ObjectPools.createPool(24, new MatchingPoolFactory());

	@Override
	protected void releaseProcessor(@NonNull final RegionMatchable processor)
	{
		// The cast only succeeds for processors from this class's acquireProcessor.
		pool.freeInstance((MatchingProcessor)processor);
	}

	@NonNull
	@Override
	protected RegionMatchingTokenProcessor acquireProcessor()
	{
		return pool.getInstance();
	}

	private static class MatchingProcessor
		extends RegionMatchingTokenProcessor
	{
		@Override
		protected void processToken(final int count, @NonNull final List<PointF> points, @NonNull final PointF point0, @NonNull final PointF point1, final PointF point2, final float sharpness)
		{
			// Even counts match against point2 and odd counts against point1. For example, count 2
			// uses point2 and count 5 uses point1. This mirrors the stationary drawer's loops and
			// arcs.
			matchEdges(points, (count % 2) == 0 ? point2 : point1);
		}
	}

	private static class MatchingPoolFactory
		implements PoolObjectFactory<MatchingProcessor>
	{
		@NonNull
		@Override
		public String getPoolName()
		{
			return "StationaryWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
		}

		@NonNull
		@Override
		public MatchingProcessor create()
		{
			return new MatchingProcessor();
		}

		@Override
		public void recycle(@NonNull final MatchingProcessor processor)
		{
			processor.reset();
		}
	}
}
