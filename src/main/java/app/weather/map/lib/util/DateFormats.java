package app.weather.map.lib.util;

import android.content.Context;

/**
 * Date patterns that follow the device's 12/24-hour setting.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /**
     * @return the 24-hour pattern when the device shows 24-hour time, else the 12-hour one
     */
    public static String timePattern(int pattern12Hours, int pattern24Hours, Context context) {
        // The arguments are string resource ids. is24HourFormat reads the user's setting on every
        // call, so a changed setting takes effect the next time.
        return context.getString(android.text.format.DateFormat.is24HourFormat(context) ? pattern24Hours : pattern12Hours);
    }
}
