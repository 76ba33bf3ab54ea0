package app.weather.map.lib.util;

import java.util.TimeZone;

/**
 * The time zone the geo data services write their times in.
 */
public final class TimeZones {

    /**
     * Always UTC. Parse and format the services' times with this zone, never the device's own
     * zone.
     */
    public static final TimeZone timeZone = TimeZone.getTimeZone("UTC");

    private TimeZones() {
    }
}
