package com.sydania.news.widget.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.sydania.news.App;
import com.sydania.news.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own fonts, read from assets/fonts/&lt;name&gt;.ttf once each and then kept.
 */
public final class Typefaces {

    private static final String TAG = "Typefaces";
    /**
     * Read and written only inside the synchronized lookup. A null value records a font that
     * failed to load, so it is not tried again.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    private Typefaces() {
    }

    /**
     * Gives the text view the font its typeface attribute names; without one it keeps its own.
     */
    public static void initTypeface(TextView textView, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String name = a.getString(R.styleable.CustomTextView_typeface);
        // Recycled before the font lookup, since only the name string is needed from here on.
        a.recycle();
        if (name != null) {
            Typeface typeface = obtainCustomizedTypeface(name);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * @return the named font, or null when the app holds no such font
     */
    public static synchronized Typeface obtainCustomizedTypeface(String name) {
        // Uses containsKey rather than a null get, so a name cached as null is not loaded again.
        if (!cache.containsKey(name)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException e) {
                Log.w(TAG, "No font " + name, e);
            }
            cache.put(name, typeface);
        }
        return cache.get(name);
    }

    /**
     * Sets a font on the text it spans.
     */
    public static final class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * Measuring and drawing both set the font, so the measured widths match the drawn text.
         */
        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            // A null typeface leaves the paint's current font in place.
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }
    }
}
