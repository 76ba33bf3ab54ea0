package app.map.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the map overlays.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * @return the bitmap as PNG bytes, as map tiles carry them
     */
    public static byte[] encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored, and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads only the size of a drawable resource, into outWidth and outHeight.
     */
    public static BitmapFactory.Options decodeBounds(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With only the bounds asked for, decodeResource returns null and allocates no pixels; the
        // size is in options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return options;
    }
}
