/*
 * Tests whether a weather-front polyline crosses a LatLngBounds, using pooled token processors.
 * createProcessor loads a processor with the item, the bounds and the projection. fillBounds turns
 * the bounds into a screen rectangle. processSegment walks each plain run of points against that
 * rectangle, while subclasses test token shapes through matchEdges. The matched flag is both the
 * result and the cancel signal, so checks stop after the first hit.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;

import java.util.List;

abstract class AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
        extends AbstractTokenizedPolylineGeoOverlayItemRegionMatcher
{
    @Override
    protected RegionMatchable createProcessor(PolylineGeoOverlayItem item, LatLngBounds bounds, ViewportProjection projection, int index, Context context)
    {
        final RegionMatchingTokenProcessor p = acquireProcessor();
        p.setItem(item);
        p.setBounds(bounds);
        p.setProjection(projection);
        p.setIndex(index);
        // The context must be non-null because its resources are read here.
        p.setResources(context.getResources());
        return p;
    }

    @Override
    protected double getBaseWidth(PolylineGeoOverlayItem item)
    {
        return item.getGeoObject().asWeatherFront().getType().getBaseWidth();
    }

    /**
     * Each subclass returns an instance from its own pool, whose recycle step calls reset.
     */
    protected abstract RegionMatchingTokenProcessor acquireProcessor();

    protected static abstract class RegionMatchingTokenProcessor extends TokenProcessor implements RegionMatchable
    {
        LatLngBounds bounds;

        ViewportProjection projection;

        PolylineGeoOverlayItem item;

        boolean matched;

        /**
         * Clearing matched matters most: a recycled processor that still had it set would report a
         * hit and count as cancelled straight away.
         */
        void reset()
        {
            item = null;
            bounds = null;
            projection = null;
            matched = false;
        }

        void setProjection(ViewportProjection projection)
        {
            this.projection = projection;
        }

        void setItem(PolylineGeoOverlayItem item)
        {
            this.item = item;
        }

        void setBounds(LatLngBounds bounds)
        {
            this.bounds = bounds;
        }

        void setResources(Resources resources)
        {
        }

        void setIndex(int index)
        {
        }

        /**
         * Reports cancellation as soon as a hit is recorded. matchEdges checks this before each
         * test.
         */
        @Override
        public boolean isCancelled()
        {
            return matched;
        }

        @Override
        public boolean isMatched()
        {
            return matched;
        }

        /**
         * A null bounds leaves matched unchanged. Otherwise, each consecutive pair of points is
         * first rejected cheaply by comparing bounding boxes, and only then sampled along its
         * length.
         */
        @Override
        protected void processSegment(List<PointF> points, int index)
        {
            if (null != bounds)
            {
                final RectF rect = Pools.rects.getInstance();
                fillBounds(rect);
                final RectF rect2 = Pools.rects.getInstance();
                for (int i = 0; i < (points.size() - 1); i++)
                {
                    final PointF p1 = points.get(i);
                    final PointF p2 = points.get(i + 1);
                    toRect(p1, p2, rect2);
                    if (RectF.intersects(rect, rect2))
                    {
                        // Step along the segment roughly one pixel at a time
                        final PointF p = Pools.points.getInstance();
                        final float dx = p2.x - p1.x;
                        final float dy = p2.y - p1.y;
                        // The step count is the longer axis length, truncated. For example, p1
                        // (0,0) and p2 (10,4) give 10 steps of (1, 0.4), testing (1,0.4) through
                        // (10,4). p1 itself is never tested. A segment shorter than one pixel
                        // gives 0 steps, and its loop tests nothing.
                        final float d = Math.max(Math.abs(dx), Math.abs(dy));
                        final int steps = (int) Math.abs(d);
                        final float xStep = dx / steps;
                        final float yStep = dy / steps;
                        p.set(p1);
                        for (int j = 0; j < steps; j++)
                        {
                            p.set(p.x + xStep, p.y + yStep);
                            if (rect.contains(p.x, p.y))
                            {
                                matched = true;
                                break;
                            }
                        }
                        Pools.points.freeInstance(p);
                    }
                    // Leaves the outer loop once any sampled point has landed inside the
                    // rectangle.
                    if (matched)
                    {
                        break;
                    }
                }
                Pools.rects.freeInstance(rect2);
                Pools.rects.freeInstance(rect);
            }
        }

        @Override
        protected double getWidth()
        {
            return item.getGeoObject().asWeatherFront().getType().getWidth();
        }

        /**
         * Tests the boxes around two edges: first point to coordPlus90, and coordPlus90 to last
         * point.
         */
        void matchEdges(List<PointF> points, PointF coordPlus90)
        {
            if (isCancelled()) return;
            final RectF rect = Pools.rects.getInstance();

            final RectF rect2 = Pools.rects.getInstance();
            try
            {
                fillBounds(rect);

                toRect(points.get(0), coordPlus90, rect2);
                matched = RectF.intersects(rect, rect2);
                // Returns on a first-edge hit. So the second assignment only runs after a miss and
                // cannot erase a match.
                if (isCancelled()) return;
                toRect(coordPlus90, points.get(points.size() - 1), rect2);
                matched = RectF.intersects(rect, rect2);
            }
            finally
            {
                Pools.rects.freeInstance(rect2);
                Pools.rects.freeInstance(rect);
            }
        }

        /**
         * Builds the axis-aligned box of two points, with top as the smaller y. For example, (5,8)
         * and (2,3) give left 2, top 3, right 5, bottom 8.
         */
        void toRect(PointF p1, PointF p2, RectF rect)
        {
            float left, right, top, bottom;
            if (p1.y > p2.y)
            {
                bottom = p1.y;
                top = p2.y;
            }
            else
            {
                bottom = p2.y;
                top = p1.y;
            }
            if (p1.x < p2.x)
            {
                left = p1.x;
                right = p2.x;
            }
            else
            {
                left = p2.x;
                right = p1.x;
            }
            rect.set(left, top, right, bottom);
        }

        /**
         * Needs projection and bounds set. The northeast point's y becomes top and the southwest
         * point's y becomes bottom, matching the ordering used by toRect.
         */
        void fillBounds(RectF rect)
        {
            final PointF sWp = Pools.points.getInstance();
            final PointF nEp = Pools.points.getInstance();
            try
            {
                projection.toScreenPoint(bounds.southwest, sWp);
                projection.toScreenPoint(bounds.northeast, nEp);
                rect.set(sWp.x, nEp.y, nEp.x, sWp.y);
            }
            finally
            {
                Pools.points.freeInstance(sWp);
                Pools.points.freeInstance(nEp);
            }
        }
    }
}
