/*
 * Draws warm weather fronts by giving the tokenized front drawer base class processors taken from
 * a static pool. The acquire and release hooks hand out and take back pooled DrawingProcessor
 * objects, and the factory resets each one on recycle. Every token, whatever its count, appends an
 * arc from point0 to point2, so unlike the occluded and stationary drawers there are no closed
 * loops.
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

class WarmWeatherFrontGeoOverlayItemDrawerImpl
	extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
{
	@NonNull
	static final GeoOverlayItemDrawer INSTANCE = new WarmWeatherFrontGeoOverlayItemDrawerImpl();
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
		// The cast only works for processors handed out by this class's acquireProcessor.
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
			// count is ignored, so tokens 0, 1 and 2 each add an arc from point0 to point2 shaped
			// by sharpness.
			appendArc(path, points, point0, point2, sharpness);
		}
	}

	private static class DrawingPoolFactory
		implements PoolObjectFactory<DrawingProcessor>
	{
		@NonNull
		@Override
		public String getPoolName()
		{
			// This name keeps the pool apart from the warm matcher pool and from the other front
			// pools.
			return "WarmWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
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
