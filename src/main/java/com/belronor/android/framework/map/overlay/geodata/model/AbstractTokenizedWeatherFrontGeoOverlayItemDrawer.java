/*
 * Draws weather-front polylines onto a Canvas through pooled token processors. createProcessor
 * takes a processor from the subclass's pool and loads it with the state for one draw. On that
 * processor, processSegment strokes each plain run of points as an open line. processToken builds
 * each token's point run, lets the subclass's decorate close the shape, and draws it with the
 * token style. Paint, Path and PointF objects are borrowed from shared pools and returned in
 * finally blocks. Every drawn coordinate is multiplied by scale.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;
import app.map.util.GeoMath;

import java.util.List;

abstract class AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
        extends AbstractTokenizedPolylineGeoOverlayItemDrawer
{
    /**
     * Of the setters called here, only item, canceler, canvas, scale and context keep a value on
     * the processor. The returned processor belongs to the subclass's pool.
     */
    @Override
    protected PolylineTokenDrawing.Processor createProcessor(PolylineGeoOverlayItem item, int index, ViewportProjection projection, Cancelable canceler, Canvas canvas, double scale, LayerManager layerManager, Context context)
    {
        final DrawingTokenProcessor p = acquireProcessor();
        p.setItem(item);
        p.setIndex(index);
        p.setProjection(projection);
        p.setCanceler(canceler);
        p.setCanvas(canvas);
        p.setScale(scale);
        p.setRenderer(layerManager);
        p.setContext(context);
        return p;
    }

    /**
     * The item's geo object must be a weather front. The base width is read from its front type.
     */
    @Override
    protected double getBaseWidth(PolylineGeoOverlayItem item)
    {
        return item.getGeoObject().asWeatherFront().getType().getBaseWidth();
    }

    /**
     * Each subclass returns an instance from its own object pool, whose recycle step calls reset.
     */
    protected abstract DrawingTokenProcessor acquireProcessor();

    /**
     * Holds the state for one draw. Fields are package-visible so the setters and reset can be
     * used by the owning drawer and its pool factory.
     */
    protected static abstract class DrawingTokenProcessor extends TokenProcessor
    {
        Canvas canvas;

        Cancelable canceler;

        double scale;

        PolylineGeoOverlayItem item;

        Context context;

        /**
         * Run by the subclass pools' recycle step, so a reused processor never keeps a canvas,
         * item or context from an earlier draw.
         */
        void reset()
        {
            item = null;
            canceler = null;
            canvas = null;
            scale = 0d;
            context = null;
        }

        void setScale(double scale)
        {
            this.scale = scale;
        }

        void setCanvas(Canvas canvas)
        {
            this.canvas = canvas;
        }

        void setContext(Context context)
        {
            this.context = context;
        }

        void setItem(PolylineGeoOverlayItem item)
        {
            this.item = item;
        }

        void setCanceler(Cancelable canceler)
        {
            this.canceler = canceler;
        }

        void setProjection(ViewportProjection projection)
        {
        }

        void setRenderer(LayerManager layerManager)
        {
        }

        void setIndex(int index)
        {
        }

        /**
         * setCanceler must have been given a non-null Cancelable, or this throws. Both drawing
         * loops poll it between points.
         */
        @Override
        public boolean isCancelled()
        {
            return canceler.isCanceled();
        }

        @Override
        protected void processSegment(List<PointF> points, int index)
        {
            // Returns before any pooled Paint or Path is borrowed, so nothing has to be freed.
            if (isCancelled()) return;

            final Paint paint = Pools.paints.getInstance();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            // The item's line width is scaled like the coordinates. For example, a width of 2 at
            // scale 1.5 gives a 3-pixel stroke.
            paint.setStrokeWidth((float) (strokeWidth(context.getResources(), index) * scale));
            paint.setColor(strokeColor(context, index));
            paint.setPathEffect(pathEffect(index));

            final Path path = Pools.paths.getInstance();
            // The finally block returns both pooled objects even when a cancel check returns from
            // inside the loop.
            try
            {
                boolean first = true;
                for (PointF point : points)
                {
                    if (isCancelled()) return;
                    if (first)
                    {
                        path.moveTo((float) (point.x * scale), (float) (point.y * scale));
                        first = false;
                    }
                    else
                    {
                        path.lineTo((float) (point.x * scale), (float) (point.y * scale));
                    }
                }
                // Catches a cancel that arrives after the last point, so the path is not drawn.
                if (isCancelled()) return;
                canvas.drawPath(path, paint);
            }
            finally
            {
                Pools.paints.freeInstance(paint);
                Pools.paths.freeInstance(path);
            }
        }

        @Override
        protected double getWidth()
        {
            return item.getGeoObject().asWeatherFront().getType().getWidth();
        }

        /**
         * Unlike processSegment, this uses strokeStyle (fill by default) and sets no path effect.
         */
        @Override
        protected void processToken(int index, List<PointF> points, PointF baseCoord, PointF coordMinus90, PointF coordPlus90, float r)
        {
            if (isCancelled()) return;

            final Paint paint = Pools.paints.getInstance();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paint.setStyle(strokeStyle(index));
            paint.setStrokeWidth((float) (strokeWidth(context.getResources(), index) * scale));
            paint.setColor(strokeColor(context, index));

            final Path path = Pools.paths.getInstance();
            try
            {
                boolean first = true;
                for (PointF point : points)
                {
                    if (isCancelled()) return;
                    if (first)
                    {
                        path.moveTo((float) (point.x * scale), (float) (point.y * scale));
                        first = false;
                    }
                    else
                    {
                        path.lineTo((float) (point.x * scale), (float) (point.y * scale));
                    }
                }

                if (isCancelled()) return;

                // decorate must append to the path, which currently ends at the last point of the
                // run.
                decorate(index, points, baseCoord, coordMinus90, coordPlus90, r, path);

                canvas.drawPath(path, paint);
            }
            finally
            {
                Pools.paints.freeInstance(paint);
                Pools.paths.freeInstance(path);
            }
        }

        /**
         * These hooks default to the item's values. The dry-line drawer overrides strokeStyle to
         * stroke the outline instead of filling it.
         */
        Paint.Style strokeStyle(int index)
        {
            return Paint.Style.FILL;
        }

        int strokeColor(Context context, int index)
        {
            return item.getColor(context);
        }

        PathEffect pathEffect(int index)
        {
            return item.getPathEffect();
        }

        float strokeWidth(Resources resources, int index)
        {
            return item.getLineWidth(resources);
        }

        protected abstract void decorate(int index, List<PointF> points, PointF baseCoord, PointF coordMinus90, PointF coordPlus90, float r, Path path);

        /**
         * Joins the last point to coordPlus90 and then back to the first point. For example,
         * points (0,0),(10,0) with coordPlus90 (5,5) give the triangle (0,0)→(10,0)→(5,5)→(0,0)
         * before scaling.
         */
        void closeLoop(Path path, List<PointF> points, PointF coordPlus90)
        {
            path.lineTo((float) (coordPlus90.x * scale), (float)  (coordPlus90.y * scale));
            final PointF first = points.get(0);
            path.lineTo((float) (first.x * scale), (float) (first.y * scale));
        }

        /**
         * Appends 100 straight pieces that follow a circle of radius r around baseCoord, from the
         * last point to the first point. The arc goes around on the side where coordPlus90 lies.
         * One pooled PointF is reused for every vertex.
         */
        void appendArc(Path path, List<PointF> points, PointF baseCoord, PointF coordPlus90, float r)
        {
            final PointF out = Pools.points.getInstance();
            try
            {
                final int size = points.size();
                final PointF last = points.get(size - 1);
                final PointF first = points.get(0);

                final double a1 = GeoMath.angle(baseCoord, last);
                final double a2 = GeoMath.angle(baseCoord, first);
                final double a3 = GeoMath.angle(baseCoord, coordPlus90);

                final double p1 = GeoMath.normalizeAngle(a1);
                final double p2 = GeoMath.normalizeAngle(a2);
                final double p3 = GeoMath.normalizeAngle(a3);
                // Go round baseCoord from the last point to the first on the side where coordPlus90 lies
                final double angle;
                // If p2 > p1, going up in angle from p1 reaches p2 through the range (p1, p2).
                // When p3 lies outside that range, the direction is -1. For example, p1=0.5 and
                // p2=2.0 with p3=1.0 keep +1, while p3=3.0 gives -1. When p2 ≤ p1 the range wraps,
                // so the test is reversed.
                if (p2 > p1)
                {
                    if (p3 > p2 || p3 < p1) angle = -1d;
                    else angle = 1d;
                }
                else
                {
                    if (p3 > p2 && p3 < p1) angle = -1d;
                    else angle = 1d;
                }


                final int segments = 100;

                // dp is the upward sweep from p1 to p2. A negative difference wraps by a full
                // turn. For example, p1=5.0 and p2=1.0 give -4, which becomes 2π−4 ≈ 2.283.
                double dp = p2 - p1;
                if (0 > dp)
                {
                    dp = 6.283185307179586 - Math.abs(dp);
                }

                // Going downward covers the complementary sweep around the circle.
                if (angle <= 0.0) dp = 6.283185307179586 - dp;

                dp /= (double) segments;

                for (int i = 0; i < segments; i++)
                {
                    // The step count starts at i+1 because the path already sits at the last
                    // point. The hundredth step lands on the first point's angle. For example,
                    // p1=0.5, p2=2.0 and +1 give steps of 0.015 ending at 2.0.
                    GeoMath.pointOnCircle(baseCoord, p1 + angle * (i + 1) * dp, r, out);

                    path.lineTo((float) (out.x * scale), (float) (out.y * scale));
                }
                // Ends exactly on the first point, whatever rounding the circle math leaves.
                path.lineTo((float) (first.x * scale), (float) (first.y * scale));
            }
            finally
            {
                Pools.points.freeInstance(out);
            }
        }
    }
}
