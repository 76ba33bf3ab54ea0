package app.framework.base.core.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for configuration values.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The start (local midnight) of the given date's day; null stays null.
     */
    public static Date normalize(Date date) {
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the device's default time zone, so one instant can fall on
        // different days on different devices.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // HOUR_OF_DAY rather than HOUR, so afternoon times also drop to midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
