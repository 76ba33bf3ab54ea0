/*
 * Draws occluded weather fronts by giving the tokenized front drawer base class processors taken
 * from a static pool. The acquire and release hooks hand out and take back pooled DrawingProcessor
 * objects, and the factory resets each one on recycle. Each processor's decorate chooses by token
 * count: even counts close a loop to point2, and odd counts append an arc from point0 to point2.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.List;

class OccludedWeatherFrontGeoOverlayItemDrawerImpl
	extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
{
	/**
	 * A single shared drawer. Parcel creation returns this object, so unparcelled items keep using
	 * it.
	 */
	@NonNull
	static final GeoOverlayItemDrawer INSTANCE = new OccludedWeatherFrontGeoOverlayItemDrawerImpl();
	@NonNull
	@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>()
	{
		@Override
		public GeoOverlayItemDrawer createFromParcel(@NonNull final Parcel source)
		{
			return INSTANCE;
		}

		@Override
		public GeoOverlayItemDrawer[] newArray(final int size)
		{
			return new GeoOverlayItemDrawer[size];
		}
	};
	@NonNull
	private static final ObjectPool<DrawingProcessor> pool = ObjectPools.createPool(24, new DrawingPoolFactory());

	@Override
	protected void releaseProcessor(@NonNull final PolylineTokenDrawing.Processor processor)
	{
		// The cast only works for processors handed out by acquireProcessor. A processor from
		// another drawer's pool is a different private class and would throw ClassCastException.
		pool.freeInstance((DrawingProcessor)processor);
	}

	@NonNull
	@Override
	protected DrawingTokenProcessor acquireProcessor()
	{
		return pool.getInstance();
	}

	private static class DrawingProcessor
		extends DrawingTokenProcessor
	{
		@Override
		protected void decorate(final int count, @NonNull final List<PointF> points, @NonNull final PointF point0, @NonNull final PointF point1, final PointF point2, final float sharpness, @NonNull final Path path)
		{
			// Example: tokens 0, 2 and 4 close a loop to point2, while tokens 1 and 3 add an arc
			// from point0 to point2 using sharpness.
			if ((count % 2) == 0)
			{
				closeLoop(path, points, point2);
			}
			else
			{
				appendArc(path, points, point0, point2, sharpness);
			}
		}
	}

	private static class DrawingPoolFactory
		implements PoolObjectFactory<DrawingProcessor>
	{
		@NonNull
		@Override
		public String getPoolName()
		{
			// This name keeps the pool distinct from the matcher pool and from the other front
			// drawer pools.
			return "OccludedWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
		}

		@NonNull
		@Override
		public DrawingProcessor create()
		{
			return new DrawingProcessor();
		}

		@Override
		public void recycle(@NonNull final DrawingProcessor processor)
		{
			processor.reset();
		}
	}
}
