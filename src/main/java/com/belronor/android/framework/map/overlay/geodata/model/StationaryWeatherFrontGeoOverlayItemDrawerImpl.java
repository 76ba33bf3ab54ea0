/*
 * Draws stationary weather fronts by giving the tokenized front drawer base class processors taken
 * from a static pool. Tokens alternate by count parity in both colour and shape. Even counts are
 * blue and close a loop to point2. Odd counts are red and append an arc from point0 to point1. The
 * factory resets each processor on recycle.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.List;

class StationaryWeatherFrontGeoOverlayItemDrawerImpl
	extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
{
	@NonNull
	static final GeoOverlayItemDrawer INSTANCE = new StationaryWeatherFrontGeoOverlayItemDrawerImpl();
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
		// The cast only works for processors from this class's own acquireProcessor.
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
		/**
		 * Example: count 0 is blue and count 3 is red. The colour depends only on count.
		 */
		@Override
		protected int strokeColor(@NonNull final Context context, final int count)
		{
			// Segments alternate between blue and red
			return (count % 2) == 0 ? Color.BLUE : Color.RED;
		}

		@Override
		protected void decorate(final int count, @NonNull final List<PointF> points, @NonNull final PointF point0, @NonNull final PointF point1, final PointF point2, final float sharpness, @NonNull final Path path)
		{
			// Odd arcs end at point1, where the occluded drawer ends them at point2. This matches
			// the parity used for colour, so each loop is blue and each arc is red.
			if ((count % 2) == 0)
			{
				closeLoop(path, points, point2);
			}
			else
			{
				appendArc(path, points, point0, point1, sharpness);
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
			// This name keeps the pool apart from the stationary matcher pool and from the other
			// front pools.
			return "StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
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
