/*
 * Matches regions against occluded weather fronts by giving the tokenized front matcher base class
 * processors taken from a static pool. The acquire and release hooks hand out and take back pooled
 * MatchingProcessor objects, and the factory resets each one on recycle. Every token passes the
 * points and its point2 to matchEdges whatever its count, so unlike the drawer there is no even
 * and odd split.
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

class OccludedWeatherFrontGeoOverlayItemRegionMatcherImpl
	extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
{
	@NonNull
	static final GeoOverlayItemRegionMatcher INSTANCE = new OccludedWeatherFrontGeoOverlayItemRegionMatcherImpl();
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
		// The cast only succeeds for processors that came from acquireProcessor on this class.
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
			// count, point0, point1 and sharpness are ignored, so every token is matched the same
			// way.
			matchEdges(points, point2);
		}
	}

	private static class MatchingPoolFactory
		implements PoolObjectFactory<MatchingProcessor>
	{
		@NonNull
		@Override
		public String getPoolName()
		{
			return "OccludedWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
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
