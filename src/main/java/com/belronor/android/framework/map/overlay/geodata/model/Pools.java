/*
 * Keeps shared pools of Paint, Path, PointF and RectF objects for drawers and matchers that need
 * scratch objects for a single call. Callers take an object with getInstance and hand it back with
 * freeInstance in a finally block, so the object returns even when drawing throws.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

/**
 * Pools of the drawing objects the drawers and matchers use for a moment; each object comes back
 * reset.
 */
final class Pools
{
	/**
	 * The recycle step calls reset, which clears everything a user set, such as the shadow layer
	 * and text size from the pressure style, so it cannot leak into the next user.
	 */
	static final ObjectPool<Paint> paints = ObjectPools.createPool(8, new PoolObjectFactory<Paint>()
	{
		@Override
		public Paint create()
		{
			return new Paint();
		}

		@Override
		public void recycle(final Paint paint)
		{
			paint.reset();
		}

		@Override
		public String getPoolName()
		{
			return "GeoOverlayItemPaintsPool";
		}
	});

	static final ObjectPool<Path> paths = ObjectPools.createPool(8, new PoolObjectFactory<Path>()
	{
		@Override
		public Path create()
		{
			return new Path();
		}

		@Override
		public void recycle(final Path path)
		{
			// Clears every contour, so a path taken from the pool starts empty.
			path.reset();
		}

		@Override
		public String getPoolName()
		{
			return "GeoOverlayItemPathsPool";
		}
	});

	static final ObjectPool<PointF> points = ObjectPools.createPool(16, new PoolObjectFactory<PointF>()
	{
		@Override
		public PointF create()
		{
			return new PointF();
		}

		@Override
		public void recycle(final PointF point)
		{
			// Zeroes the point, so a stale position never shows through when a caller forgets to
			// set it.
			point.set(0f, 0f);
		}

		@Override
		public String getPoolName()
		{
			return "GeoOverlayItemPointsPool";
		}
	});

	static final ObjectPool<RectF> rects = ObjectPools.createPool(8, new PoolObjectFactory<RectF>()
	{
		@Override
		public RectF create()
		{
			return new RectF();
		}

		@Override
		public void recycle(final RectF rect)
		{
			rect.setEmpty();
		}

		@Override
		public String getPoolName()
		{
			return "GeoOverlayItemRectsPool";
		}
	});

	/**
	 * Only static pools live here, so instances are never made.
	 */
	private Pools()
	{
	}
}
