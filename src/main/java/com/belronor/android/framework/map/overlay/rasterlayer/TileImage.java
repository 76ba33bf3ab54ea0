package com.belronor.android.framework.map.overlay.rasterlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The image of one tile.
 */
public final class TileImage {

    /**
     * Shared by every image. Filtering smooths the bitmap when it is scaled to the tile's size. It
     * must not be changed for one draw.
     */
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap bitmap;

    public TileImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Drops the image; a bitmap taken with getBitmap stays with the taker.
     */
    public void free() {
        bitmap = null;
    }

    /**
     * Draws the image over the tile's place on screen.
     */
    public void draw(Canvas canvas, TileInfo tile) {
        final PointF topLeft = tile.getScreenPoint();
        final int size = tile.getTileSize();
        // A null source rectangle scales the whole bitmap into the size-by-size square. Requires
        // isValid, since the bitmap may have been freed.
        canvas.drawBitmap(bitmap, null, new RectF(topLeft.x, topLeft.y, topLeft.x + size, topLeft.y + size), paint);
    }
}
