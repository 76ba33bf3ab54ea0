/*
 * Color helpers working on packed ARGB ints: alpha scaling, HSV brightness, per-channel darkening
 * and a single-color ColorStateList. The brand methods read the app config's brandCustomization on
 * every call and fall back to fixed colors when it is null. The view setters use a passed color
 * or, when it is null, a brand color.
 */
package com.sydania.news.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.BrandCustomization;

import app.resources.ColorIds;

public class ColorUtils {
    public static int adjustAlpha(int color, float alphaFraction) {
        // Scales only the alpha and rounds: alpha 255 at 0.5 gives 128, since 127.5 rounds up.
        int alpha = Math.round(Color.alpha(color) * alphaFraction);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int adjustColorBrightness(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Multiplies the HSV value and caps it at 1: amount 1.2 on value 0.9 gives 1.0, and amount
        // 0.5 halves it; hue, saturation and alpha are kept.
        hsv[2] = Math.min(hsv[2] * amount, 1.0f);

        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static ColorStateList convertToColorStateList(int color) {
        // Every state maps to the same color, and since each view is either enabled or not, one of
        // the first two rows always matches.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                color,
                color,
                color,
                color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    public static int darker(int color, float darkness) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Truncates each scaled channel: darkness 0.8 turns red 200 into 160; the max with 0 keeps
        // a negative factor from producing negative channels.
        return Color.argb(alpha,
                Math.max((int) (red * darkness), 0),
                Math.max((int) (green * darkness), 0),
                Math.max((int) (blue * darkness), 0));
    }

    public static String getColorHexValue(String colorValue) {
        // colorValue must not be null; "FF0000" becomes "#FF0000", and a value that already starts
        // with # is returned as is.
        String hexCode = colorValue;
        if (!colorValue.startsWith("#")) {
            hexCode = "#" + hexCode;
        }
        return hexCode;
    }

    public static int getPrimaryBackgroundColor() {
        BrandCustomization config = AppConfigManager.getInstance()
                .getAppConfig().brandCustomization;

        if (config != null) {
            return config.primaryBackgroundColorValue;
        } else {
            return Color.BLACK;
        }
    }

    public static int getPrimaryColor() {
        BrandCustomization config = AppConfigManager.getInstance()
                .getAppConfig().brandCustomization;

        // Returns the same brand field as getPrimaryBackgroundColor; the two differ only in
        // fallback, the primary color resource here versus black there.
        if (config != null) {
            return config.primaryBackgroundColorValue;
        } else {
            return App.getContext().getResources().getColor(ColorIds.frn_color_primary);
        }
    }

    public static int getPrimaryForegroundColor() {
        BrandCustomization config = AppConfigManager.getInstance()
                .getAppConfig().brandCustomization;

        if (config != null) {
            return config.primaryForegroundColorValue;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * A null color falls back to getPrimaryColor; setTextColor and setTintColor fall back to the
     * foreground color instead.
     */
    public static void setBackgroundColor(View view, Integer color) {
        if (color != null) {
            view.setBackgroundColor(color);
        } else {
            view.setBackgroundColor(ColorUtils.getPrimaryColor());
        }
    }

    public static void setBackgroundToPrimaryColor(View view) {
        BrandCustomization config = AppConfigManager.getInstance()
                .getAppConfig().brandCustomization;

        // Same choice as getPrimaryColor, written inline.
        if (config != null) {
            view.setBackgroundColor(config.primaryBackgroundColorValue);
        } else {
            view.setBackgroundColor(App.getContext().getResources().getColor(ColorIds.frn_color_primary));
        }
    }

    public static void setTextColor(TextView textView, Integer color) {
        if (color != null) {
            textView.setTextColor(color);
        } else {
            textView.setTextColor(getPrimaryForegroundColor());
        }
    }

    public static void setTintColor (Drawable textDrawable, Integer color) {
        if (color != null) {
            // Drawable.setTint exists only from API 21.
            textDrawable.setTint(color);
        } else {
            textDrawable.setTint(getPrimaryForegroundColor());
        }
    }
}
