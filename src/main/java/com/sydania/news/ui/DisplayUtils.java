/*
 * Screen and view measurement helpers, plus a Picasso transformation that turns images into
 * circles. Display sizes come from the application context's display metrics, and getSize falls
 * back to layout parameters when a view has not been laid out yet.
 */
package com.sydania.news.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.App;

import com.squareup.picasso.Transformation;

public final class DisplayUtils {

    public static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops a centred square from the source (a 200 by 100 bitmap gives size 100 with
            // offsets x 50 and y 0), then paints that square as a circle on a new bitmap through a
            // clamped shader.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square is recycled after drawing because only the new circular bitmap is
            // returned to Picasso.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell cached transformed images apart, so it must stay fixed
            // for this transformation.
            return "circle";
        }
    }

    public static int getDisplayHeight() {
        return App.getContext()
                .getResources().getDisplayMetrics().heightPixels;
    }

    public static Point getDisplaySize(Display display) {
        Point outSize = new Point();
        display.getSize(outSize);
        return outSize;
    }

    public static int getDisplayWidth() {
        return App.getContext()
                .getResources().getDisplayMetrics().widthPixels;
    }

    public static int get16by9AspectRatioHeight() {
        int width = App.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                getDisplayWidth() : getDisplayHeight();
        // Divides the portrait width, or the height in landscape, by 16/9: 1080 pixels gives
        // 607.5, truncated to 607.
        return (int) (width / 1.7777778f);
    }

    private static final Size EMPTY_SIZE = new Size(0, 0);

    // Return box size (from layout params if needed).
    public static Size getSize(View view) {
        if (view == null) {
            return EMPTY_SIZE;
        }

        int w = view.getWidth();
        int h = view.getHeight();

        // Views not yet laid out report 0, so fixed layout sizes are used instead; MATCH_PARENT
        // and WRAP_CONTENT are negative constants, so Math.max keeps 0 for them, as with a width
        // of 0 and a params width of -1.
        if (w == 0 || h == 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                w = Math.max(w, params.width);
                h = Math.max(h, params.height);
            }
        }

        return new Size(w, h);
    }

    public static class Size {
        public final int width;
        public final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
