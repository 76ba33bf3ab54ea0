/*
 * Builds one map ground overlay that shows a short number plus a unit label as white text on a
 * black rounded box. Callers set bitmap, text, map, offset, position, context and paint through
 * the chainable setters, then call build. build works out the shifted centre and the overlay's
 * size from the bitmap's pixel size and the map's current projection, redraws the bitmap and adds
 * the overlay to the map. The bitmap and paint are the caller's objects and are changed in place.
 */
package com.belronor.android.framework.map.lbo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.units.Visitable;

import app.map.util.GeoUtils;
import app.weather.framework.core.util.UnitLabels;

class GroundOverlayBuilder {

    private Context context;
    private GoogleMap map = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private Bitmap bitmap = null;
    private String text = null;
    private Paint textPaint;
    private LatLng position = null;

    public GroundOverlayBuilder() {
    }

    /**
     * With a 100 by 40 bitmap and text size 26, margin_top is (40 - 26 - 5) / 2 = 4.5, cast to 4;
     * if the text measures 60 pixels, ground_margin is 20, the box spans 20,4 to 80,36 with corner
     * radius 10, and the text baseline sits at 40 - 4 - 5 = 31.
     */
    private void drawLabel(Canvas canvas, String text, int width, int height, Visitable visitable) {
        String displayText = text + UnitLabels.label(context.getResources(), visitable);
        float textWidth = textPaint.measureText(displayText);
        int ground_margin = (int) ((width - textWidth) / 2);
        int margin_top = (int) ((height - textPaint.getTextSize() - 5) / 2);

        // Black is set for the box and white for the text, so the paint is left white after each
        // call.
        textPaint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(ground_margin, margin_top, width - ground_margin, height - margin_top),
                10, 10, textPaint);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(displayText, ground_margin, height - margin_top - 5, textPaint);
    }

    public GroundOverlay build(LayerManager settingsManager, float zIndex, boolean lboVisability) {
        // text is not checked here; the other five inputs must be set or build throws.
        if (map == null ||
                bitmap == null ||
                position == null ||
                context == null ||
                textPaint == null) {
            throw new IllegalStateException("One of build parameters are incorrect (instances can't be null)");
        }

        LatLng centreLocation = GeoUtils.offsetLatLng(new LatLng(position.latitude, position.longitude), offsetX, offsetY);
        float imageWidthMeters = GeoUtils.pixelsToMeters(bitmap.getWidth(), map.getProjection(), centreLocation);
        float imageHeightMeters = GeoUtils.pixelsToMeters(bitmap.getHeight(), map.getProjection(), centreLocation);

        Canvas c = new Canvas(bitmap);
        // Clearing to transparent removes any earlier label drawn into the same bitmap, since the
        // canvas draws directly into it.
        bitmap.eraseColor(Color.TRANSPARENT);

        drawLabel(c, text, bitmap.getWidth(), bitmap.getHeight(), settingsManager.getSetting(Visitable.class));

        BitmapDescriptor image = BitmapDescriptorFactory.fromBitmap(bitmap);
        GroundOverlayOptions options = new GroundOverlayOptions()
                .position(centreLocation, imageWidthMeters, imageHeightMeters)
                .anchor(0.5f, 0.5f)
                .zIndex(zIndex)
                .visible(lboVisability)
                .image(image);

        return map.addGroundOverlay(options);
    }

    public GroundOverlayBuilder setBitmapAndText(Bitmap bitmap, String text) {
        this.bitmap = bitmap;
        this.text = text;
        return this;
    }

    public GroundOverlayBuilder setMap(GoogleMap map) {
        this.map = map;
        return this;
    }

    public GroundOverlayBuilder setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetY;
        this.offsetY = offsetX;
        return this;
    }

    public GroundOverlayBuilder setContextAndPaint(Context context, Paint textPaint) {
        this.textPaint = textPaint;
        this.context = context;
        return this;
    }

    public GroundOverlayBuilder setPosition(LatLng position) {
        this.position = position;
        return this;
    }
}
