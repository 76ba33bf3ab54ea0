package app.weather.map.lib;

import com.sydania.news.R;

/** String resources of the map framework's geo callouts the code reads, by their names in the R that aapt makes. */
public final class Strings {
    public static final int geo_callout_pc_latitude = R.string.geo_callout_pc_latitude;
    public static final int geo_callout_pc_longitude = R.string.geo_callout_pc_longitude;
    public static final int geo_callout_pc_pressure = R.string.geo_callout_pc_pressure;
    public static final int geo_callout_pc_validtime = R.string.geo_callout_pc_validtime;
    public static final int geo_callout_time_pattern = R.string.geo_callout_time_pattern;
    public static final int geo_callout_time_pattern_h24 = R.string.geo_callout_time_pattern_h24;

    private Strings() {
    }
}
