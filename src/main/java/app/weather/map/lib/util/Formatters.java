package app.weather.map.lib.util;

import android.content.res.Resources;

import com.belronor.android.framework.map.util.units.NumberFormat;
import com.belronor.android.framework.map.util.units.Visitable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting of the map callouts.
 */
public final class Formatters {

    private static final double INCHES_PER_MILLIBAR = 0.0295300;

    private Formatters() {
    }

    public static String formatNumber(float value, String pattern) {
        // Locale.US symbols give a dot as the decimal separator whatever the device locale.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * @param millibars the pressure in millibars
     * @return the pressure in the pressure unit of the display units: "29.92 in" or "1013 mb"
     */
    public static String formatPressure(Resources resources, int millibars, Visitable units) {
        // Null units fall through to inches.
        if (units != null && NumberFormat.MILLIBARS == units.getNumberFormat()) {
            return millibars + " mb";
        }
        // E.g. 1013 mb × 0.02953 gives 29.914, formatted as "29.91 in"; #0.00 keeps two decimals
        // and at least one leading digit.
        return formatNumber((float) (millibars * INCHES_PER_MILLIBAR), "#0.00") + " in";
    }
}
